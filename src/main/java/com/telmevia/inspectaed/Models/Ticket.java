/*
 * Stores records of a subject, a description and a timestamp as Couchbase Lite documents and lists
 * them back. persist creates a new document on every call. fromDatabase turns every row of the
 * "ticketByType" view into a Ticket that keeps a reference to its document. remove deletes
 * whatever document the caller passes in. The timestamp is written as text by
 * DateTimeHelpers.toString and read back by DateTimeHelpers.toDateTime, so the two helpers must
 * agree on its format.
 */
package com.telmevia.inspectaed.Models;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Utilities.DateTimeHelpers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ticket {
    private String _subject;
    private String _description;
    private Date _timestamp;
    /**
     * fromDatabase sets this to the document a loaded ticket came from; it stays null on a ticket
     * built in memory unless set_document is called.
     */
    private Document _document;

    public void set_subject(String subject) {
        this._subject = subject;
    }

    public String get_subject() {
        return this._subject;
    }

    public void set_description(String description) {
        this._description = description;
    }

    public String get_description() {
        return this._description;
    }

    public void set_timestamp(Date timestamp) {
        this._timestamp = timestamp;
    }

    public Date get_timestamp() {
        return this._timestamp;
    }

    public void set_document(Document document) {
        this._document = document;
    }

    public Document get_document() {
        return this._document;
    }

    /**
     * Returns one Ticket per row, in view order. A failed query gives an empty list.
     */
    public static List<Ticket> fromDatabase() {
        Database db  = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.View view = db.getView("ticketByType");
        Query query = view.createQuery();
        QueryEnumerator result = null;
        try {result = query.run();} catch (CouchbaseLiteException e) {return new ArrayList<Ticket>();}

        List<Ticket> tickets = new ArrayList<Ticket>();
        while (result.hasNext()) {
            QueryRow row = result.next();
            Document document = row.getDocument();

            Ticket ticket = new Ticket();
            Map<String, Object> properties = document.getProperties();
            ticket.set_subject((String) properties.get("subject"));
            ticket.set_description((String) properties.get("description"));
            ticket.set_document(document);
            // A ParseException is logged and leaves the timestamp null, and the ticket is still
            // added to the list.
            try {
                Date date = DateTimeHelpers.toDateTime((String) properties.get("timestamp"));
                ticket.set_timestamp(date);
            } catch (ParseException e) {
                Log.d("parse exception", "timestamp");
            }

            tickets.add(ticket);
        }

        return tickets;
    }

    /**
     * Deletes the document argument, which need not be this ticket's own document. Returns false
     * when Couchbase Lite rejects the delete.
     */
    public Boolean remove(Document document) {
        Boolean result = true;
        try { document.delete();} catch (CouchbaseLiteException e) {result = false;}
        return result;
    }

    /**
     * Never looks up an existing document, so each call adds a new ticket document, even for a
     * ticket that was loaded from the database.
     */
    public Boolean persist() {
        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        Document document = database.createDocument();

        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("type", this.getClass().getSimpleName());
        properties.put("subject", this.get_subject());
        properties.put("description", this.get_description());
        // In this pattern, Z writes the numeric zone offset, such as +0100, without a colon.
        properties.put("timestamp", DateTimeHelpers.toString(this.get_timestamp(), "yyyy-MM-dd'T'HH:mm:ssZ"));

        try { document.putProperties(properties); } catch (CouchbaseLiteException e) {return false;}
        return true;
    }
}
