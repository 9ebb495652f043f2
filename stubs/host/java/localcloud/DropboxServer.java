// Stand-in for the Dropbox API v2 files endpoints (https://api.dropboxapi.com/2/files/... and
// https://content.dropboxapi.com/2/files/..., both served on one port), kept in memory, for tests and manual runs:
// list_folder, create_folder_v2, delete_v2, move_v2, upload, download. Case-insensitive paths, revision history,
// Dropbox content_hash, 409 route error unions. Accepts only "Authorization: Bearer <token>".
package localcloud;

import com.google.gson.*;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class DropboxServer extends LocalHttp {
    private record Rev(String rev, byte[] data, Instant server, Instant client) { }

    private static final class Entry {
        String id, display;
        boolean folder;
        final List<Rev> revs = new ArrayList<>();
        Rev cur() { return revs.get(revs.size() - 1); }
    }

    /** Keyed by lower-case path ("/docs/a.txt"); the root "" has no entry. */
    private final TreeMap<String, Entry> tree = new TreeMap<>();
    private long seq;

    public DropboxServer(String token) { this(token, 0); }
    public DropboxServer(String token, int port) { super(token, port); }

    /** Seeds a folder (and missing parents), e.g. "/Docs/Sub"; returns its id. */
    public synchronized String addFolder(String path) {
        mkdirs(path);
        return tree.get(lower(path)).id;
    }

    /** Seeds a file (a new revision if it exists; parents are created); returns the revision. */
    public synchronized String addFile(String path, byte[] data) {
        return write(path, data == null ? new byte[0] : data.clone(), Instant.now()).cur().rev();
    }

    /** Current bytes of the file at path (any case), or null if there is none. */
    public synchronized byte[] content(String path) {
        Entry e = tree.get(lower(path));
        return e == null || e.folder ? null : e.cur().data().clone();
    }

    public synchronized boolean exists(String path) { return tree.containsKey(lower(path)); }
    private static String lower(String path) { return path.toLowerCase(Locale.ROOT); }
    private static String parent(String path) { return path.substring(0, Math.max(0, path.lastIndexOf('/'))); }
    private static boolean valid(String path) { return path != null && path.startsWith("/") && !path.endsWith("/") && !path.contains("//"); }
    private String newId() { return Long.toHexString(0x100000000L + ++seq); }

    /** Key of a "", "/a/b" or "id:..." path (null for an unknown id). */
    private String resolve(String path) {
        if (path == null || !path.startsWith("id:")) return path == null ? null : lower(path);
        return tree.entrySet().stream().filter(e -> e.getValue().id.equals(path)).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    /** "file"/"folder" when something sits at key, "file_ancestor" when a file sits above it, else null. */
    private String clash(String key) {
        for (String k = parent(key); !k.isEmpty(); k = parent(k)) if (tree.containsKey(k) && !tree.get(k).folder) return "file_ancestor";
        Entry e = tree.get(key);
        return e == null ? null : e.folder ? "folder" : "file";
    }

    /** Display path of a new item: the parent keeps its casing, the last part is as given. */
    private String display(String path) {
        Entry p = tree.get(lower(parent(path)));
        return (p != null ? p.display : parent(path)) + path.substring(path.lastIndexOf('/'));
    }

    private Entry put(String path, boolean folder) {
        Entry e = new Entry();
        e.folder = folder;
        e.id = "id:" + newId();
        e.display = display(path);
        tree.put(lower(path), e);
        return e;
    }

    private void mkdirs(String path) {
        if (path.isEmpty() || tree.containsKey(lower(path))) return;
        mkdirs(parent(path));
        put(path, true);
    }

    /** "a.txt" → "a (1).txt", "Docs" → "Docs (1)", … the first that is free. */
    private String free(String path) {
        int dot = path.lastIndexOf('.') > path.lastIndexOf('/') + 1 ? path.lastIndexOf('.') : path.length();
        for (int n = 1; ; n++) {
            String p = path.substring(0, dot) + " (" + n + ")" + path.substring(dot);
            if (clash(lower(p)) == null) return p;
        }
    }

    private Entry write(String path, byte[] data, Instant clientModified) {
        mkdirs(parent(path));
        Entry e = tree.containsKey(lower(path)) ? tree.get(lower(path)) : put(path, false);
        // Every revision is kept for as long as the server runs, whereas Dropbox keeps a file's
        // version history only for a limited period.
        e.revs.add(new Rev(newId(), data, Instant.now().truncatedTo(ChronoUnit.SECONDS), clientModified.truncatedTo(ChronoUnit.SECONDS)));
        return e;
    }

    @Override
    protected void serve(Req r) throws IOException {
        boolean content = r.path.equals("/2/files/upload") || r.path.equals("/2/files/download");
        String arg = !content ? new String(r.body, UTF_8) : r.header("Dropbox-API-Arg") != null ? r.header("Dropbox-API-Arg") : r.query.get("arg");
        JsonObject a;
        try {
            a = JsonParser.parseString(String.valueOf(arg)).getAsJsonObject();
        } catch (RuntimeException e) {
            a = null;
        }
        if (!authorized(r)) {
            json(r.ex, 401, obj("error_summary", "invalid_access_token/", "error", obj(".tag", "invalid_access_token")));
        } else if (a == null) {
            send(r.ex, 400, "text/plain; charset=utf-8", ("Error in call to API function \"" + r.path.substring(3) + "\": could not decode input as JSON").getBytes(UTF_8));
        } else switch (r.path) {
            case "/2/files/list_folder": listFolder(r, a); break;
            case "/2/files/create_folder_v2": createFolder(r, a); break;
            case "/2/files/delete_v2": delete(r, a); break;
            case "/2/files/move_v2": move(r, a); break;
            case "/2/files/upload": upload(r, a); break;
            case "/2/files/download": download(r, a); break;
            // Other files routes that Dropbox serves, such as get_metadata, copy_v2 or
            // list_folder/continue, get this 404 here.
            default: send(r.ex, 404, "text/plain; charset=utf-8", ("Unknown API function: \"" + r.path + "\"").getBytes(UTF_8));
        }
    }

    private void listFolder(Req r, JsonObject a) throws IOException {
        String key = resolve(str(a, "path"));
        Entry e = key == null ? null : tree.get(key);
        if (key == null || !key.isEmpty() && e == null) { fail(r, "path", "not_found"); return; }
        if (e != null && !e.folder) { fail(r, "path", "not_folder"); return; }
        JsonArray entries = new JsonArray();
        for (Map.Entry<String, Entry> c : tree.tailMap(key + "/", false).entrySet()) {
            if (!c.getKey().startsWith(key + "/")) break;
            if (bool(a, "recursive") || parent(c.getKey()).equals(key)) entries.add(meta(c.getKey(), c.getValue(), null, true));
        }
        // Every matching entry comes back in one response with has_more false, and any limit
        // argument is ignored, whereas Dropbox pages long listings and expects
        // list_folder/continue with the cursor, which is never served here.
        json(r.ex, 200, obj("entries", entries, "cursor", "local-" + Long.toHexString(seq) + key, "has_more", false));
    }

    private void createFolder(Req r, JsonObject a) throws IOException {
        String path = str(a, "path"), clash = valid(path) ? clash(lower(path)) : "malformed";
        if (clash == null || bool(a, "autorename") && (clash.equals("file") || clash.equals("folder"))) {
            if (clash != null) path = free(path);
            mkdirs(path);
            json(r.ex, 200, obj("metadata", meta(lower(path), tree.get(lower(path)), null, false)));
        } else if (clash.equals("malformed")) {
            fail(r, "path", "malformed_path");
        } else {
            fail(r, "path", "conflict", clash);
        }
    }

    private void delete(Req r, JsonObject a) throws IOException {
        String key = resolve(str(a, "path"));
        Entry e = key == null ? null : tree.get(key);
        if (e == null) { fail(r, "path_lookup", "not_found"); return; }
        JsonObject m = meta(key, e, null, true);
        // The entry, its subtree and all their revisions are dropped for good, while Dropbox keeps
        // deleted files restorable for a time.
        tree.remove(key);
        tree.keySet().removeIf(k -> k.startsWith(key + "/"));
        json(r.ex, 200, obj("metadata", m));
    }

    private void move(Req r, JsonObject a) throws IOException {
        String from = resolve(str(a, "from_path")), to = str(a, "to_path");
        Entry e = from == null ? null : tree.get(from);
        String clash = e == null || !valid(to) || lower(to).equals(from) ? null : clash(lower(to));
        if (e == null) { fail(r, "from_lookup", "not_found"); return; }
        if (!valid(to)) { fail(r, "to", "malformed_path"); return; }
        if (lower(to).startsWith(from + "/")) { fail(r, "cant_move_folder_into_itself"); return; }
        if (clash != null && !(bool(a, "autorename") && (clash.equals("file") || clash.equals("folder")))) { fail(r, "to", "conflict", clash); return; }
        if (clash != null) to = free(to);
        String oldDisplay = e.display, toKey = lower(to);
        tree.remove(from);
        mkdirs(parent(to));
        String newDisplay = display(to);
        TreeMap<String, Entry> moved = new TreeMap<>(tree.subMap(from + "/", from + "0")); // the subtree below
        tree.keySet().removeAll(moved.keySet());
        moved.put(from, e);
        for (Map.Entry<String, Entry> m : moved.entrySet()) {
            m.getValue().display = newDisplay + m.getValue().display.substring(oldDisplay.length());
            tree.put(toKey + m.getKey().substring(from.length()), m.getValue());
        }
        json(r.ex, 200, obj("metadata", meta(toKey, e, null, true)));
    }

    /**
     * Bodies of any size are stored, while Dropbox refuses a single upload call over 150 MiB.
     */
    private void upload(Req r, JsonObject a) throws IOException {
        String path = str(a, "path"), client = str(a, "client_modified");
        JsonElement mode = a.get("mode");
        String how = mode == null ? "add" : mode.isJsonPrimitive() ? mode.getAsString() : str(mode.getAsJsonObject(), ".tag");
        String rev = mode != null && mode.isJsonObject() ? str(mode.getAsJsonObject(), "update") : null;
        if (!valid(path)) { uploadFail(r, "malformed_path"); return; }
        String clash = clash(lower(path));
        Entry e = tree.get(lower(path));
        if ("file".equals(clash) && !"overwrite".equals(how) && Arrays.equals(e.cur().data(), r.body)) {
            json(r.ex, 200, meta(lower(path), e, null, false)); // the same bytes again: no conflict, no new revision
            return;
        }
        if (clash != null && !("file".equals(clash) && ("overwrite".equals(how) || "update".equals(how) && e.cur().rev().equals(rev)))) {
            if (!bool(a, "autorename") || clash.equals("file_ancestor")) { uploadFail(r, "conflict", clash); return; }
            path = free(path);
        }
        e = write(path, r.body, client == null ? Instant.now() : Instant.parse(client));
        json(r.ex, 200, meta(lower(path), e, null, false));
    }

    private void download(Req r, JsonObject a) throws IOException {
        String key = resolve(str(a, "path")), rev = str(a, "rev");
        Entry e = key == null ? null : tree.get(key);
        Rev v = e == null || e.folder ? null : rev == null ? e.cur() : e.revs.stream().filter(x -> x.rev().equals(rev)).findFirst().orElse(null);
        if (e != null && e.folder) { fail(r, "path", "not_file"); return; }
        if (v == null) { fail(r, "path", "not_found"); return; }
        StringBuilder ascii = new StringBuilder(); // the header carries the metadata as ASCII-only JSON
        for (char c : GSON.toJson(meta(key, e, v, false)).toCharArray()) ascii.append(c < 0x7f ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        r.ex.getResponseHeaders().set("Dropbox-API-Result", ascii.toString());
        media(r, "application/octet-stream", v.data());
    }

    /** Metadata of a folder or of one file revision (null = current); ".tag" first, where the SDK looks for it. */
    private JsonObject meta(String key, Entry e, Rev v, boolean tag) {
        String name = e.display.substring(e.display.lastIndexOf('/') + 1);
        if (e.folder) return obj(".tag", tag ? "folder" : null, "name", name, "id", e.id, "path_lower", key, "path_display", e.display);
        if (v == null) v = e.cur();
        return obj(".tag", tag ? "file" : null, "name", name, "id", e.id, "client_modified", v.client().toString(),
                "server_modified", v.server().toString(), "rev", v.rev(), "size", v.data().length, "path_lower", key,
                "path_display", e.display, "is_downloadable", true, "content_hash", contentHash(v.data()));
    }

    /** Dropbox content hash: SHA-256 over the SHA-256 digests of each 4 MiB block. */
    static String contentHash(byte[] data) {
        try {
            MessageDigest all = MessageDigest.getInstance("SHA-256");
            for (int i = 0; i < data.length; i += 4 << 20) all.update(MessageDigest.getInstance("SHA-256").digest(Arrays.copyOfRange(data, i, Math.min(data.length, i + (4 << 20)))));
            return HexFormat.of().formatHex(all.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tags nested as Dropbox unions: ("path", "not_found") → {".tag":"path","path":{".tag":"not_found"}}. */
    private static JsonObject union(String... tags) {
        JsonObject inner = null;
        for (int i = tags.length - 1; i >= 0; i--) inner = obj(".tag", tags[i], tags[i], inner);
        return inner;
    }

    private void fail(Req r, String... tags) throws IOException {
        json(r.ex, 409, obj("error_summary", String.join("/", tags) + "/", "error", union(tags)));
    }

    /** Upload's error: its "path" member is an UploadWriteFailed struct (reason + upload_session_id). */
    private void uploadFail(Req r, String... reason) throws IOException {
        json(r.ex, 409, obj("error_summary", "path/" + String.join("/", reason) + "/", "error", obj(".tag", "path", "reason", union(reason), "upload_session_id", "")));
    }
}
