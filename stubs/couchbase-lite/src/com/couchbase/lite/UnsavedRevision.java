// Stand-in for Couchbase Lite 1.x (not servable here: its storage needs a native library), written for this app: only the members the app calls.
package com.couchbase.lite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A new revision being made from its parent: attachments set here are stored by save(), which
 * is refused when the document has moved on from the parent in the meantime.
 */
public class UnsavedRevision extends Revision {
    private final String _parentRevisionId;
    private final Map<String, String> _contentTypes = new LinkedHashMap<>();
    private final Map<String, byte[]> _contents = new LinkedHashMap<>();

    UnsavedRevision(Document document, String parentRevisionId) {
        super(document);
        _parentRevisionId = parentRevisionId;
    }

    /**
     * Reads the whole stream now; a stream that fails to read leaves the attachment unset.
     */
    public void setAttachment(String name, String contentType, InputStream contentStream) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int read; (read = contentStream.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, read);
            }
            _contentTypes.put(name, contentType);
            _contents.put(name, buffer.toByteArray());
        } catch (IOException e) {
            _contentTypes.remove(name);
            _contents.remove(name);
        }
    }

    public SavedRevision save() throws CouchbaseLiteException {
        String revisionId = _document.getDatabase().saveAttachments(_document.getId(), _parentRevisionId, _contentTypes, _contents);
        return new SavedRevision(_document, revisionId);
    }
}
