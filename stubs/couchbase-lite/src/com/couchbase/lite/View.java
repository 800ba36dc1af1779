// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * A named index of the database, defined by its map function.
 */
public class View {
    private final Database _database;
    private final String _name;
    private Mapper _mapper;
    private String _version;

    View(Database database, String name) {
        _database = database;
        _name = name;
    }

    /**
     * Returns true when the map function or its version changed.
     */
    public boolean setMap(Mapper mapper, String version) {
        boolean changed = _mapper != mapper || (version == null ? _version != null : !version.equals(_version));
        _mapper = mapper;
        _version = version;
        return changed;
    }

    public Query createQuery() {
        return new Query(_database, this);
    }

    Mapper getMap() {
        return _mapper;
    }

    String getName() {
        return _name;
    }
}
