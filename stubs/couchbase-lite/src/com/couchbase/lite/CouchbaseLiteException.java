// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * A failed database operation: a conflicting revision, a missing document or view, or an I/O error.
 */
public class CouchbaseLiteException extends Exception {
    public CouchbaseLiteException(String message) {
        super(message);
    }

    public CouchbaseLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
