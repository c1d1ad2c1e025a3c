/*
 * Stand-in for the terms server the app names (http://calcserver.example/android_json/), which can't be had here.
 * Run: java stubs/TermsServer.java PORT
 * On /android_json/login.php (the app POSTs) it answers {"result":[{"details":"..."}]}, the details being stubs/terms.html.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class TermsServer {
    public static void main(String[] args) throws Exception {
        Path terms = Path.of("stubs/terms.html");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/android_json/login.php", exchange -> {
            String json = "{\"result\":[{\"details\":" + quote(Files.readString(terms)) + "}]}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("terms server on http://127.0.0.1:" + args[0] + "/android_json/");
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
