// Part of the stand-in for the app's web server (see StubServer): the JSON modes of api/api.php.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

/**
 * The modes of api/api.php, working on the seed data held in memory (members, activities, classes,
 * teachers, societies). Every change lives only as long as the server that owns this object.
 */
class Api {
    static final int PAGE = 30;

    /** Profile columns a member edits (E14); the upper-cased name is the column's permission key. */
    static final List<String> PROFILE = Arrays.asList(
            "member_society", "member_phone", "member_phone_backup", "member_phone_backup_two",
            "member_email", "member_email_backup", "member_email_backup_two", "member_wechat_id",
            "member_line_id", "member_certification", "member_service",
            "member_company", "member_company_department", "member_company_position",
            "member_company_address", "member_company_tel", "member_company_url",
            "member_company_backup", "member_company_department_backup", "member_company_position_backup",
            "member_company_address_backup", "member_company_tel_backup", "member_company_url_backup");

    final List<JsonObject> members = new ArrayList<>();
    final List<JsonObject> activities = new ArrayList<>();
    private final JsonArray teachers;
    private final JsonArray classes;
    private final JsonArray societies;
    private final Consumer<String> log;
    private final Random random = new Random();
    /** country code + phone -> {code, member_id} of the last code sent by A10. */
    private final Map<String, String[]> smsCodes = new HashMap<>();
    /** country code + phone -> member_id, after a right A11 and until A12 uses it. */
    private final Map<String, String> verified = new HashMap<>();
    private final List<JsonObject> reactions = new ArrayList<>();

