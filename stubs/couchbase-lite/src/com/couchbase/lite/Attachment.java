// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file stored with a document.
 */
public class Attachment {
    private final Document _document;
    private final String _name;

    Attachment(Document document, String name) {
        _document = document;
        _name = name;
    }

    public InputStream getContent() throws CouchbaseLiteException {
        try {
            InputStream content = _document.getDatabase().getAttachment(_document.getId(), _name);
            if (content == null) {
                throw new CouchbaseLiteException("No attachment " + _name);
            }
            return content;
        } catch (IOException e) {
            throw new CouchbaseLiteException("Cannot read attachment " + _name, e);
        }
    }
}
