/*
 * Records one inspection result for an AED and stores each result as its own database document.
 * fromDatabase loads every row of the inspectionByType view and keeps each Document on its object,
 * so remove can later delete exactly that stored record. persist always creates a new document and
 * never updates one. The id accessors actually read and write the AED id, which is stored under
 * aed_id.
 */
package com.telmevia.inspectaed.Models;

import android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Utilities.DateTimeHelpers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inspection {

    private String _aedId;
    private Boolean _pass;
    private String _description;
    private Date _timestamp;
    /**
     * Set only by fromDatabase. An object built in memory, even after persist, has none, so remove
     * returns false for it.
     */
    private Document _document;

    public void set_id(String aedId){
        _aedId = aedId;
    }

    public String get_id(){
        return _aedId;
    }

    public void set_pass(Boolean pass){
        _pass = pass;
    }

    public Boolean get_pass(){
        return _pass;
    }

    public void set_description(String description){
        _description = description;
    }

    public String get_description(){
        return _description;
    }

    public void set_timestamp(Date timestamp){
        _timestamp = timestamp;
    }

    public Date get_timestamp(){
        return _timestamp;
    }

    public void set_document(Document document){
        _document = document;
    }

    public Document get_document(){
        return _document;
    }

    /**
     * Sets no key range, so every row of the view is returned. If the query throws, the list is
     * empty.
     */
    public static List<Inspection> fromDatabase() {

        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.View view = database.getView("inspectionByType");

        com.couchbase.lite.Query query = view.createQuery();

        List<Inspection> inspections = new ArrayList<Inspection>();

        QueryEnumerator rows = null;
        try {
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            return inspections;
        }

        for (Iterator<QueryRow> it = rows; it.hasNext(); ) {
            QueryRow row = it.next();
            Document document = row.getDocument();

            Inspection inspection = new Inspection();

            Map<String, Object> objectList = document.getProperties();

            inspection.set_id( (String)objectList.get("aed_id") );
            // The stored value is cast to Boolean and is null if the key is missing.
            inspection.set_pass( (Boolean) objectList.get("pass") );
            inspection.set_description( (String)objectList.get("description") );

            // A bad timestamp is only logged, and the inspection is kept with a null timestamp.
            try {
                inspection.set_timestamp( DateTimeHelpers.toDateTime((String)objectList.get("timestamp")) );
            } catch (ParseException e) {
                Log.d("parse exception", "timestamp");
            }

            inspection.set_document(document);

            inspections.add(inspection);
        }
        return inspections;
    }

    /**
     * Returns false when no document is held or when the delete throws; that exception is dropped
     * without logging.
     */
    public Boolean remove(){
        Boolean success = false;

        if(_document != null){
            try {
                _document.delete();
                success = true;
            } catch (CouchbaseLiteException e) {
            }
        }
        return success;
    }


    /**
     * Each call writes a separate document, so persisting the same object twice stores two
     * records. The new document is not kept in the document field.
     */
    public Boolean persist() {
        Document document;

        Database database  = Mediator.getInstance().getDbInterface().getDatabase();

        // every inspection is stored as a new document
        document = database.createDocument();

        Map<String, Object> attributes = new HashMap<String, Object>();

        attributes.put("type", getClass().getSimpleName());

        attributes.put("aed_id", this.get_id());
        attributes.put("pass", this.get_pass());
        attributes.put("description", this.get_description());
        // Uses the same date-time pattern as the Aed and Consumable records.
        attributes.put("timestamp", DateTimeHelpers.toString(this.get_timestamp(), "yyyy-MM-dd'T'HH:mm:ssZ"));

        try {
            document.putProperties(attributes);
        } catch (CouchbaseLiteException e) {
            Log.d("Database", e.getMessage());
            return false;
        }

        return true;
    }
}
