/*
 * Stores images as attachments on a single database document with the fixed id "images", one
 * attachment per name. persist creates that document on first use and then saves each image as a
 * new revision with a PNG content type. fromDatabase returns an attachment's content as a stream.
 * It returns null when the document has no revision, the attachment is missing, or its content
 * cannot be read.
 */
package com.telmevia.inspectaed.Models;

import android.util.Log;

import com.couchbase.lite.Attachment;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Revision;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.telmevia.inspectaed.Mediator;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ImageCache{

    public static InputStream fromDatabase(String attachmentName) {

        // get the only document
        //-----------------------
        Document document = Mediator.getInstance().getDbInterface().getDatabase().getDocument("images");

        // A document that was never saved has no current revision, so no attachment can be found.
        Revision revision = document.getCurrentRevision();

        Attachment attachment = null;
        if(revision != null){
            attachment = revision.getAttachment(attachmentName);
        }

        InputStream inputStream = null;

        if(attachment != null) {

            try {
                inputStream = attachment.getContent();
            } catch (CouchbaseLiteException e) {
                Log.d("Database", e.getMessage());
            }
        }

        return inputStream;
    }

    /**
     * Deletes whatever document it is given, not only the images document. It logs the error and
     * returns false on failure.
     */
    public Boolean remove(Document document){
        Boolean success = true;
        try {
            document.delete();
        } catch (CouchbaseLiteException e) {
            success =  false;
            Log.d("Database", e.getMessage());
        }
        return success;
    }

    public static Boolean persist(String attachmentName, InputStream inputStream){

        Boolean success = true;

        // get the only document
        //-----------------------
        Document document = Mediator.getInstance().getDbInterface().getDatabase().getDocument("images");
        SavedRevision saved = document.getCurrentRevision();

        // No revision means the document was never saved. Saving a property map with only a type
        // gives it a first revision to attach to.
        if(saved==null){

            // create the document if it doesn't already exist
            //------------------------------------------------
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("type", "Images");

            try {
                document.putProperties(attributes);
            } catch (CouchbaseLiteException e) {
                // If this save fails, saved stays null and the method returns false below.
                Log.d("Database", e.getMessage());
            }

            // re-get the current revision
            //----------------------------
            saved = document.getCurrentRevision();
        }

        UnsavedRevision rev = null;
        if(saved!=null) {
            // The new revision starts from the current one. Setting an attachment under an
            // existing name replaces that image in the new revision.
            rev = saved.createRevision();
            // The content type is always image/png, whatever data the stream holds.
            rev.setAttachment(attachmentName, "image/png", inputStream);
        }
        else {
            return false;
        }

        try {
            // A failed save is logged and reported as false; the document keeps its previous
            // revision.
            rev.save();
        } catch (CouchbaseLiteException e) {
            success = false;
            Log.d("Database", e.getMessage());
        }

        return success;
    }
}
