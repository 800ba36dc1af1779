/*
 * Holds one consumable item tied to an AED and moves it between a JSON array, Couchbase Lite
 * documents read through views, and a document written by persist. fromJson takes the AED id as an
 * argument and copies it onto every item, since the JSON holds none. fromDatabase reads the id
 * back from the stored aed_id key, which persist writes. persist upserts by the item's own id
 * through the consumableById view, in the same way as Aed.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Consumable {
    private String _id;
    private String _aedId;
    /**
     * Parsed with DateTimeHelpers.toDate when read, but written by persist with the date-time
     * pattern.
     */
    private Date _expirationDate;

    private String _name;
    private String _description;

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        _id = id;
    }

    public String get_aedId() {
        return _aedId;
    }

    public void set_aedId(String aedId) {
        _aedId = aedId;
    }

    public Date get_expirationDate() {
        return _expirationDate;
    }

    public void set_expirationDate(Date expiredDate) {
        _expirationDate = expiredDate;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String name) {
        _name = name;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String description) {
        _description = description;
    }

    /**
     * Every key is required; a missing one makes getString throw. A date that fails to parse
     * propagates as ParseException. In either case the whole call is aborted and no partial list
     * is returned.
     */
    public static List<Consumable> fromJson(String aedId, String jsonArray) throws JSONException, ParseException {

        JSONArray jArray = new JSONArray(jsonArray);
        List<Consumable> consumables = new ArrayList<Consumable>();

        for (int i=0; i < jArray.length(); i++)
        {
            JSONObject oneObject = jArray.getJSONObject(i);

            Consumable consumable = new Consumable();

            consumable.set_id(oneObject.getString("id"));
            consumable.set_aedId(aedId);
            // Uses toDate here, whereas AED dates use toDateTime.
            consumable.set_expirationDate( DateTimeHelpers.toDate(oneObject.getString("expiration_date")) );
            consumable.set_name(oneObject.getString("name"));
            consumable.set_description(oneObject.getString("description"));

            consumables.add(consumable);
        }
        return consumables;
    }

    /**
     * Returns the consumables whose view key equals aedId exactly. The list is empty when nothing
     * matches or when the query throws.
     */
    public static List<Consumable> fromDatabase(String aedId) {

        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.View view = database.getView("consumableByAedId");

        com.couchbase.lite.Query query = view.createQuery();
        query.setStartKey(aedId);
        query.setEndKey(aedId);

        List<Consumable> consumables = new ArrayList<Consumable>();

        QueryEnumerator rows = null;
        try {
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            return consumables;
        }

        for (Iterator<QueryRow> it = rows; it.hasNext();) {
            QueryRow row = it.next();
            Document document = row.getDocument();

            Consumable consumable = new Consumable();

            Map<String, Object> objectList = document.getProperties();

            consumable.set_id((String) objectList.get("id"));
            consumable.set_aedId((String) objectList.get("aed_id"));

            // A bad date is only logged, and the item is kept with a null expiration date.
            try {
                consumable.set_expirationDate(DateTimeHelpers.toDate((String) objectList.get("expiration_date")));
            } catch (ParseException e) {
                Log.d("ParseException", "expiration_date");
            }

            consumable.set_name((String) objectList.get("name"));
            consumable.set_description((String) objectList.get("description"));

            consumables.add(consumable);
        }
        return consumables;
    }

    /**
     * Returns false if the lookup query or the save throws, and true otherwise.
     */
    public Boolean persist() {

        // find existing Consumable to update
        //-----------------------------------
        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.View view = database.getView("consumableById");

        com.couchbase.lite.Query query = view.createQuery();
        query.setStartKey(get_id());
        query.setEndKey(get_id());

        QueryEnumerator queryRows = null;
        try {
            queryRows = query.run();
        } catch (CouchbaseLiteException e) {
            return false;
        }

        Document document;
        // Updates only the first matching document; with no match, a new document is created.
        if(queryRows.getCount() > 0){
            com.couchbase.lite.QueryRow row = queryRows.getRow(0);
            document = row.getDocument();
        }else{
            // if none, add a new Consumable.
            document = database.createDocument();
        }

        // Keeping the stored properties carries the current revision id, which putProperties needs
        // in order to update rather than conflict.
        Map<String, Object> attributes = new HashMap<String, Object>();
        if(document.getProperties() != null){
            attributes.putAll(document.getProperties());
        }

        // Stores the class's simple name, "Consumable", as the type.
        attributes.put("type", getClass().getSimpleName());

        attributes.put("id", this.get_id());
        attributes.put("aed_id",  this.get_aedId());
        attributes.put("expiration_date", DateTimeHelpers.toString(this.get_expirationDate(), "yyyy-MM-dd'T'HH:mm:ssZ"));
        attributes.put("name", this.get_name());
        attributes.put("description", this.get_description());

        try {
            document.putProperties(attributes);
        } catch (CouchbaseLiteException e) {
            return false;
        }

        return true;
    }

}
