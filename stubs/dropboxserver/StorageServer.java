// Stand-in for the cloud storage server that app.dropbox.sync talks to (see the class comment).
package dropboxserver;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cloud storage server that app.dropbox.sync talks to (own code, written from
 * the routes the client calls). It keeps the files in a folder on this machine and answers the
 * SDK's v2 routes over plain HTTP on 127.0.0.1: files/get_metadata, delete(_v2),
 * create_folder(_v2), list_folder, list_folder/continue, list_folder/longpoll, download and
 * upload. Paths are case-insensitive and stored lower-case; a file's rev is the hex start of the
 * SHA-1 of its content. Errors come back as 409 with the API's error bodies, and a request
 * whose bearer token is not accepted gets 401.
 *
 * Start: java -cp CLASSPATH dropboxserver.StorageServer PORT FOLDER TOKEN...
 * and point the app at it with -Ddropbox.base.url=http://127.0.0.1:PORT.
 */
public class StorageServer {

    public static final int PAGE_SIZE = 100;

    public final File root;
    public final Set<String> tokens;
    public final HttpServer server;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    private final Object changeLock = new Object();
    private final JsonFactory json = new JsonFactory();

    public StorageServer(File root, int port, String... tokens) throws IOException {
        this.root = root;
        this.tokens = new HashSet<>(Arrays.asList(tokens));
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(executor);
    }

    public StorageServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Tells waiting long polls to look again; call it after changing files in the folder directly. */
    public void changed() {
        synchronized (changeLock) {
            changeLock.notifyAll();
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: StorageServer PORT FOLDER TOKEN...");
            System.exit(2);
        }
        StorageServer s = new StorageServer(new File(args[1]), Integer.parseInt(args[0]), Arrays.copyOfRange(args, 2, args.length)).start();
        System.out.println("storage server on " + s.baseUrl() + " serving " + s.root.getAbsolutePath());
    }

    static class ApiError extends Exception {
        final int status;
        final String summary;
        final Map<String, Object> error;

        ApiError(int status, String summary, Map<String, Object> error) {
            super(summary);
            this.status = status;
            this.summary = summary;
            this.error = error;
        }
    }

    static Map<String, Object> tag(String tag, Object... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(".tag", tag);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }

    static ApiError conflict(String summary, Map<String, Object> error) {
        return new ApiError(409, summary, error);
    }

    static ApiError notFound(String tag) {
        return conflict(tag + "/not_found/", tag(tag, tag, tag("not_found")));
    }

