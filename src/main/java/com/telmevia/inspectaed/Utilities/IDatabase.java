package com.telmevia.inspectaed.Utilities;

import com.couchbase.lite.Database;

/**
 * The local database as the activity holds it: initDatabase opens it (and builds its views),
 * deleteDatabase drops it with its documents, getDatabase returns the one open now.
 */
public interface IDatabase {
    Database initDatabase() throws Exception;

    void deleteDatabase();

    Database getDatabase();
}
