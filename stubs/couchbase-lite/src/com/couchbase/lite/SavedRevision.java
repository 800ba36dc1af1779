// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

/**
 * A revision that is stored; new revisions are made from it.
 */
public class SavedRevision extends Revision {
    private final String _revisionId;

    SavedRevision(Document document, String revisionId) {
        super(document);
        _revisionId = revisionId;
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(_document, _revisionId);
    }
}
