// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import java.util.Map;

/**
 * A view's map function: called with each live document's properties, it emits the view's rows.
 */
public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