    Api(JsonObject seed, Consumer<String> log) {
        this.log = log;
        for (JsonElement e : seed.getAsJsonArray("members")) members.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("activities")) activities.add(e.getAsJsonObject());
        // newest first: by date, then start time, then id
        activities.sort((a, b) -> {
            int c = (s(b, "activities_date") + s(b, "activities_starttime"))
                    .compareTo(s(a, "activities_date") + s(a, "activities_starttime"));
            return c != 0 ? c : Integer.compare(num(b.get("activities_id")), num(a.get("activities_id")));
        });
        teachers = seed.getAsJsonArray("teachers");
        classes = seed.getAsJsonArray("organizetion");
        societies = seed.getAsJsonArray("societies");
    }

    /** Answers one request body; anything that is not a JSON object with a known mode gets 1006. */
    JsonObject handle(String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            log.accept("api: body is not a JSON object -> 1006");
            return status("1006");
        }
        String mode = s(req, "mode");
        JsonObject reply;
        switch (mode) {
            case "A0": reply = login(req); break;
            case "A10": reply = sendSms(req); break;
            case "A11": reply = checkSms(req); break;
            case "A12": reply = setPassword(req); break;
            case "B0": reply = activityReply(activityList(s(req, "member_id"))); break;
            case "D0": reply = activityReply(page(activityList(s(req, "member_id")), req)); break;
            case "D1": reply = signUp(req); break;
            case "D2": reply = markRead(req); break;
            case "D3": reply = cancelSignUp(req); break;
            case "D4": reply = unreadCount(req); break;
            case "E0": reply = memberReply(members, req); break;
            case "E1": reply = memberReply(followed(req), req); break;
            case "E2": reply = memberReply(search(req), req); break;
            case "E3": reply = me(req); break;
            case "E4": reply = classList(); break;
            case "E7": reply = groupSettings(req); break;
            case "E10": case "E11": reply = follow(req, mode.equals("E10")); break;
            case "E12": reply = countView(req); break;
            case "E13": reply = changePassword(req); break;
            case "E14": reply = saveProfile(req); break;
            case "E15": reply = saveGroups(req); break;
            case "R0": reply = reaction(req); break;
            default: reply = status("1006");
        }
        log.accept("api " + (mode.isEmpty() ? "(no mode)" : mode) + " -> " + s(reply, "status_code"));
        return reply;
    }

    // ---- sign-up and log in (A) ----

    private JsonObject login(JsonObject req) {
        String phone = s(req, "member_phone").trim();
        String pwd = s(req, "member_pwd");
        for (JsonObject m : members) {
            if (phone.isEmpty() || !phone.equals(s(m, "member_phone"))) continue;
            if (s(m, "member_pwd").isEmpty() || !s(m, "member_pwd").equals(pwd)) continue;
            if (m.get("suspended").getAsBoolean()) return status("1014");
            JsonObject r = status("200");
            for (String k : new String[]{"member_id", "member_firebase_uid", "firebase_user", "firebase_password"}) {
                r.addProperty(k, s(m, k));
            }
            return r;
        }
        return status("1005");
    }

    private JsonObject sendSms(JsonObject req) {
        String phone = s(req, "member_phone").trim();
        String country = s(req, "country_code").trim();
        if (phone.isEmpty() || country.isEmpty()) return status("1006");
        JsonObject member = null;
        for (JsonObject m : members) {
            if (s(m, "member_student_id").equalsIgnoreCase(s(req, "member_student_id").trim())
                    && s(m, "id_last_five").equalsIgnoreCase(s(req, "member_identity_card").trim())) {
                member = m;
            }
        }
        if (member == null) return status("1005");
        if (member.get("suspended").getAsBoolean()) return status("1014");
        for (JsonObject m : members) {
            if (m != member && !s(m, "member_pwd").isEmpty() && phone.equals(s(m, "member_phone"))) {
                return status("1008");
            }
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(country + phone, new String[]{code, s(member, "member_id")});
        verified.remove(country + phone);
        log.accept("SMS " + country + phone + ": " + code);
        return status("200");
    }

    private JsonObject checkSms(JsonObject req) {
        String key = s(req, "country_code").trim() + s(req, "member_phone").trim();
        String[] sent = smsCodes.get(key);
        if (sent == null) return status("1006");
        if (!sent[0].equals(s(req, "member_sms_verification").trim())) return status("1005");
        smsCodes.remove(key);
        verified.put(key, sent[1]);
        return status("200");
    }

    private JsonObject setPassword(JsonObject req) {
        String country = s(req, "country_code").trim();
        String phone = s(req, "member_phone").trim();
        JsonObject m = member(verified.get(country + phone));
        if (m == null || s(req, "member_pwd").isEmpty()) return status("1006");
        verified.remove(country + phone);
        m.addProperty("member_phone", phone);
        m.addProperty("country_code", country);
        m.addProperty("member_pwd", s(req, "member_pwd"));
        return status("200");
    }

    // ---- activities (B, D) ----

    /** All activities, newest first, as the member sees them (a guest or unknown id has read nothing). */
    JsonArray activityList(String memberId) {
        JsonObject m = member(memberId);
        JsonArray out = new JsonArray();
        for (JsonObject a : activities) {
            JsonObject row = a.deepCopy();
            row.remove("activities_description");
            String id = s(a, "activities_id");
            row.addProperty("is_read", m != null && has(list(m, "read_activities"), id) ? "1" : "2");
            row.addProperty("is_sign_up", m != null && signUps(m).has(id) ? "1" : "2");
            out.add(row);
        }
        return out;
    }

    private JsonObject activityReply(JsonArray list) {
        JsonObject r = status("200");
        r.add("result", list);
        return r;
    }

    private JsonObject signUp(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        JsonObject a = activity(s(req, "activities_id"));
        if (m == null || a == null || !s(a, "activities_sign_up_status").equals("1")) return status("1006");
        String id = s(a, "activities_id");
        if (signUps(m).has(id)) return status("1009");
        JsonObject entry = new JsonObject();
        for (String k : new String[]{"rel_activities_member_people_count", "rel_activities_member_meal",
                "rel_activities_member_foraging_count", "rel_activities_member_vegan_count", "rel_activities_member_memo"}) {
            entry.addProperty(k, s(req, k));
        }
        signUps(m).add(id, entry);
        log.accept("sign-up: member " + s(m, "member_id") + " for activity " + id + " " + entry);
        return status("200");
    }

    private JsonObject markRead(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        JsonObject a = activity(s(req, "activities_id"));
        if (m == null || a == null) return status("1006");
        JsonArray read = list(m, "read_activities");
        if (!has(read, s(a, "activities_id"))) read.add(s(a, "activities_id"));
        return status("200");
    }

    private JsonObject cancelSignUp(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        if (m == null || signUps(m).remove(s(req, "activities_id")) == null) return status("1006");
        return status("200");
    }

    private JsonObject unreadCount(JsonObject req) {
        int unread = 0;
        for (JsonElement e : activityList(s(req, "member_id"))) {
            if (!s(e.getAsJsonObject(), "is_read").equals("1")) unread++;
        }
        JsonObject r = status("200");
        r.addProperty("unread_count", String.valueOf(unread));
        return r;
    }

    // ---- members (E0 - E3, E10 - E14) ----

    private List<JsonObject> followed(JsonObject req) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject m = member(s(req, "member_id"));
        if (m == null) return out;
        for (JsonObject other : members) {
            if (has(list(m, "common_member_ids"), s(other, "member_id"))) out.add(other);
        }
        return out;
    }

    /** search_status 1 keyword, 2 class or team key. */
    private List<JsonObject> search(JsonObject req) {
        String word = s(req, "search_s").trim();
        String lower = word.toLowerCase(Locale.ROOT);
        int how = num(req.get("search_status"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : members) {
            boolean hit;
            switch (how) {
                case 1:
                    hit = false;
                    for (String k : new String[]{"member_name", "member_company", "member_company_position",
                            "department", "member_student_id"}) {
                        hit |= s(m, k).toLowerCase(Locale.ROOT).contains(lower);
                    }
                    break;
                case 2: hit = word.equals(s(m, "organizetion_key")) || word.equals(s(m, "organizetion_second_key")); break;
                default: hit = false;
            }
            if (hit) out.add(m);
        }
        return out;
    }

    /** A page of MemberBeans; an empty page is the one-entry list the app checks for. */
    private JsonObject memberReply(List<JsonObject> found, JsonObject req) {
        JsonObject viewer = member(s(req, "member_id"));
        JsonArray beans = new JsonArray();
        for (JsonObject m : found) beans.add(memberBean(m, viewer));
        beans = page(beans, req);
        if (beans.size() == 0) {
            JsonObject none = new JsonObject();
            none.addProperty("member_id", "");
            beans.add(none);
        }
        JsonObject r = status("200");
        r.add("member", beans);
        return r;
    }

    /** Columns the member has not made public are sent empty to anyone else. */
    private JsonObject memberBean(JsonObject m, JsonObject viewer) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"member_id", "member_name", "member_student_id", "member_firebase_uid"}) {
            b.addProperty(k, s(m, k));
        }
        JsonArray open = list(m, "member_column_permission_ary");
        List<String> columns = new ArrayList<>(Arrays.asList("member_pic", "level", "department"));
        columns.addAll(PROFILE);
        for (String k : columns) {
            String column = k.equals("level") || k.equals("department") ? "MEMBER_LEVEL_DEPARTMENT" : k.toUpperCase(Locale.ROOT);
            b.addProperty(k, viewer == m || has(open, column) ? s(m, k) : "");
        }
        b.addProperty("common_status", viewer != null && has(list(viewer, "common_member_ids"), s(m, "member_id")) ? "1" : "2");
        return b;
    }

    private JsonObject me(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        if (m == null) return status("1006");
        JsonObject r = status("200");
        for (String k : new String[]{"member_id", "member_pic", "member_name", "member_level_department"}) {
            r.addProperty(k, s(m, k));
        }
        for (String k : PROFILE) r.addProperty(k, s(m, k));
        r.addProperty("member_tel", s(m, "member_tel"));
        r.add("member_column_permission_ary", list(m, "member_column_permission_ary").deepCopy());
        return r;
    }

    private JsonObject follow(JsonObject req, boolean on) {
        JsonObject m = member(s(req, "member_id"));
        JsonObject other = member(s(req, "common_member_id"));
        if (m == null || other == null) return status("1010");
        if (m == other) return status("1006");
        JsonArray ids = list(m, "common_member_ids");
        String id = s(other, "member_id");
        if (on && !has(ids, id)) ids.add(id);
        if (!on) ids.remove(new JsonPrimitive(id));
        return status("200");
    }

    private JsonObject countView(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        if (m == null) return status("1006");
        int views = num(m.get("view_count")) + 1;
        m.addProperty("view_count", views);
        log.accept("member " + s(m, "member_id") + " viewed " + views + " time(s)");
        return status("200");
    }

    private JsonObject changePassword(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        if (m == null || s(req, "member_pwd").isEmpty()) return status("1006");
        if (!s(m, "member_pwd").equals(s(req, "member_pwd_old"))) return status("1011");
        m.addProperty("member_pwd", s(req, "member_pwd"));
        return status("200");
    }

    private JsonObject saveProfile(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        if (m == null) return status("1006");
        for (String k : PROFILE) {
            if (!req.has(k) || req.get(k).isJsonNull()) continue;
            String v = s(req, k);
            // line breaks are kept as the two characters \n, the way the app reads them back
            if (k.equals("member_certification") || k.equals("member_service")) v = v.replace("\r\n", "\\n").replace("\n", "\\n");
            m.addProperty(k, v);
        }
        if (!s(req, "member_pic").isEmpty()) m.addProperty("member_pic", s(req, "member_pic"));
        if (req.has("member_column_permission_ary")) m.add("member_column_permission_ary", keys(req.get("member_column_permission_ary")));
        return status("200");
    }

    // ---- groups (E4, E7, E15) ----

    private JsonObject classList() {
        JsonObject r = status("200");
        r.add("organizetion", classes.deepCopy());
        return r;
    }

    private JsonObject groupSettings(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        if (m == null) {
            // the app reads the three arrays before the status code
            JsonObject none = status("1010");
            for (String k : new String[]{"teacher", "organizetion", "society"}) none.add(k, new JsonArray());
            return none;
        }
        JsonArray groupKeys = list(m, "member_organizetion_permission_ary");
        JsonObject r = status("200");
        r.add("teacher", groupRows(teachers, "key", "name", groupKeys));
        r.add("organizetion", groupRows(classes, "organizetion_key", "organizetion_name", groupKeys));
        r.add("society", groupRows(societies, "key", "name", list(m, "member_society_permission_ary")));
        return r;
    }

    private JsonArray groupRows(JsonArray source, String keyField, String nameField, JsonArray open) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : source) {
            JsonObject o = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("key", s(o, keyField));
            row.addProperty("name", s(o, nameField));
            row.addProperty("first_name", s(o, "first_name"));
            row.addProperty("checked", has(open, s(o, keyField)) ? "1" : "2");
            rows.add(row);
        }
        return rows;
    }

    private JsonObject saveGroups(JsonObject req) {
        JsonObject m = member(s(req, "member_id"));
        if (m == null) return status("1010");
        m.add("member_organizetion_permission_ary", keys(req.get("member_organizetion_permission_ary")));
        m.add("member_society_permission_ary", keys(req.get("member_society_permission_ary")));
        return status("200");
    }

    // ---- opinions (R0) ----

    private JsonObject reaction(JsonObject req) {
        if (s(req, "reaction_content").trim().isEmpty()) return status("1006");
        reactions.add(req);
        log.accept("R0 message " + reactions.size() + " from " + s(req, "reaction_member_name") + " ("
                + s(req, "reaction_company") + ", " + s(req, "reaction_phone") + ", " + s(req, "reaction_tel")
                + "): " + s(req, "reaction_content"));
        return status("200");
    }

    // ---- helpers ----

    JsonObject member(String id) {
        if (id == null || id.isEmpty()) return null;
        for (JsonObject m : members) if (s(m, "member_id").equals(id)) return m;
        return null;
    }

    JsonObject activity(String id) {
        for (JsonObject a : activities) if (s(a, "activities_id").equals(id)) return a;
        return null;
    }

    private JsonObject signUps(JsonObject m) {
        if (!m.has("sign_ups")) m.add("sign_ups", new JsonObject());
        return m.getAsJsonObject("sign_ups");
    }

    /** At most 30 entries from the offset table_count (a string or a number). */
    private static JsonArray page(JsonArray all, JsonObject req) {
        int from = Math.max(0, num(req.get("table_count")));
        JsonArray out = new JsonArray();
        for (int i = from; i < all.size() && i < from + PAGE; i++) out.add(all.get(i));
        return out;
    }

    /** A list of keys sent either as a JSON array or as the text of one; anything else is empty. */
    private static JsonArray keys(JsonElement e) {
        JsonArray out = new JsonArray();
        try {
            if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        } catch (RuntimeException bad) {
            return out;
        }
        if (e != null && e.isJsonArray()) {
            for (JsonElement k : e.getAsJsonArray()) if (k.isJsonPrimitive()) out.add(k.getAsString());
        }
        return out;
    }

    static JsonObject status(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("status_code", code);
        return r;
    }

    /** The value as text; "" when missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A whole number sent as a number or as text; 0 when missing or not a number. */
    static int num(JsonElement e) {
        try {
            return e == null || e.isJsonNull() ? 0 : (int) Double.parseDouble(e.getAsString().trim());
        } catch (RuntimeException bad) {
            return 0;
        }
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    private static boolean has(JsonArray a, String value) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsString().equals(value)) return true;
        return false;
    }
}
