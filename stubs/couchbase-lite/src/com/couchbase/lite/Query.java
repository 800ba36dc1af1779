// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a view's map function over every live document and keeps the rows whose key lies between
 * the start and end keys (both included) when those are set. Rows come sorted by key, then by the
 * order in which their documents were first saved.
 */
public class Query {
    private final Database _database;
    private final View _view;
    private Object _startKey;
    private Object _endKey;

    Query(Database database, View view) {
        _database = database;
        _view = view;
    }

    public void setStartKey(Object startKey) {
        _startKey = startKey;
    }

    public void setEndKey(Object endKey) {
        _endKey = endKey;
    }

    /**
     * Views here have no reduce function, so every query is map-only.
     */
    public void setMapOnly(boolean mapOnly) {
    }

    public QueryEnumerator run() throws CouchbaseLiteException {
        if (_view.getMap() == null) {
            throw new CouchbaseLiteException("View " + _view.getName() + " has no map function");
        }
        List<QueryRow> rows = new ArrayList<>();
        for (QueryRow row : _database.runMap(_view.getMap())) {
            if ((_startKey == null || QueryRow.compareKeys(row.getKey(), _startKey) >= 0)
                    && (_endKey == null || QueryRow.compareKeys(row.getKey(), _endKey) <= 0)) {
                rows.add(row);
            }
        }
        rows.sort(null);
        return new QueryEnumerator(rows);
    }
}
