// Stand-in for Microsoft Graph v1.0 OneDrive endpoints (https://graph.microsoft.com/v1.0/me/drive/... and
// /v1.0/drives/{drive-id}/...), kept in memory, for tests and manual runs: items by id or path (root:/a/b:),
// children listing, folder create (conflictBehavior fail/replace/rename), simple upload (PUT .../content), download
// (302 to a one-time pre-authenticated URL), rename/move (PATCH), delete (204). Accepts only "Authorization: Bearer <token>".
package localcloud;

import com.google.gson.*;

import java.io.IOException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GraphServer extends LocalHttp {
    private static final Pattern ADDRESS = Pattern.compile("(root|items/([^/:]+))(?::/([^:]*):?)?(/children|/content)?");
    private static final String TAKEN = "The specified item name already exists.";

    private static final class Item {
        String id, name, parent;
        boolean folder;
        byte[] data = new byte[0];
        Instant created = Instant.now().truncatedTo(ChronoUnit.MILLIS), modified = created;
        int version = 1;
    }

    private record Blob(String type, byte[] data) { }

    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, Blob> downloads = new HashMap<>(); // one-time download URLs handed out by GET .../content
    private final String driveId = Long.toHexString(new Random().nextLong()).toUpperCase(Locale.ROOT), rootId;
    private long seq;

    public GraphServer(String token) { this(token, 0); }

    public GraphServer(String token, int port) {
        super(token, port);
        rootId = add(null, "root", true).id;
    }

    public String rootId() { return rootId; }

    /** Seeds a folder under parentId (null or "root" = the drive root); returns its id. */
    public synchronized String addFolder(String parentId, String name) { return add(item(parentId).id, name, true).id; }

    /** Seeds a file under parentId (null or "root" = the drive root); returns its id. */
    public synchronized String addFile(String parentId, String name, byte[] data) {
        Item it = add(item(parentId).id, name, false);
        it.data = data == null ? new byte[0] : data.clone();
        return it.id;
    }

    /** Id of the child called name (case-insensitive; null parentId = root), or null. */
    public synchronized String find(String parentId, String name) {
        Item c = child(item(parentId), name);
        return c == null ? null : c.id;
    }

    /** Stored bytes of an item, or null if there is none. */
    public synchronized byte[] content(String id) {
        Item it = items.get(id);
        return it == null ? null : it.data.clone();
    }

    private Item item(String id) { return items.get(id == null || id.equals("root") ? rootId : id); }

    private Item add(String parent, String name, boolean folder) {
        Item it = new Item();
        it.id = driveId + "!" + ++seq;
        it.name = name;
        it.parent = parent;
        it.folder = folder;
        items.put(it.id, it);
        return it;
    }

    private Item child(Item parent, String name) {
        return children(parent).stream().filter(c -> c.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private List<Item> children(Item parent) {
        return items.values().stream().filter(c -> parent.id.equals(c.parent)).toList();
    }

    @Override
    protected void serve(Req r) throws IOException {
        // The link is removed on its first use here, whereas Graph's pre-authenticated download
        // URLs stay valid for a short time and can be fetched more than once within it.
        if (r.path.startsWith("/download/")) { // pre-authenticated: no token needed; used once
            Blob b = downloads.remove(r.path.substring(10));
            if (b == null) error(r, 404, "itemNotFound", "The resource could not be found.");
            else media(r, b.type(), b.data());
            return;
        }
        if (!authorized(r)) {
            error(r, 401, "InvalidAuthenticationToken", r.header("Authorization") == null ? "Access token is empty." : "Access token validation failure.");
            return;
        }
        String rest = r.path.startsWith("/v1.0/me/drive/") ? r.path.substring(15)
                : r.path.startsWith("/v1.0/drives/" + driveId + "/") ? r.path.substring(14 + driveId.length()) : ""; // no other drive here
        Matcher m = ADDRESS.matcher(rest);
        // Routes that Graph does serve, such as items/{id}/copy, items/{id}/createUploadSession,
        // root/search or /me/drive itself, fail this match and get 400 here.
        if (!m.matches()) {
            error(r, 400, "BadRequest", "Resource not found for the segment '" + r.path + "'.");
            return;
        }
        Item target = item(m.group(2) == null ? null : decPath(m.group(2))), parent = null;
        String name = null, action = m.group(4) == null ? "" : m.group(4);
        String[] parts = m.group(3) == null || m.group(3).isEmpty() ? new String[0] : m.group(3).split("/");
        int i = 0;
        for (; i < parts.length && target != null; i++) { // path addressing: walk down from the base item
            parent = target.folder ? target : null;
            name = decPath(parts[i]);
            target = parent == null ? null : child(parent, name);
        }
        boolean newLeaf = target == null && parent != null && i == parts.length;
        if (r.method.equals("PUT") && action.equals("/content") && (target != null || newLeaf)) {
            upload(r, target, parent, name);
        } else if (target == null || r.method.equals("GET") && action.equals("/content") && target.folder) {
            error(r, 404, "itemNotFound", "Item does not exist");
        } else if (r.method.equals("GET") && action.equals("/content")) {
            String id = UUID.randomUUID().toString();
            downloads.put(id, new Blob(mimeOf(target.name), target.data));
            r.ex.getResponseHeaders().set("Location", url() + "/download/" + id);
            send(r.ex, 302, null, null);
        } else if (r.method.equals("GET") && action.equals("/children")) {
            JsonArray value = new JsonArray();
            for (Item c : children(target)) value.add(json(c));
            // Every child is returned in one response with no @odata.nextLink, and OData query
            // options such as $top, $select or $expand are ignored, while Graph pages long child
            // lists and applies those options.
            json(r.ex, 200, obj("@odata.context", "https://graph.microsoft.com/v1.0/$metadata#drives('" + driveId + "')/items('" + target.id + "')/children", "value", value));
        } else if (r.method.equals("POST") && action.equals("/children") && target.folder) {
            create(r, target);
        } else if (!action.isEmpty()) {
            error(r, 400, "invalidRequest", "Invalid request");
        } else if (r.method.equals("GET")) {
            json(r.ex, 200, json(target));
        } else if (r.method.equals("PATCH")) {
            update(r, target);
        } else if (r.method.equals("DELETE") && target.parent == null) {
            error(r, 403, "accessDenied", "Access denied");
        } else if (r.method.equals("DELETE")) {
            // The item and its whole subtree are erased at once, whereas OneDrive moves deleted
            // items to its recycle bin, from which they can be restored.
            remove(target.id);
            send(r.ex, 204, null, null);
        } else {
            error(r, 405, "BadRequest", "Method not allowed");
        }
    }

    /** The conflict behaviour asked for (query, else body annotation), else the default. */
    private static String behaviour(Req r, JsonObject body, String fallback) {
        String b = r.query.getOrDefault("@microsoft.graph.conflictBehavior", str(body, "@microsoft.graph.conflictBehavior"));
        return b != null ? b : fallback;
    }

    /** OneDrive refuses empty names and " * : < > ? / \ | in names. */
    private static boolean badName(String name) {
        return name == null || name.isBlank() || name.chars().anyMatch(c -> "\"*:<>?/\\|".indexOf(c) >= 0);
    }

    /** PUT .../content: replaces an existing file's content (200) or creates the file (201); conflictBehavior replace by default. */
    private void upload(Req r, Item target, Item parent, String name) throws IOException {
        String behaviour = behaviour(r, null, "replace");
        boolean created = target == null || behaviour.equals("rename") && parent != null;
        if (target == null && badName(name)) { error(r, 400, "invalidRequest", "The provided name contains invalid characters."); return; }
        if (target != null && (target.folder || behaviour.equals("fail"))) { error(r, 409, "nameAlreadyExists", TAKEN); return; }
        if (created) target = add(parent.id, target == null ? name : free(parent, name), false);
        else target.version++;
        target.data = r.body;
        target.modified = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        json(r.ex, created ? 201 : 200, json(target));
    }

    /** POST .../children: a folder (or an empty file); conflictBehavior fail by default. */
    private void create(Req r, Item parent) throws IOException {
        JsonObject b = r.json();
        String name = str(b, "name"), behaviour = behaviour(r, b, "fail");
        Item clash = child(parent, name);
        if (b == null || badName(name) || b.has("folder") == b.has("file")) { error(r, 400, "invalidRequest", "Invalid request"); return; }
        if (clash != null && behaviour.equals("fail")) { error(r, 409, "nameAlreadyExists", TAKEN); return; }
        if (clash != null && behaviour.equals("replace")) remove(clash.id);
        else if (clash != null) name = free(parent, name);
        json(r.ex, 201, json(add(parent.id, name, b.has("folder"))));
    }

    /** PATCH: name and/or parentReference.id; a clash is 409 nameAlreadyExists. */
    private void update(Req r, Item it) throws IOException {
        JsonObject b = r.json(), ref = b != null && b.has("parentReference") ? b.getAsJsonObject("parentReference") : null;
        String name = str(b, "name") != null ? str(b, "name") : it.name;
        Item parent = str(ref, "id") != null ? item(str(ref, "id")) : items.get(it.parent);
        boolean loop = false;
        for (Item p = parent; p != null; p = items.get(p.parent)) loop |= p == it;
        if (b == null || it.parent == null || badName(name) || parent == null || !parent.folder || loop) { error(r, 400, "invalidRequest", "Invalid request"); return; }
        Item clash = child(parent, name);
        if (clash != null && clash != it) { error(r, 409, "nameAlreadyExists", TAKEN); return; }
        it.name = name;
        it.parent = parent.id;
        it.version++;
        it.modified = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        json(r.ex, 200, json(it));
    }

    /** "Docs" → "Docs 1", "a.pdf" → "a 1.pdf", … the first free one. */
    private String free(Item parent, String name) {
        int dot = name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length();
        for (int n = 1; ; n++) {
            String candidate = name.substring(0, dot) + " " + n + name.substring(dot);
            if (child(parent, candidate) == null) return candidate;
        }
    }

    private void remove(String id) {
        items.remove(id);
        for (Item c : new ArrayList<>(items.values())) if (id.equals(c.parent)) remove(c.id);
    }

    private long size(Item it) { return it.data.length + children(it).stream().mapToLong(this::size).sum(); }
    private String path(Item it) { return it.parent == null ? "" : path(items.get(it.parent)) + "/" + it.name; }

    private JsonObject json(Item it) {
        Item p = items.get(it.parent);
        return obj("createdDateTime", it.created.toString(), "lastModifiedDateTime", it.modified.toString(),
                "eTag", "\"{" + it.id + "}," + it.version + "\"", "cTag", "\"c:{" + it.id + "}," + it.version + "\"",
                "id", it.id, "name", it.name, "webUrl", url() + "/view/" + it.id, "size", size(it),
                "parentReference", p == null ? null : obj("driveId", driveId, "driveType", "personal", "id", p.id, "path", "/drive/root:" + path(p)),
                "root", it.parent == null ? new JsonObject() : null,
                "folder", it.folder ? obj("childCount", children(it).size()) : null,
                "file", it.folder ? null : obj("mimeType", mimeOf(it.name)));
    }

    private void error(Req r, int status, String code, String message) throws IOException {
        json(r.ex, status, obj("error", obj("code", code, "message", message)));
    }
}