    void dispatch(HttpExchange ex) throws Exception {
        String route = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (!route.equals("/2/files/list_folder/longpoll")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                    throw new ApiError(401, "invalid_access_token/", tag("invalid_access_token"));
                }
            }
            boolean content = route.equals("/2/files/download") || route.equals("/2/files/upload");
            String argText = content ? ex.getRequestHeaders().getFirst("Dropbox-API-Arg") : new String(body, StandardCharsets.UTF_8);
            Map<String, Object> arg;
            try {
                arg = parseObject(argText == null || argText.isEmpty() ? "{}" : argText);
            } catch (IOException e) {
                send(ex, 400, "text/plain", ("Error in call to API function \"" + route + "\": could not decode input as JSON").getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            switch (route) {
                case "/2/files/get_metadata":
                    sendJson(ex, metadata(existing((String) arg.get("path"), "path")));
                    break;
                case "/2/files/delete":
                case "/2/files/delete_v2": {
                    File f = existing((String) arg.get("path"), "path_lookup");
                    Map<String, Object> md = metadata(f);
                    synchronized (changeLock) {
                        deleteTree(f);
                        changeLock.notifyAll();
                    }
                    sendJson(ex, route.endsWith("_v2") ? wrap(md) : md);
                    break;
                }
                case "/2/files/create_folder":
                case "/2/files/create_folder_v2": {
                    File f = file((String) arg.get("path"));
                    synchronized (changeLock) {
                        if (f.exists()) {
                            throw conflict("path/conflict/folder/", tag("path", "path", tag("conflict", "conflict", tag(f.isDirectory() ? "folder" : "file"))));
                        }
                        f.mkdirs();
                        changeLock.notifyAll();
                    }
                    Map<String, Object> md = metadata(f);
                    sendJson(ex, route.endsWith("_v2") ? wrap(md) : md);
                    break;
                }
                case "/2/files/list_folder":
                    // Only the folder's direct children are listed, because the recursive argument
                    // is ignored; the Dropbox API lists the whole subtree when recursive is true.
                    sendJson(ex, listPage(folder((String) arg.get("path")), 0));
                    break;
                case "/2/files/list_folder/continue": {
                    String[] c = cursor(arg);
                    // Unlike the Dropbox API, whose continue returns only what changed since the
                    // cursor (including deleted entries), this pages through the folder's current
                    // listing from the cursor's offset. Deletions are therefore never reported,
                    // and a folder that changes between pages can skip or repeat entries.
                    sendJson(ex, listPage(file(c[2]), Integer.parseInt(c[0])));
                    break;
                }
                case "/2/files/list_folder/longpoll":
                    sendJson(ex, longpoll(arg));
                    break;
                case "/2/files/download": {
                    File f = file((String) arg.get("path"));
                    if (!f.isFile()) {
                        throw notFound("path");
                    }
                    byte[] data = Files.readAllBytes(f.toPath());
                    send(ex, 200, "application/octet-stream", data, toJson(metadata(f), true));
                    break;
                }
                case "/2/files/upload":
                    sendJson(ex, upload(arg, body));
                    break;
                default:
                    send(ex, 400, "text/plain", ("Unknown API function: \"" + route + "\"").getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (ApiError e) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error_summary", e.summary);
            m.put("error", e.error);
            send(ex, e.status, "application/json", toJson(m, false).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /**
     * The autorename and client_modified arguments are ignored. A conflict always fails here,
     * whereas Dropbox renames the file when autorename is true, and client_modified comes from the
     * file's modification time.
     */
    Map<String, Object> upload(Map<String, Object> arg, byte[] data) throws Exception {
        File f = file((String) arg.get("path"));
        Object mode = arg.get("mode");
        String modeTag = mode instanceof Map ? (String) ((Map<?, ?>) mode).get(".tag") : mode == null ? "add" : (String) mode;
        synchronized (changeLock) {
            boolean clash;
            if (f.isDirectory()) {
                clash = true;
            } else if ("update".equals(modeTag)) {
                clash = !f.isFile() || !rev(Files.readAllBytes(f.toPath())).equals(((Map<?, ?>) mode).get("update"));
            } else if ("add".equals(modeTag)) {
                clash = f.isFile() && !Arrays.equals(Files.readAllBytes(f.toPath()), data);
            } else {
                clash = false;
            }
            if (clash) {
                Map<String, Object> failed = tag("path", "reason", tag("conflict", "conflict", tag(f.isDirectory() ? "folder" : "file")));
                failed.put("upload_session_id", rev(data));
                throw conflict("path/conflict/file/", failed);
            }
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
            changeLock.notifyAll();
        }
        return metadata(f);
    }

    Map<String, Object> longpoll(Map<String, Object> arg) throws Exception {
        String[] c = cursor(arg);
        long timeout = arg.get("timeout") instanceof Number ? ((Number) arg.get("timeout")).longValue() : 30;
        // The Dropbox API accepts timeouts only from 30 to 480 seconds, but this server accepts
        // values down to 1, and its reply never carries a backoff field.
        long end = System.currentTimeMillis() + Math.max(1, Math.min(timeout, 480)) * 1000;
        File dir = file(c[2]);
        boolean changes;
        synchronized (changeLock) {
            while (!(changes = !stateHash(dir).equals(c[1]))) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                // Woken by every change made through the routes; looks at the disk again at least
                // twice a second for changes made to the folder directly.
                changeLock.wait(Math.min(left, 500));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("changes", changes);
        return m;
    }

    Map<String, Object> listPage(File dir, int offset) throws Exception {
        List<File> children = children(dir);
        List<Object> entries = new ArrayList<>();
        for (int i = offset; i < Math.min(children.size(), offset + PAGE_SIZE); i++) {
            entries.add(metadata(children.get(i)));
        }
        int next = Math.min(children.size(), offset + PAGE_SIZE);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("entries", entries);
        m.put("cursor", next + ":" + stateHash(dir) + ":" + pathOf(dir));
        m.put("has_more", next < children.size());
        return m;
    }

    /** offset, state hash and folder path of a cursor; a malformed one asks the client to reset. */
    String[] cursor(Map<String, Object> arg) throws ApiError {
        Object cursor = arg.get("cursor");
        String[] c = cursor instanceof String ? ((String) cursor).split(":", 3) : new String[0];
        if (c.length != 3 || !c[0].matches("[0-9]+")) {
            throw conflict("reset/", tag("reset"));
        }
        return c;
    }

    static List<File> children(File dir) {
        File[] files = dir.listFiles();
        List<File> list = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }

    String stateHash(File dir) throws Exception {
        StringBuilder sb = new StringBuilder(dir.isDirectory() ? "d" : "-");
        for (File f : children(dir)) {
            sb.append('/').append(f.getName()).append(f.isFile() ? ":" + rev(Files.readAllBytes(f.toPath())) : "");
        }
        return rev(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    File file(String path) throws ApiError {
        if (path == null || !(path.isEmpty() || path.startsWith("/")) || path.contains("/../") || path.endsWith("/..")) {
            throw conflict("path/malformed_path/", tag("path", "path", tag("malformed_path")));
        }
        String p = path.toLowerCase(Locale.ROOT);
        return p.isEmpty() || p.equals("/") ? root : new File(root, p.substring(1));
    }

    File existing(String path, String errorTag) throws ApiError {
        File f = file(path);
        if (f.equals(root) || !f.exists()) {
            throw notFound(errorTag);
        }
        return f;
    }

    File folder(String path) throws ApiError {
        File f = file(path);
        // A path that names a file gets not_found here, whereas the Dropbox API answers
        // not_folder.
        if (!f.isDirectory()) {
            throw notFound("path");
        }
        return f;
    }

    String pathOf(File f) {
        String rel = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return rel.isEmpty() ? "" : "/" + rel;
    }

    Map<String, Object> metadata(File f) throws Exception {
        String path = pathOf(f);
        // path_display is always lower-case here, whereas Dropbox keeps the case the path was
        // created with.
        Map<String, Object> m = tag(f.isDirectory() ? "folder" : "file", "name", f.getName(), "id", "id:" + rev(path.getBytes(StandardCharsets.UTF_8)),
                "path_lower", path, "path_display", path);
        if (f.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(f.lastModified()));
            m.put("client_modified", modified);
            m.put("server_modified", modified);
            m.put("rev", rev(Files.readAllBytes(f.toPath())));
            m.put("size", f.length());
        }
        return m;
    }

    static Map<String, Object> wrap(Map<String, Object> md) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("metadata", md);
        return m;
    }

    static String rev(byte[] data) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(data);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(String.format("%02x", d[i]));
        }
        return sb.toString();
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    void sendJson(HttpExchange ex, Map<String, Object> m) throws IOException {
        send(ex, 200, "application/json", toJson(m, false).getBytes(StandardCharsets.UTF_8), null);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body, String result) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (result != null) {
            ex.getResponseHeaders().set("Dropbox-API-Result", result);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    Map<String, Object> parseObject(String text) throws IOException {
        JsonParser p = json.createParser(text);
        if (p.nextToken() != JsonToken.START_OBJECT) {
            throw new IOException("not an object");
        }
        return readObject(p);
    }

    static Map<String, Object> readObject(JsonParser p) throws IOException {
        Map<String, Object> m = new LinkedHashMap<>();
        while (p.nextToken() == JsonToken.FIELD_NAME) {
            String name = p.getCurrentName();
            m.put(name, readValue(p, p.nextToken()));
        }
        return m;
    }

    static Object readValue(JsonParser p, JsonToken t) throws IOException {
        switch (t) {
            case START_OBJECT:
                return readObject(p);
            case START_ARRAY:
                List<Object> list = new ArrayList<>();
                for (JsonToken e = p.nextToken(); e != JsonToken.END_ARRAY; e = p.nextToken()) {
                    list.add(readValue(p, e));
                }
                return list;
            case VALUE_STRING:
                return p.getText();
            case VALUE_NUMBER_INT:
                return p.getLongValue();
            case VALUE_NUMBER_FLOAT:
                return p.getDoubleValue();
            case VALUE_TRUE:
                return Boolean.TRUE;
            case VALUE_FALSE:
                return Boolean.FALSE;
            case VALUE_NULL:
                return null;
            default:
                throw new IOException("unexpected " + t);
        }
    }

    /** asciiOnly for HTTP header values, where the API escapes every non-ASCII character. */
    String toJson(Map<String, Object> m, boolean asciiOnly) throws IOException {
        StringWriter w = new StringWriter();
        JsonGenerator g = json.createGenerator(w);
        if (asciiOnly) {
            g.enable(JsonGenerator.Feature.ESCAPE_NON_ASCII);
        }
        writeValue(g, m);
        g.close();
        return w.toString();
    }

    static void writeValue(JsonGenerator g, Object v) throws IOException {
        if (v instanceof Map) {
            g.writeStartObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                g.writeFieldName((String) e.getKey());
                writeValue(g, e.getValue());
            }
            g.writeEndObject();
        } else if (v instanceof List) {
            g.writeStartArray();
            for (Object o : (List<?>) v) {
                writeValue(g, o);
            }
            g.writeEndArray();
        } else if (v instanceof Boolean) {
            g.writeBoolean((Boolean) v);
        } else if (v instanceof Number) {
            g.writeNumber(((Number) v).longValue());
        } else if (v == null) {
            g.writeNull();
        } else {
            g.writeString(v.toString());
        }
    }
}
