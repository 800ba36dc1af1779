// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

/**
 * The rows of one query run, read by index or once through as an iterator.
 */
public class QueryEnumerator implements Iterator<QueryRow> {
    private final List<QueryRow> _rows;
    private int _next;

    QueryEnumerator(List<QueryRow> rows) {
        _rows = rows;
    }

    public int getCount() {
        return _rows.size();
    }

    public QueryRow getRow(int index) {
        return _rows.get(index);
    }

    @Override
    public boolean hasNext() {
        return _next < _rows.size();
    }

    @Override
    public QueryRow next() {
        return _rows.get(_next++);
    }
}
