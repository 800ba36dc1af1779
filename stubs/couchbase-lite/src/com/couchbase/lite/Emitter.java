// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * Collects the rows that a map function emits for one document.
 */
public interface Emitter {
    void emit(Object key, Object value);
}
