/*
 * Carries five AED inspection and expiry counters and keeps one copy of them in Couchbase Lite.
 * fromJson needs all five keys as integers. fromDatabase reads the first row of the "statsByType"
 * view and returns null when there is none. persist writes into that same first document, or
 * creates one when the view returns no rows. Both database methods use row 0 of the same view, so
 * repeated saves update one document as long as the view returns the saved document.
 */
package com.telmevia.inspectaed.Models;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.telmevia.inspectaed.Mediator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Stats {
    private int _aedsMissedInspection;
    private int _aedsFailedInspection;
    private int _aedsPassedInspection;
    private int _electrodePadsExpired;
    private int _batteriesExpired;

    public int get_aedsMissedInspection() {
        return _aedsMissedInspection;
    }

    public void set_aedsMissedInspection(int aedsMissedInspection) {
        _aedsMissedInspection = aedsMissedInspection;
    }

    public int get_aedsFailedInspection() {
        return _aedsFailedInspection;
    }

    public void set_aedsFailedInspection(int aedsFailedInspection) {
        _aedsFailedInspection = aedsFailedInspection;
    }

    public int get_aedsPassedInspection() {
        return _aedsPassedInspection;
    }

    public void set_aedsPassedInspection(int aedsPassedInspection) {
        _aedsPassedInspection = aedsPassedInspection;
    }

    public int get_electrodePadsExpired() {
        return _electrodePadsExpired;
    }

    public void set_electrodePadsExpired(int electrodePadsExpired) {
        _electrodePadsExpired = electrodePadsExpired;
    }

    public int get_batteriesExpired() {
        return _batteriesExpired;
    }

    public void set_batteriesExpired(int batteriesExpired) {
        _batteriesExpired = batteriesExpired;
    }

    /**
     * getInt throws JSONException when a key is missing or its value cannot be read as an int, so
     * a bad payload never gives a partly filled Stats.
     */
    public static Stats fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        Stats stats = new Stats();
        stats.set_aedsMissedInspection(json.getInt("aeds_missed_inspection"));
        stats.set_aedsFailedInspection(json.getInt("aeds_failed_inspection"));
        stats.set_aedsPassedInspection(json.getInt("aeds_passed_inspection"));
        stats.set_electrodePadsExpired(json.getInt("electrode_pads_expired"));
        stats.set_batteriesExpired(json.getInt("batteries_expired"));
        return stats;
    }

    /**
     * Returns null when the query fails or the view has no rows; otherwise only row 0 is read.
     */
    public static Stats fromDatabase() {
        Database db  = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.View view = db.getView("statsByType");
        Query query = view.createQuery();

        QueryEnumerator result = null;
        try {result = query.run();} catch (CouchbaseLiteException e) {return null;}

        Stats stats = null;
        if (result.getCount() > 0) {
            QueryRow row = result.getRow(0);
            Document document = row.getDocument();
            Map<String, Object> properties = document.getProperties();
            stats = new Stats();
            // Each cast is unboxed into an int setter, so the stored document must hold all five
            // keys as integers.
            stats.set_aedsMissedInspection((Integer)properties.get("aeds_missed_inspection"));
            stats.set_aedsFailedInspection((Integer)properties.get("aeds_failed_inspection"));
            stats.set_aedsPassedInspection((Integer)properties.get("aeds_passed_inspection"));
            stats.set_electrodePadsExpired((Integer)properties.get("electrode_pads_expired"));
            stats.set_batteriesExpired((Integer)properties.get("batteries_expired"));
        }
        return stats;
    }

    /**
     * Writes the counters into the first "statsByType" document, or into a new one when no row is
     * found. Returns false only when the save itself fails.
     */
    public Boolean persist() {
        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        Query query = database.getView("statsByType").createQuery();

        QueryEnumerator result = null;
        // A query failure is not reported: result stays null, and the null check below leads to
        // createDocument, so the counters go into a fresh document.
        try { result = query.run(); } catch (CouchbaseLiteException e) {}

        Document document = null;
        if (result != null && result.getCount() > 0) {
            QueryRow row = result.getRow(0);
            document = row.getDocument();
        }
        else {
            document = database.createDocument();
        }

        // Merging in the existing properties keeps _id and _rev, so the save is accepted as an
        // update.
        Map<String, Object> properties = new HashMap<String, Object>();
        if (document.getProperties() != null) {
            properties.putAll(document.getProperties());
        }

        // Stores the class's simple name, "Stats", under the type key.
        properties.put("type", this.getClass().getSimpleName());
        properties.put("aeds_missed_inspection", this.get_aedsMissedInspection());
        properties.put("aeds_failed_inspection", this.get_aedsFailedInspection());
        properties.put("aeds_passed_inspection", this.get_aedsPassedInspection());
        properties.put("electrode_pads_expired", this.get_electrodePadsExpired());
        properties.put("batteries_expired", this.get_batteriesExpired());

        try { document.putProperties(properties); } catch (CouchbaseLiteException e) {return false;}
        return true;
    }
}
