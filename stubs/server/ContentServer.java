// Stand-in for the app's content server. An API call (the last part of the path) is answered with
// data/api/<call>_<REQ_CAT>.json, or data/api/<call>.json when there is no such file; in that
// JSON "@name" becomes the address of media file "name" on this server and "#name" its length.
// /media/<name> serves the file under data/media that data/media.properties names for it (else
// "name" itself), and answers "Range: bytes=N-" with 206 from byte N.
// Run from the repo root: java stubs/server/ContentServer.java [port]   (default 8080)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    static final File DATA = new File("stubs/server/data");

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getAddress().getPort();
        System.out.println("Content server on http://127.0.0.1:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/", ContentServer::handle);
        s.start();
        return s;
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), range = x.getRequestHeaders().getFirst("Range");
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 200;
        byte[] out;
        try {
            if (path.startsWith("/media/")) {
                out = Files.readAllBytes(media(path.substring(7)).toPath());
                if (range != null) {
                    int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                    x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (out.length - 1) + "/" + out.length);
                    out = Arrays.copyOfRange(out, from, out.length);
                    code = 206;
                }
            } else {
                String call = "api/" + path.substring(path.lastIndexOf('/') + 1);
                Matcher cat = Pattern.compile("REQ_CAT=(\\w+)").matcher(body);
                File f = new File(DATA, call + (cat.find() ? "_" + cat.group(1) : "") + ".json");
                if (!f.isFile()) f = new File(DATA, call + ".json");
                Matcher m = Pattern.compile("\"([@#])([^\"]+)\"").matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                StringBuffer json = new StringBuffer();
                while (m.find())
                    m.appendReplacement(json, m.group(1).equals("@") ? "\"http://127.0.0.1:"
                            + x.getLocalAddress().getPort() + "/media/" + m.group(2) + "\"" : "" + media(m.group(2)).length());
                out = m.appendTail(json).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            code = 404;
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[content-server] " + x.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " [" + body + "]")
                + (range == null ? "" : " " + range) + " -> " + code);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static File media(String name) throws IOException {
        Properties names = new Properties();
        try (Reader r = new FileReader(new File(DATA, "media.properties"))) {
            names.load(r);
        }
        return new File(DATA, "media/" + names.getProperty(name, name));
    }
}
