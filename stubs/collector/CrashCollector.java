// Stand-in for the crash collector server that the crash upload (app.crash.upload) posts to,
// which can't be had. A small working replacement on the JDK's HTTP server: it accepts
// POST /v1/crashlogs, inflates a body sent with "Content-Encoding: deflater" and stores each
// report in its folder as <n>.txt (the request's headers, a blank line, then the report JSON).
// Start: java -cp <classes> collector.CrashCollector <port> <folder>, and point
// service/analytics/collector_url in assets/agconnect-services.json at http://127.0.0.1:<port>.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.InflaterInputStream;

public class CrashCollector implements HttpHandler {
    private final File folder;
    private final AtomicInteger count = new AtomicInteger();
    private HttpServer server;

    public CrashCollector(File folder) {
        this.folder = folder;
    }

    public void start(String host, int port) throws IOException {
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/v1/crashlogs", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod()) || !"/v1/crashlogs".equals(exchange.getRequestURI().getPath())) {
                reply(exchange, 404, "{\"resultCode\":404}");
                return;
            }
            InputStream body = exchange.getRequestBody();
            if ("deflater".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new InflaterInputStream(body);
            }
            byte[] report;
            try {
                report = readAll(body);
            } catch (IOException e) {
                reply(exchange, 400, "{\"resultCode\":400}");
                return;
            }
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                for (String value : header.getValue()) {
                    text.append(header.getKey()).append(": ").append(value).append('\n');
                }
            }
            text.append('\n').append(new String(report, StandardCharsets.UTF_8));
            File file = new File(folder, count.incrementAndGet() + ".txt");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            }
            reply(exchange, 200, "{\"resultCode\":0}");
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        CrashCollector collector = new CrashCollector(new File(args.length > 1 ? args[1] : "crashlogs"));
        collector.start("127.0.0.1", Integer.parseInt(args[0]));
        System.out.println("crash collector on 127.0.0.1:" + args[0]);
    }
}
