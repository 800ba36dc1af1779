// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * One row that a map function emitted: its key and the document it came from.
 */
public class QueryRow implements Comparable<QueryRow> {
    private final Document _document;
    private final Object _key;
    private final long _sequence;

    QueryRow(Document document, Object key, long sequence) {
        _document = document;
        _key = key;
        _sequence = sequence;
    }

    public Document getDocument() {
        return _document;
    }

    Object getKey() {
        return _key;
    }

    @Override
    public int compareTo(QueryRow other) {
        int byKey = compareKeys(_key, other._key);
        return byKey != 0 ? byKey : Long.compare(_sequence, other._sequence);
    }

    /**
     * Orders null first, then booleans, numbers and text, each by its own value.
     */
    static int compareKeys(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a == null ? 0 : a.toString().compareTo(b.toString());
    }

    private static int rank(Object key) {
        if (key == null) return 0;
        if (key instanceof Boolean) return 1;
        if (key instanceof Number) return 2;
        return 3;
    }
}
