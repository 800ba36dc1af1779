/*
 * Holds one defibrillator record and moves it between three forms: a JSON array from a server
 * response, rows of the local Couchbase Lite database found through named views, and a document
 * written back by persist. fromJson and fromDatabase each build a list of new objects field by
 * field. They use the same snake_case keys that persist writes, so a record saved by persist can
 * be read back by fromDatabase. Each database method fetches the database from the shared Mediator
 * instance on every call. The inspection status is never written or read by these methods; it
 * starts as Unknown and changes only in memory.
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

public class Aed {
    private String _id;
    private String _siteId;
    private String _locationName;
    private String _serialNumber;
    private Date _lastInspectionDate;
    private String _complianceStatus;
    private String _photoPath;
    private String _checkPassPhotoUrl;
    private String _checkFailPhotoUrl;
    /**
     * Objects built by fromJson or fromDatabase keep this Unknown default, because neither method
     * sets the status.
     */
    private InspectionStatus _inspectionStatus = InspectionStatus.Unknown;

    public Aed(){
    }

    public Aed(String id, String siteId, String locationName, String serialNumber, Date lastInspectionDate, String complianceStatus, String photoPath, String checkPassPhotoUrl, String checkFailPhotoUrl, InspectionStatus inspectionStatus) {
        _id = id;
        _siteId = siteId;
        _locationName = locationName;
        _serialNumber = serialNumber;
        _lastInspectionDate = lastInspectionDate;
        _complianceStatus = complianceStatus;
        _photoPath = photoPath;
        _checkPassPhotoUrl = checkPassPhotoUrl;
        _checkFailPhotoUrl = checkFailPhotoUrl;
        _inspectionStatus = inspectionStatus;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String id) {
        this._id = id;
    }

    public String get_siteId() {
        return _siteId;
    }

    public void set_siteId(String siteId) {
        _siteId = siteId;
    }

    public String get_locationName() {
        return _locationName;
    }

    public void set_locationName(String new_locationName) {
        _locationName = new_locationName;
    }

    public String get_serialNumber() {
        return _serialNumber;
    }

    public void set_serialNumber(String new_serialNumber) {
        _serialNumber = new_serialNumber;
    }

    public Date get_lastInspectionDate() {
        return _lastInspectionDate;
    }

    public void set_lastInspectionDate(Date new_lastInspectionDate) {
        _lastInspectionDate = new_lastInspectionDate;
    }

    public String get_complianceStatus() {
        return _complianceStatus;
    }

    public void set_complianceStatus(String new_complianceStatus) {
        _complianceStatus = new_complianceStatus;
    }

    public String get_photoPath() {
        return _photoPath;
    }

    public void set_photoPath(String new_photoPath) {
        _photoPath = new_photoPath;
    }

    public String get_checkPassPhotoUrl() {
        return _checkPassPhotoUrl;
    }

    public void set_checkPassPhotoUrl(String new_checkPassPhotoUrl) {
        _checkPassPhotoUrl = new_checkPassPhotoUrl;
    }

    public String get_checkFailPhotoUrl() {
        return _checkFailPhotoUrl;
    }

    public void set_checkFailPhotoUrl(String new_checkFailPhotoUrl) {
        _checkFailPhotoUrl = new_checkFailPhotoUrl;
    }

    public InspectionStatus get_inspectionStatus(){
        return _inspectionStatus;
    }

    public void set_inspectionStatus(InspectionStatus status){
        _inspectionStatus = status;
    }

    /**
     * A null status counts as not compliant. The comparison ignores case, so "compliant" and
     * "COMPLIANT" both return true, while any other text, such as "Non-Compliant", returns false.
     */
    public boolean isCompliant(){
        if(_complianceStatus == null)
            return false;

        return (_complianceStatus.compareToIgnoreCase("Compliant") == 0);
    }

    /**
     * Every key except location_name is required: getString throws JSONException when a key is
     * absent. A date that fails to parse throws ParseException. Either exception aborts the whole
     * call, so no partial list is returned.
     */
    public static List<Aed> fromJson(String jsonArrayAsString) throws JSONException, ParseException {

        JSONArray jArray = new JSONArray(jsonArrayAsString);
        List<Aed> aeds = new ArrayList<Aed>();

        for (int i=0; i < jArray.length(); i++)
        {
            JSONObject oneObject = jArray.getJSONObject(i);

            Aed anAed = new Aed();

            anAed.set_id(oneObject.getString("id"));
            anAed.set_siteId(oneObject.getString("site_id"));

            // isNull is true for a missing key or a JSON null. The extra check also skips the
            // literal text "null". In all three cases the location name stays null.
            if (!oneObject.isNull("location_name") && !"null".equals(oneObject.getString("location_name"))) {
                anAed.set_locationName(oneObject.getString("location_name"));
            }

            anAed.set_serialNumber(oneObject.getString("serial_number"));

            // Unlike fromDatabase, a bad date here is not caught, so one malformed record fails
            // the entire array.
            anAed.set_lastInspectionDate( DateTimeHelpers.toDateTime(oneObject.getString("last_inspection_date")));

            anAed.set_complianceStatus(oneObject.getString("compliance_status"));

            anAed.set_photoPath(oneObject.getString("photo_path"));

            anAed.set_checkPassPhotoUrl(oneObject.getString("check_pass_photo_url"));

            anAed.set_checkFailPhotoUrl(oneObject.getString("check_fail_photo_url"));

            aeds.add(anAed);
        }
        return aeds;
    }

    /**
     * keyName picks the view. "filter" and "site_id" set the start and end key to keyValue, so
     * only rows whose key equals it exactly come back. A null keyName reads every row of aedByType
     * with no range.
     */
    public static List<Aed> fromDatabase(String keyName, String keyValue) {

        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.Query query;

        if("filter".equals(keyName)){
            query = database.getView("aedByFilter").createQuery();
            query.setStartKey(keyValue);
            query.setEndKey(keyValue);
        }
        else if ("site_id".equals(keyName)) {
            query = database.getView("aedBySiteId").createQuery();
            query.setStartKey(keyValue);
            query.setEndKey(keyValue);
        }
        else if (keyName == null) {
            query = database.getView("aedByType").createQuery();
        }
        else {
            query = null;
        }

        List<Aed> aeds = new ArrayList<Aed>();

        QueryEnumerator rows = null;
        try {
            // A failed query yields an empty list rather than an exception, so callers cannot tell
            // an error from no matches.
            rows = query.run();
        } catch (CouchbaseLiteException e) {
            return aeds;
        }

        for (Iterator<QueryRow> it = rows; it.hasNext(); ) {
            QueryRow row = it.next();
            Document document = row.getDocument();
            Aed anAed = new Aed();

            Map<String, Object> objectList = document.getProperties();
            anAed.set_id((String)objectList.get("id"));
            anAed.set_siteId((String)objectList.get("site_id"));
            // Applies the same rule as fromJson: a missing value or the stored text "null" leaves
            // the location name null.
            if(objectList.get("location_name") != null && !"null".equals(objectList.get("location_name"))) {
                anAed.set_locationName((String)objectList.get("location_name"));
            }
            anAed.set_serialNumber((String)objectList.get("serial_number"));

            // A date that fails to parse is only logged, and the AED is still added with a null
            // date.
            try {
                anAed.set_lastInspectionDate(DateTimeHelpers.toDateTime((String)objectList.get("last_inspection_date")));
            } catch (ParseException e) {
                Log.d("parse exception", "last_inspection_date");
            }

            anAed.set_complianceStatus((String)objectList.get("compliance_status"));
            anAed.set_photoPath((String)objectList.get("photo_path"));
            anAed.set_checkPassPhotoUrl((String)objectList.get("check_pass_photo_url"));
            anAed.set_checkFailPhotoUrl((String)objectList.get("check_fail_photo_url"));
            aeds.add(anAed);
        }
        return aeds;
    }

    /**
     * Works as an upsert keyed on this AED's id. It returns false if the lookup query or the save
     * throws, and true otherwise.
     */
    public Boolean persist(String filterName) {

        // find existing AED to update
        //----------------------------
        Database database  = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.Query query = database.getView("aedById").createQuery();
        // Runs only the map step, so each row stands for a single document and getRow(0) can
        // return that document even if the view defines a reduce.
        query.setMapOnly(true);
        query.setStartKey(get_id());
        query.setEndKey(get_id());

        QueryEnumerator queryRows = null;
        try {
            queryRows = query.run();
        } catch (CouchbaseLiteException e) {
            return false;
        }

        Document document;
        // When several documents share the id, only the first row's document is updated.
        if(queryRows.getCount() > 0){
            com.couchbase.lite.QueryRow row = queryRows.getRow(0);
            document = row.getDocument();
        }else{
            // if none, add a new AED.
            document = database.createDocument();
        }

        // Copying the stored properties first keeps keys this class does not set, including the
        // revision id. putProperties needs that revision id to update the current revision instead
        // of reporting a conflict.
        Map<String, Object> attributes = new HashMap<String, Object>();
        if(document.getProperties() != null){
            attributes.putAll(document.getProperties());
        }

        // Stores the class's simple name, "Aed", as the type.
        attributes.put("type", getClass().getSimpleName());

        // A null filterName keeps whatever filter value was copied from the existing document, so
        // the record stays under its earlier filter.
        if( filterName != null ) {
            attributes.put("filter", filterName);
        }

        attributes.put("id", this.get_id());
        attributes.put("site_id", this.get_siteId());
        attributes.put("location_name", this.get_locationName());
        attributes.put("serial_number", this.get_serialNumber());
        // The Z in the pattern writes the zone as a numeric offset, for example -0500.
        attributes.put("last_inspection_date", DateTimeHelpers.toString(this.get_lastInspectionDate(), "yyyy-MM-dd'T'HH:mm:ssZ"));
        attributes.put("compliance_status", this.get_complianceStatus());
        attributes.put("photo_path", this.get_photoPath());
        attributes.put("check_pass_photo_url", this.get_checkPassPhotoUrl());
        attributes.put("check_fail_photo_url", this.get_checkFailPhotoUrl());

        try {
            // On failure the document keeps its previous revision and the method returns false.
            document.putProperties(attributes);
        } catch (CouchbaseLiteException e) {
            return false;
        }

        return true;
    }
}
