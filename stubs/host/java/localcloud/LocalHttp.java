// Stand-in plumbing (not a real service): the HTTP part shared by the local replacements of Google Drive,
// Dropbox and Microsoft Graph (DriveServer, DropboxServer, GraphServer; started together by LocalClouds).
// Decodes requests (gzip bodies, X-HTTP-Method-Override, query), sends JSON and ranged media replies.
package localcloud;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class LocalHttp implements HttpHandler {
    protected static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    protected final String token;
    private final int port;
    private HttpServer server;
    private ExecutorService pool;

    protected LocalHttp(String token, int port) {
        this.token = token;
        this.port = port;
    }

    /** Listens on 127.0.0.1 (the constructor's port, 0 = any free one) and returns the port. */
    public synchronized int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.setExecutor(pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Answers one request; a server's state is touched by one request at a time. */
    protected abstract void serve(Req r) throws IOException;

    @Override
    public void handle(HttpExchange ex) {
        try {
            Req r = new Req(ex);
            synchronized (this) {
                serve(r);
            }
        } catch (Exception e) {
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            } catch (IOException | RuntimeException ignored) { // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    protected boolean authorized(Req r) { return ("Bearer " + token).equals(r.header("Authorization")); }

    protected static final class Req {
        final HttpExchange ex;
        final String method, path; // path still percent-encoded
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            method = override != null && ex.getRequestMethod().equals("POST") ? override.toUpperCase(Locale.ROOT) : ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            String q = ex.getRequestURI().getRawQuery();
            for (String kv : q == null ? new String[0] : q.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) query.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            InputStream in = ex.getRequestBody();
            body = ("gzip".equalsIgnoreCase(header("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes();
        }

        String header(String name) { return ex.getRequestHeaders().getFirst(name); }

        JsonObject json() { // the body as a JSON object, or null when it is not one
            try {
                JsonElement e = JsonParser.parseString(new String(body, UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** Percent-decodes a path segment ('+' stays a plus). */
    protected static String decPath(String s) { return URLDecoder.decode(s.replace("+", "%2B"), UTF_8); }

    protected static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean none = body == null || body.length == 0 || status == 204;
        ex.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) ex.getResponseBody().write(body);
    }

    protected static void json(HttpExchange ex, int status, JsonElement o) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(o).getBytes(UTF_8));
    }

    /** Sends bytes, honouring one "Range: bytes=a-b" / "bytes=a-" / "bytes=-n" (206, or 416 past the end). */
    protected static void media(Req r, String type, byte[] data) throws IOException {
        Matcher m = RANGE.matcher(String.valueOf(r.header("Range")));
        int n = data.length;
        r.ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (!m.matches() || n == 0 || m.group(1).isEmpty() && m.group(2).isEmpty()) {
            send(r.ex, 200, type, data);
            return;
        }
        long a = m.group(1).isEmpty() ? Math.max(0, n - Long.parseLong(m.group(2))) : Long.parseLong(m.group(1));
        long b = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Long.parseLong(m.group(2)));
        boolean ok = a < n && a <= b;
        r.ex.getResponseHeaders().set("Content-Range", ok ? "bytes " + a + "-" + b + "/" + n : "bytes */" + n);
        send(r.ex, ok ? 206 : 416, type, ok ? Arrays.copyOfRange(data, (int) a, (int) b + 1) : null);
    }

    /** A JSON object from key/value pairs; null values are left out, JsonElements are kept as they are. */
    protected static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    protected static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    protected static boolean bool(JsonObject o, String key) { return "true".equals(str(o, key)); }

    /** MIME type inferred from a file name, as the services do for content sent without one. */
    protected static String mimeOf(String name) {
        String guessed = URLConnection.guessContentTypeFromName("f." + name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return guessed != null ? guessed : "application/octet-stream";
    }
}
