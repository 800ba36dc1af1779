// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * A named index of the database, defined by its map function.
 */
public class View {
    private final Database _database;
    private final String _name;
    private Mapper _mapper;

    View(Database database, String name) {
        _database = database;
        _name = name;
    }

    /**
     * Every query runs the map afresh, so the version names nothing to rebuild.
     */
    public void setMap(Mapper mapper, String version) {
        _mapper = mapper;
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
