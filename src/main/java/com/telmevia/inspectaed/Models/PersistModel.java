/*
 * Contract for models that save themselves into a given database under an optional filter name.
 */
package com.telmevia.inspectaed.Models;

import com.couchbase.lite.Database;

public interface PersistModel {

    void persist(Database database, String filter);
}
