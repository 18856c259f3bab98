// Stand-in for the app's content server: theme categories and themes, theme launch, sound
// categories and sounds, the community video list, and the media files their JSON points to.
// JDK only. Each answer is built from data/content.json and the request: in that file "@name"
// becomes the URL of media file "name" on this server (host taken from the request), "#name" that
// file's byte length; "media" maps served names to files under data/media/.
// Run from the repo root: java stubs/server/ContentServer.java [port]   (default 8080, 127.0.0.1)
// In-process: ContentServer.start(0) gives an ephemeral port; data folder: -Dcontent.data=<dir>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

public class ContentServer {
    static final String API = "/master/api/v1/";

    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Content server on http://127.0.0.1:" + s.getAddress().getPort()
                + "/ data " + dataDir().getAbsolutePath());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", ContentServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        return s;
    }

    static File dataDir() {
        return new File(System.getProperty("content.data", "stubs/server/data"));
    }

    static void handle(HttpExchange x) {
        String body = "";
        try {
            String p = x.getRequestURI().getPath(), m = x.getRequestMethod();
            body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
            Map<?, ?> d = (Map<?, ?>) new Json(new String(Files.readAllBytes(
                    new File(dataDir(), "content.json").toPath()), StandardCharsets.UTF_8)).val();
            Map<?, ?> media = (Map<?, ?>) d.get("media");
            if (p.startsWith("/media/") && (m.equals("GET") || m.equals("HEAD"))) {
                media(x, file(p.substring(7), media), body);
                return;
            }
            String ep = p.startsWith(API) ? p.substring(API.length()) : "";
            boolean get = ep.equals("videoList"), cats = ep.equals("getAllCategoryOfFullScreenTheme")
                    || ep.equals("soundCategories");
            Map<String, String> form = new HashMap<>();
            for (String kv : body.split("&")) {
                int e = kv.indexOf('=');
                if (e > 0) form.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"),
                        URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
            }
            String cat = form.get("REQ_CAT");
            Object out;
            switch (ep) {
                case "getAllCategoryOfFullScreenTheme":
                    List<Object> trending = new ArrayList<>();
                    for (Object id : (List<?>) d.get("newTheme"))
                        for (Object c : (List<?>) d.get("themeCategories"))
                            trending.addAll(pick((List<?>) ((Map<?, ?>) c).get("themes"), "Id", id));
                    out = obj("data", strip(d.get("themeCategories"), "themes"), "newTheme", trending);
                    break;
                case "GetAllFullScreenTheme": out = obj("data", items(d.get("themeCategories"), "Id", cat, "themes")); break;
                case "themeLaunch": out = obj("status", "ok", "Id", cat); break;
                case "soundCategories": out = obj("data", strip(d.get("soundCategories"), "sounds")); break;
                case "sounds": out = obj("data", items(d.get("soundCategories"), "Sound_Category_Id", cat, "sounds")); break;
                case "videoList": out = obj("data", d.get("videos")); break;
                default: send(x, 404, "no such endpoint", body); return;
            }
            if (!m.equals(get ? "GET" : "POST")) send(x, 405, "use " + (get ? "GET" : "POST"), body);
            else if (!get && (cats ? form.get("APP_TAG") : cat) == null)
                send(x, 400, "form body needs " + (cats ? "APP_TAG=1" : "REQ_CAT=<id>"), body);
            else {
                String host = x.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + x.getLocalAddress().getPort();
                x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                send(x, 200, json(resolve(out, "http://" + host + "/media/", media)), body);
            }
        } catch (Exception e) {
            try {
                if (x.getResponseCode() == -1) send(x, e instanceof FileNotFoundException
                        && x.getRequestURI().getPath().startsWith("/media/") ? 404 : 500, String.valueOf(e), body);
            } catch (IOException ignored) {
            }
        } finally {
            x.close();
        }
    }

    /** Whole file with 200, or from byte N (to M) with 206 and Content-Range for "Range: bytes=N-[M]". */
    static void media(HttpExchange x, File f, String body) throws IOException {
        long len = f.length(), from = 0, to = len - 1;
        String r = x.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (r != null && r.matches("bytes=\\d+-\\d*")) {
            String[] se = r.substring(6).split("-", -1);
            from = Long.parseLong(se[0]);
            if (!se[1].isEmpty()) to = Math.min(to, Long.parseLong(se[1]));
            if (from > to) {
                x.getResponseHeaders().set("Content-Range", "bytes */" + len);
                send(x, 416, "range not satisfiable", body);
                return;
            }
            code = 206;
            x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        String n = f.getName();
        x.getResponseHeaders().set("Content-Type", n.endsWith(".png") ? "image/png" : n.endsWith(".mp3")
                ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        x.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = to - from + 1;
        boolean head = x.getRequestMethod().equals("HEAD");
        if (head) x.getResponseHeaders().set("Content-Length", String.valueOf(count));
        log(x, code, body);
        x.sendResponseHeaders(code, head ? -1 : count == 0 ? -1 : count);
        if (head) return;
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream o = x.getResponseBody()) {
            in.seek(from);
            byte[] b = new byte[8192];
            for (int k; count > 0 && (k = in.read(b, 0, (int) Math.min(b.length, count))) > 0; count -= k)
                o.write(b, 0, k);
        }
    }

    /** The media file a served name stands for (through the "media" map), only inside data/media. */
    static File file(String name, Map<?, ?> media) throws IOException {
        Object real = media != null && media.containsKey(name) ? media.get(name) : name;
        File f = new File(new File(dataDir(), "media"), String.valueOf(real));
        if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile())
            throw new FileNotFoundException("no media file " + name);
        return f;
    }

    static void send(HttpExchange x, int code, String text, String body) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        log(x, code, body);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
    }

    static void log(HttpExchange x, int code, String body) {
        String r = x.getRequestHeaders().getFirst("Range");
        System.out.println("[content-server] " + x.getRequestMethod() + " " + x.getRequestURI()
                + (body.isEmpty() ? "" : " [" + body + "]") + (r == null ? "" : " " + r) + " -> " + code);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int k; (k = in.read(b)) > 0; ) o.write(b, 0, k);
        return o.toByteArray();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Entries of the list whose key has the given value (compared as text, so 1 matches "1"). */
    static List<Object> pick(Object list, String key, Object value) {
        List<Object> l = new ArrayList<>();
        for (Object o : (List<?>) list)
            if (String.valueOf(((Map<?, ?>) o).get(key)).equals(String.valueOf(value))) l.add(o);
        return l;
    }

    /** The child list of the category whose id key equals id; empty when there is none. */
    static Object items(Object cats, String key, String id, String child) {
        List<Object> c = pick(cats, key, id);
        return c.isEmpty() ? new ArrayList<>() : ((Map<?, ?>) c.get(0)).get(child);
    }

    static List<Object> strip(Object list, String key) {
        List<Object> l = new ArrayList<>();
        for (Object o : (List<?>) list) {
            Map<Object, Object> m = new LinkedHashMap<>((Map<?, ?>) o);
            m.remove(key);
            l.add(m);
        }
        return l;
    }

    static Object resolve(Object o, String base, Map<?, ?> media) throws IOException {
        if (o instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) m.put(e.getKey(), resolve(e.getValue(), base, media));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object v : (List<?>) o) l.add(resolve(v, base, media));
            return l;
        }
        if (o instanceof String && ((String) o).matches("[@#].+")) {
            String s = (String) o;
            File f = file(s.substring(1), media);
            return s.charAt(0) == '@' ? base + s.substring(1) : (Object) f.length();
        }
        return o;
    }

    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(v));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        for (char c : ((String) o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return "\"" + b + "\"";
    }

    /** A small JSON reader: objects become LinkedHashMaps, arrays Lists, integers Longs. */
    static final class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object val() {
            ws();
            char c = s.charAt(i);
            if (c == '{' || c == '[') {
                boolean isObj = c == '{';
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == (isObj ? '}' : ']')) i++;
                else {
                    do {
                        ws();
                        if (isObj) {
                            String k = str();
                            ws();
                            if (s.charAt(i++) != ':') throw err();
                            m.put(k, val());
                        } else l.add(val());
                        ws();
                    } while (s.charAt(i++) == ',');
                    if (s.charAt(i - 1) != (isObj ? '}' : ']')) throw err();
                }
                return isObj ? m : l;
            }
            if (c == '"') return str();
            for (String w : new String[]{"true", "false", "null"})
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw err();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        String str() {
            if (s.charAt(i++) != '"') throw err();
            StringBuilder b = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; b.append(c))
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                }
            return b.toString();
        }

        void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        RuntimeException err() {
            return new IllegalArgumentException("bad JSON in content.json at char " + i);
        }
    }
}
