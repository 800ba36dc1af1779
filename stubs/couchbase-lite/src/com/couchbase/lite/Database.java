// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A document store in one folder: each saved document is a JSON file in "docs", each attachment a
 * file in "attachments/<document id>". Documents are read into memory when the database opens and
 * written through on every change. All access is synchronized, as the app reads and writes images
 * from background threads.
 */
public class Database {
    private final File _directory;
    private final Map<String, Stored> _documents = new LinkedHashMap<>();
    private final Map<String, View> _views = new HashMap<>();
    private long _lastSequence;
    private boolean _deleted;

    /** What is kept of one saved document. */
    private static class Stored {
        long sequence;
        String revision;
        Map<String, Object> properties;
        Map<String, String> attachments = new LinkedHashMap<>();
    }

    Database(File directory) throws CouchbaseLiteException {
        _directory = directory;
        File docs = new File(directory, "docs");
        if (!docs.isDirectory() && !docs.mkdirs()) {
            throw new CouchbaseLiteException("Cannot create " + docs);
        }
        try {
            for (File file : docs.listFiles()) {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                Stored stored = new Stored();
                stored.sequence = json.getLong("sequence");
                stored.revision = json.getString("revision");
                stored.properties = toMap(json.getJSONObject("properties"));
                JSONObject attachments = json.getJSONObject("attachments");
                for (Iterator<String> it = attachments.keys(); it.hasNext(); ) {
                    String name = it.next();
                    stored.attachments.put(name, attachments.getString(name));
                }
                _documents.put(json.getString("id"), stored);
                _lastSequence = Math.max(_lastSequence, stored.sequence);
            }
        } catch (IOException | JSONException e) {
            throw new CouchbaseLiteException("Cannot read " + directory, e);
        }
    }

    public synchronized View getView(String name) {
        View view = _views.get(name);
        if (view == null) {
            view = new View(this, name);
            _views.put(name, view);
        }
        return view;
    }

    public Document createDocument() {
        return new Document(this, UUID.randomUUID().toString());
    }

    public Document getDocument(String id) {
        return new Document(this, id);
    }

    /**
     * Removes the database with all its documents and attachments; the next Manager.getDatabase
     * of this name starts empty, and this one takes no more writes.
     */
    public synchronized void delete() throws CouchbaseLiteException {
        _documents.clear();
        _views.clear();
        _deleted = true;
        deleteTree(_directory);
        if (_directory.exists()) {
            throw new CouchbaseLiteException("Cannot delete " + _directory);
        }
    }

    /**
     * Runs the map function over every stored document on each query and keeps nothing, unlike
     * Couchbase Lite, which keeps a persistent view index that it updates as documents change.
     */
    synchronized List<QueryRow> runMap(Mapper mapper) {
        final List<QueryRow> rows = new ArrayList<>();
        for (final Map.Entry<String, Stored> entry : _documents.entrySet()) {
            final Document document = new Document(this, entry.getKey());
            mapper.map(propertiesOf(entry.getKey(), entry.getValue()), new Emitter() {
                @Override
                public void emit(Object key, Object value) {
                    // The emitted value is dropped and only the key and document are kept, unlike
                    // Couchbase Lite, whose query rows also carry the emitted value.
                    rows.add(new QueryRow(document, key, entry.getValue().sequence));
                }
            });
        }
        return rows;
    }

    /** The saved properties with "_id" and "_rev", or null for a document never saved. */
    synchronized Map<String, Object> getProperties(String id) {
        Stored stored = _documents.get(id);
        return stored == null ? null : propertiesOf(id, stored);
    }

    synchronized String getRevision(String id) {
        Stored stored = _documents.get(id);
        return stored == null ? null : stored.revision;
    }

