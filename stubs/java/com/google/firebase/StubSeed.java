// Stand-in helper for com.google.firebase (not served here): reads the seed file /stubdata.json from the
// class path (members' chat accounts and the chat settings) for the Auth and Firestore stand-ins.
package com.google.firebase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class StubSeed {
    private static JsonObject data;

    private StubSeed() {
    }

    private static synchronized JsonObject data() {
        if (data == null) {
            data = new JsonObject();
            try (InputStream in = StubSeed.class.getResourceAsStream("/stubdata.json")) {
                if (in != null) {
                    JsonElement root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    if (root.isJsonObject()) data = root.getAsJsonObject();
                }
            } catch (Exception e) {
                data = new JsonObject();
            }
        }
        return data;
    }

    /** The seed's member objects (empty when there is no seed file). */
    public static List<JsonObject> members() {
        List<JsonObject> out = new ArrayList<>();
        JsonElement m = data().get("members");
        if (m != null && m.isJsonArray()) {
            for (JsonElement e : m.getAsJsonArray()) if (e.isJsonObject()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** A setting of the seed's "chat" object, or fallback when absent. */
    public static String chat(String key, String fallback) {
        JsonElement c = data().get("chat");
        String v = c != null && c.isJsonObject() ? str(c.getAsJsonObject(), key) : "";
        return v.isEmpty() ? fallback : v;
    }

    /** A field as a string; "" when missing or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
