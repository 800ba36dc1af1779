// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the databases kept in the app's files folder, one folder "<name>.cblite" each. Managers of
 * the same folder share one open Database, so its documents are never held twice.
 */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private static final Map<String, Database> OPEN = new HashMap<>();

    private final File _directory;

    public Manager(AndroidContext context, ManagerOptions options) {
        _directory = context.getFilesDir();
    }

    public Database getDatabase(String name) throws CouchbaseLiteException {
        String path = new File(_directory, name + ".cblite").getAbsolutePath();
        synchronized (OPEN) {
            Database database = OPEN.get(path);
            if (database == null || database.isDeleted()) {
                database = new Database(new File(path));
                OPEN.put(path, database);
            }
            return database;
        }
    }
}