    /**
     * Saves new properties. An update must name the current revision in "_rev", as a new
     * document must name none; otherwise the save is refused as a conflict.
     */
    synchronized String putProperties(String id, Map<String, Object> properties) throws CouchbaseLiteException {
        Stored stored = _documents.get(id);
        checkRevision(id, stored, (String) properties.get("_rev"));
        Stored saved = new Stored();
        // An update keeps the document's first sequence, unlike Couchbase Lite, which gives each
        // new revision a new sequence; query rows with equal keys therefore sort by first save.
        saved.sequence = stored != null ? stored.sequence : ++_lastSequence;
        saved.revision = nextRevision(stored);
        saved.properties = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            // Every key starting with "_" is dropped, so "_deleted" or "_attachments" passed here
            // have no effect, unlike Couchbase Lite, which acts on them.
            if (!entry.getKey().startsWith("_")) {
                saved.properties.put(entry.getKey(), entry.getValue());
            }
        }
        if (stored != null) {
            saved.attachments.putAll(stored.attachments);
        }
        write(id, saved);
        return saved.revision;
    }

    /**
     * Adds or replaces attachments in a new revision of a saved document whose current revision
     * is parentRevision.
     */
    synchronized String saveAttachments(String id, String parentRevision, Map<String, String> contentTypes, Map<String, byte[]> contents) throws CouchbaseLiteException {
        Stored stored = _documents.get(id);
        if (stored == null) {
            throw new CouchbaseLiteException("Document " + id + " is not saved");
        }
        checkRevision(id, stored, parentRevision);
        File folder = attachmentFolder(id);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new CouchbaseLiteException("Cannot create " + folder);
        }
        for (Map.Entry<String, byte[]> entry : contents.entrySet()) {
            try (OutputStream out = new FileOutputStream(attachmentFile(id, entry.getKey()))) {
                out.write(entry.getValue());
            } catch (IOException e) {
                throw new CouchbaseLiteException("Cannot write attachment " + entry.getKey(), e);
            }
        }
        Stored saved = new Stored();
        saved.sequence = stored.sequence;
        saved.revision = nextRevision(stored);
        saved.properties = stored.properties;
        saved.attachments.putAll(stored.attachments);
        saved.attachments.putAll(contentTypes);
        write(id, saved);
        return saved.revision;
    }

    synchronized boolean hasAttachment(String id, String name) {
        Stored stored = _documents.get(id);
        return stored != null && stored.attachments.containsKey(name);
    }

    /** The attachment's content, or null when the saved document has no attachment of that name. */
    synchronized InputStream getAttachment(String id, String name) throws IOException {
        return hasAttachment(id, name) ? new FileInputStream(attachmentFile(id, name)) : null;
    }

    synchronized void deleteDocument(String id) throws CouchbaseLiteException {
        // The document is removed outright with no deletion revision left behind, unlike Couchbase
        // Lite, which saves a deletion as a new revision.
        if (_documents.remove(id) == null) {
            throw new CouchbaseLiteException("Document " + id + " is not saved");
        }
        deleteTree(attachmentFolder(id));
        if (!documentFile(id).delete()) {
            throw new CouchbaseLiteException("Cannot delete document " + id);
        }
    }

    private void checkRevision(String id, Stored stored, String revision) throws CouchbaseLiteException {
        String current = stored == null ? null : stored.revision;
        if (current == null ? revision != null : !current.equals(revision)) {
            throw new CouchbaseLiteException("Conflict: document " + id + " is at revision " + current + ", not " + revision);
        }
    }

    private static String nextRevision(Stored stored) {
        int generation = stored == null ? 1 : Integer.parseInt(stored.revision.substring(0, stored.revision.indexOf('-'))) + 1;
        return generation + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    private void write(String id, Stored stored) throws CouchbaseLiteException {
        if (_deleted) {
            throw new CouchbaseLiteException("The database is deleted");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("sequence", stored.sequence);
            json.put("revision", stored.revision);
            json.put("properties", new JSONObject(stored.properties));
            json.put("attachments", new JSONObject(stored.attachments));
            Files.write(documentFile(id).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new CouchbaseLiteException("Cannot write document " + id, e);
        }
        _documents.put(id, stored);
    }

    private static Map<String, Object> propertiesOf(String id, Stored stored) {
        Map<String, Object> properties = new HashMap<>(stored.properties);
        // Only "_id" and "_rev" are added; attachment metadata is not listed under "_attachments"
        // as Couchbase Lite does.
        properties.put("_id", id);
        properties.put("_rev", stored.revision);
        return properties;
    }

    /** Reads JSON back as the app's own values: null, Boolean, Integer (or Long, Double), String. */
    private static Object toValue(Object json) throws JSONException {
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            return toMap((JSONObject) json);
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return json;
    }

    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    private File documentFile(String id) {
        return new File(new File(_directory, "docs"), encode(id) + ".json");
    }

    private File attachmentFolder(String id) {
        return new File(new File(_directory, "attachments"), encode(id));
    }

    private File attachmentFile(String id, String name) {
        return new File(attachmentFolder(id), encode(name));
    }

    private static String encode(String name) {
        try {
            return URLEncoder.encode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
