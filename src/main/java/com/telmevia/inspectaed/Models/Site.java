/*
 * Represents a site with its address, photo link and two AED counts, and converts sites from a
 * JSON array, from Couchbase Lite documents and back into documents. fromJson builds a list from a
 * payload, fromDatabase reads every row of the "siteByType" view, and persist writes one site into
 * the document it finds for the site's id through the "siteById" view. Text fields that arrive as
 * null stay null rather than becoming empty strings. The attached AED list exists only in memory:
 * none of the three conversion methods reads or writes it.
 */
package com.telmevia.inspectaed.Models;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.telmevia.inspectaed.Mediator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Site {
    private String _id;
    private String _name;
    private String _address1;
    private String _city;
    private String _state;
    private String _postalCode;
    private String _country;
    private String _photoUrl;
    private int _aeds_count;
    /**
     * Holds the number of compliant AEDs, stored under the key "compliant_aeds_count".
     */
    private int _complientAedsCount;

    /**
     * This list is created once and the shown code never reassigns it; set_aeds replaces its
     * contents in place, so a reference taken from get_aeds sees later changes.
     */
    private ArrayList<Aed> _aeds = new ArrayList<Aed>();

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        _id = id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String name) {
        _name = name;
    }

    public String get_address1() {
        return _address1;
    }

    public void set_address1(String address1) {
        _address1 = address1;
    }

    public String get_city() {
        return _city;
    }

    public void set_city(String city) {
        _city = city;
    }

    public String get_state() {
        return _state;
    }

    public void set_state(String state) {
        _state = state;
    }

    public String get_postalCode() {
        return _postalCode;
    }

    public void set_postalCode(String postalCode) {
        _postalCode = postalCode;
    }

    public String get_country() {
        return _country;
    }

    public void set_country(String country) {
        _country = country;
    }

    public String get_photoUrl() {
        return _photoUrl;
    }

    public void set_photoUrl(String photoUrl) {
        _photoUrl = photoUrl;
    }

    public int get_aeds_count() {
        return _aeds_count;
    }

    public void set_aeds_count(int aeds_count) {
        _aeds_count = aeds_count;
    }

    public int get_complientAedsCount() { return _complientAedsCount; }

    public void set_complientAedsCount(int complientAedsCount) { _complientAedsCount = complientAedsCount; }

    /**
     * Returns the internal list itself, so changes the caller makes to it change this site.
     */
    public ArrayList<Aed> get_aeds() {
        return _aeds;
    }

    /**
     * Clears the list and then copies in the given elements; null leaves an empty list. Passing
     * the list returned by get_aeds empties it before the copy, so the site ends with no AEDs.
     */
    public void set_aeds(List<Aed> aeds) {
        _aeds.clear();
        if (aeds != null) {
            _aeds.addAll(aeds);
        }
    }

    /**
     * Expects a top-level JSON array; each element becomes one Site, in array order, and an empty
     * array gives an empty list. A missing id, photo_url, aeds_count or compliant_aeds_count
     * throws JSONException, and the whole list is lost.
     */
    public static List<Site> fromJson(String jsonString) throws JSONException, ParseException {
        List<Site> sites = new ArrayList<Site>();
        JSONObject json = null;
        JSONArray array = new JSONArray(jsonString);

        for (int i = 0; i < array.length(); i++) {
            json = array.getJSONObject(i);
            Site site = new Site();
            site.set_id(json.getString("id"));
            // A field is set only when its value is not JSON null and not the text "null". isNull
            // is also true for a missing key, so an absent optional field is skipped instead of
            // throwing.
            if (json.isNull("name") == false && !"null".equals(json.getString("name"))) {
                site.set_name(json.getString("name"));
            }
            if (json.isNull("address1") == false && !"null".equals(json.getString("address1"))) {
                site.set_address1(json.getString("address1"));
            }
            if (json.isNull("city") == false && !"null".equals(json.getString("city"))) {
                site.set_city(json.getString("city"));
            }
            if (json.isNull("state") == false && !"null".equals(json.getString("state"))) {
                site.set_state(json.getString("state"));
            }
            if (json.isNull("postal_code") == false && !"null".equals(json.getString("postal_code"))) {
                site.set_postalCode(json.getString("postal_code"));
            }
            if (json.isNull("country") == false && !"null".equals(json.getString("country"))) {
                site.set_country(json.getString("country"));
            }
            // Unlike the six fields above, photo_url has no null check.
            site.set_photoUrl(json.getString("photo_url"));
            site.set_aeds_count(json.getInt("aeds_count"));
            site.set_complientAedsCount(json.getInt("compliant_aeds_count"));
            sites.add(site);
        }
        return sites;
    }

    /**
     * Reads every row of "siteByType" in view order. A failed query gives an empty list, the same
     * result as having no stored sites.
     */
    public static List<Site> fromDatabase() {
        Database db  = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.View view = db.getView("siteByType");
        Query query = view.createQuery();
        QueryEnumerator result = null;
        try {result = query.run();} catch (CouchbaseLiteException e) {return new ArrayList<Site>();}

        Site site = null;
        List<Site> sites = new ArrayList<Site>();
        while (result.hasNext()) {
            QueryRow row = result.next();
            Document document = row.getDocument();
            site = new Site();
            Map<String, Object> properties = document.getProperties();
            // The id comes from the "id" property that persist writes, not from the document's own
            // _id.
            site.set_id((String)properties.get("id"));
            // A null or absent value leaves the field null.
            if (properties.get("name") != null && properties.get("name") != "null") {
                site.set_name((String) properties.get("name"));
            }
            if (properties.get("address1") != null && properties.get("address1") != "null") {
                site.set_address1((String) properties.get("address1"));
            }
            if (properties.get("city") != null && properties.get("city") != "null") {
                site.set_city((String) properties.get("city"));
            }
            if (properties.get("state") != null && properties.get("state") != "null") {
                site.set_state((String) properties.get("state"));
            }
            if (properties.get("postal_code") != null && properties.get("postal_code") != "null") {
                site.set_postalCode((String) properties.get("postal_code"));
            }
            if (properties.get("country") != null && properties.get("country") != "null") {
                site.set_country((String) properties.get("country"));
            }
            site.set_photoUrl((String)properties.get("photo_url"));
            // Both counts are unboxed from Integer into int setters, so every stored site must
            // carry these two keys as integers.
            site.set_aeds_count((Integer)properties.get("aeds_count"));
            site.set_complientAedsCount((Integer)properties.get("compliant_aeds_count"));
            sites.add(site);
        }

        return sites;
    }

    /**
     * Sets the start key and end key to this site's id, so the query matches only that key. It
     * updates the first match or creates a new document, and returns false if the query or the
     * save fails.
     */
    public Boolean persist() {
        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        Query query = database.getView("siteById").createQuery();
        query.setStartKey(this.get_id());
        query.setEndKey(this.get_id());

        QueryEnumerator result = null;
        try { result = query.run(); } catch (CouchbaseLiteException e) {return false;}

        Document document = null;
        if (result.getCount() > 0) {
            QueryRow row = result.getRow(0);
            document = row.getDocument();
        }
        else {
            document = database.createDocument();
        }

        // Copying the stored properties first keeps _id, _rev and any extra keys, so the write
        // becomes a new revision of the same document.
        Map<String, Object> properties = new HashMap<String, Object>();
        if (document.getProperties() != null) {
            properties.putAll(document.getProperties());
        }

        // Writes "Site" under type and then each scalar field; a null name or address goes into
        // the map as a null value.
        properties.put("type", this.getClass().getSimpleName());
        properties.put("id", this.get_id());
        properties.put("name", this.get_name());
        properties.put("address1", this.get_address1());
        properties.put("city", this.get_city());
        properties.put("state", this.get_state());
        properties.put("postal_code", this.get_postalCode());
        properties.put("country", this.get_country());
        properties.put("photo_url", this.get_photoUrl());
        properties.put("aeds_count", this.get_aeds_count());
        properties.put("compliant_aeds_count", this.get_complientAedsCount());

        try { document.putProperties(properties); } catch (CouchbaseLiteException e) {return false;}
        return true;
    }
}
