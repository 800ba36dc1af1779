// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import java.util.Map;

/**
 * A handle on one document of a database, saved or not yet saved.
 */
public class Document {
    private final Database _database;
    private final String _id;

    Document(Database database, String id) {
        _database = database;
        _id = id;
    }

    public String getId() {
        return _id;
    }

    /**
     * The saved properties, with "_id" and "_rev"; null until the document is first saved.
     */
    public Map<String, Object> getProperties() {
        return _database.getProperties(_id);
    }

    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        return new SavedRevision(this, _database.putProperties(_id, properties));
    }

    public boolean delete() throws CouchbaseLiteException {
        _database.deleteDocument(_id);
        return true;
    }

    /**
     * The saved revision; null until the document is first saved.
     */
    public SavedRevision getCurrentRevision() {
        String revision = _database.getRevision(_id);
        return revision == null ? null : new SavedRevision(this, revision);
    }

    Database getDatabase() {
        return _database;
    }
}
