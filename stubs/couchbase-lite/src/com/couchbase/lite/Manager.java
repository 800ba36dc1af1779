// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import com.couchbase.lite.android.AndroidContext;

import java.io.File;

/**
 * Opens the databases kept in the app's files folder, one folder "<name>.cblite" each; each
 * getDatabase reads the folder afresh.
 */
public class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File _directory;

    public Manager(AndroidContext context, ManagerOptions options) {
        _directory = context.getFilesDir();
    }

    public Database getDatabase(String name) throws CouchbaseLiteException {
        return new Database(new File(_directory, name + ".cblite"));
    }
}
