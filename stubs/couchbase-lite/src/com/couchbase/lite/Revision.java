// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * One state of a document.
 */
public abstract class Revision {
    protected final Document _document;

    Revision(Document document) {
        _document = document;
    }

    /**
     * The saved attachment of that name, or null when there is none.
     */
    public Attachment getAttachment(String name) {
        return _document.getDatabase().hasAttachment(_document.getId(), name) ? new Attachment(_document, name) : null;
    }
}
