// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite.android;

import java.io.File;

/**
 * Gives the database manager the app's files folder, where the databases are kept.
 */
public class AndroidContext {
    private final android.content.Context _context;

    public AndroidContext(android.content.Context context) {
        _context = context;
    }

    public File getFilesDir() {
        return _context.getFilesDir();
    }
}
