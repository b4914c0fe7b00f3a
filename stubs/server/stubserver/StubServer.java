// Stand-in for the app's web server (not reachable here); see the class comment below.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;

/**
 * Stands in for the Yzucems web server (the string resource hjiUrl), which cannot be reached here:
 * api/api.php (the JSON modes, see {@link Api}), api/upload.php (multipart picture upload),
 * upload/images/ (uploaded and seed member pictures) and the rwd/ pages shown in WebViews.
 * Every start loads fresh state from /stubdata.json (or a given seed file) on the class path;
 * nothing is written to disk.
 */
public class StubServer {
    private static final int BANNER_SIZE = 5;

    private final HttpServer http;
    private final int port;
    private final Api api;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Set<String> seedPictures = new HashSet<>();
    private final AtomicLong uploadNumber = new AtomicLong(System.currentTimeMillis());

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    /** Starts a server on 127.0.0.1:port with fresh state from the seed file. */
    public static StubServer start(int port) {
        return start(port, "/stubdata.json");
    }

    /** The same with another seed file on the class path (a test's own data). */
    public static StubServer start(int port, String seedResource) {
        try {
            return new StubServer(port, seedResource);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port, String seedResource) throws IOException {
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream(seedResource)) {
            if (in == null) throw new IOException(seedResource + " is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        api = new Api(seed, this::log);
        for (JsonObject m : api.members) {
            if (!Api.s(m, "member_pic").isEmpty()) seedPictures.add(Api.s(m, "member_pic"));
        }
        http = HttpServer.create();
        http.bind(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        this.port = http.getAddress().getPort();
        log("stub server on http://127.0.0.1:" + this.port + "/");
    }

    public void stop() {
        http.stop(0);
        log("stub server on port " + port + " stopped");
    }

    /** A copy of every log line so far, oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    private void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            boolean post = ex.getRequestMethod().equals("POST");
            if (post && path.equals("/api/api.php")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                send(ex, 200, "application/json; charset=utf-8", api.handle(body).toString());
            } else if (post && path.equals("/api/upload.php")) {
                send(ex, 200, "application/json; charset=utf-8", upload(ex).toString());
            } else if (path.startsWith("/upload/images/")) {
                picture(ex, path.substring("/upload/images/".length()));
            } else if (path.equals("/rwd/activities/index.php")) {
                JsonObject a = api.activity(query.getOrDefault("Activities_Id", ""));
                if (a == null) {
                    send(ex, 404, "text/html; charset=utf-8", page("找不到活動", "<p>沒有這個活動。</p>"));
                } else {
                    send(ex, 200, "text/html; charset=utf-8", activityPage(a));
                }
            } else if (path.equals("/rwd/banner/image.php")) {
                send(ex, 200, "text/html; charset=utf-8", pictureBanner(ex, query.getOrDefault("member_id", "-1")));
            } else if (path.equals("/rwd/banner/text.php")) {
                send(ex, 200, "text/html; charset=utf-8", textBanner());
            } else if (path.equals("/rwd/about.php")) {
                send(ex, 200, "text/html; charset=utf-8", page("關於我們",
                        "<p>校友會聯繫校友、舉辦活動，讓畢業的同學們保持往來。</p>"));
            } else if (path.equals("/rwd/official.php")) {
                send(ex, 200, "text/html; charset=utf-8", page("官方網站",
                        "<p>校友會官方網站（測試用替代頁）。</p>"));
            } else {
                send(ex, 404, "text/html; charset=utf-8", page("404", "<p>" + esc(path) + " not found</p>"));
            }
        } catch (RuntimeException e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            send(ex, 500, "text/plain; charset=utf-8", "error: " + e);
        }
    }

    // ---- upload ----

    private JsonObject upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonArray names = new JsonArray();
        String pathStatus = "";
        for (Multipart.Part part : Multipart.parse(body, type == null ? "" : type)) {
            if (part.filename == null) {
                if (part.name.equals("path_status")) pathStatus = new String(part.data, StandardCharsets.UTF_8);
                continue;
            }
            String name = "u" + uploadNumber.incrementAndGet() + extension(part.filename);
            uploads.put(name, part.data);
            names.add(name);
            log("upload " + name + " (" + part.data.length + " bytes, from " + part.filename + ", path_status " + pathStatus + ")");
        }
        JsonObject r = Api.status(names.size() == 0 ? "1006" : "200");
        r.add("img_ary", names);
        return r;
    }

    private static String extension(String filename) {
        int dot = filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot).toLowerCase(Locale.ROOT);
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".png";
    }

    /** Uploaded bytes, or for a seed member's picture a plain square of a colour of its own. */
    private void picture(HttpExchange ex, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        if (bytes == null && seedPictures.contains(name)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = name.hashCode() & 0x7f7f7f | 0x303030;
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no picture " + name);
            return;
        }
        String ext = extension(name);
        String type = ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg"
                : ext.equals(".gif") ? "image/gif" : ext.equals(".webp") ? "image/webp" : "image/png";
        send(ex, 200, type, bytes);
    }

    // ---- pages ----

    private String activityPage(JsonObject a) {
        return page(Api.s(a, "activities_name"),
                "<h2>" + esc(Api.s(a, "activities_name")) + "</h2>"
                        + "<p>日期：" + esc(Api.s(a, "activities_date")) + "</p>"
                        + "<p>時間：" + esc(Api.s(a, "activities_starttime")) + " - " + esc(Api.s(a, "activities_endtime")) + "</p>"
                        + "<p>地點：" + esc(Api.s(a, "activities_addr")) + "</p>"
                        + "<p>" + esc(Api.s(a, "activities_description")) + "</p>");
    }

    /** The newest activities as tappable tiles; a tap hands the activity page's address to app.goURL. */
    private String pictureBanner(HttpExchange ex, String memberId) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host) + "/";
        StringBuilder sb = new StringBuilder();
        JsonArray list = api.activityList(memberId);
        for (int i = 0; i < list.size() && i < BANNER_SIZE; i++) {
            JsonObject a = list.get(i).getAsJsonObject();
            String url = base + "rwd/activities/index.php?Activities_Id=" + Api.s(a, "activities_id");
            String colour = String.format("#%06x", Api.s(a, "activities_name").hashCode() & 0x7f7f7f | 0x303030);
            sb.append("<a class=\"tile\" href=\"#\" style=\"background:").append(colour)
                    .append("\" onclick=\"app.goURL('").append(esc(url)).append("');return false;\">")
                    .append(Api.s(a, "is_read").equals("1") ? "" : "<b>NEW</b> ")
                    .append(esc(Api.s(a, "activities_short_name"))).append("<br><small>")
                    .append(esc(Api.s(a, "activities_date"))).append("</small></a>");
        }
        return page("活動", "<style>.tile{display:inline-block;width:160px;height:90px;margin:4px;padding:8px;"
                + "color:#fff;text-decoration:none}</style><div style=\"white-space:nowrap;overflow-x:auto\">" + sb + "</div>");
    }

    private String textBanner() {
        StringBuilder sb = new StringBuilder("<ul>");
        for (int i = 0; i < api.activities.size() && i < BANNER_SIZE; i++) {
            sb.append("<li>").append(esc(Api.s(api.activities.get(i), "activities_name"))).append("</li>");
        }
        return page("最新活動", sb.append("</ul>").toString());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // ---- plumbing ----

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
