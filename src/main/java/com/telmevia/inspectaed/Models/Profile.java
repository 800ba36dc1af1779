/*
 * Maps a single user profile between three forms: a JSON object read by fromJson, a Couchbase Lite
 * document read by fromDatabase, and that same document written back by persist. The read path and
 * the write path both locate the record through the first row of the "profileByType" view, so at
 * any time they work on one profile document. The database comes from the Mediator singleton's
 * database interface, which must be ready before either database method runs. Optional contact and
 * address fields are turned into empty strings on load. The role name decides whether a stored
 * profile counts as present and drives the two role checks.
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

public class Profile {
    private String _primaryRoleName;
    private String _firstName;
    private String _lastName;
    private String _emailAddress;
    private String _phoneNumber;
    private String _address1;
    private String _address2;
    private String _city;
    private String _state;
    private String _postalCode;
    /**
     * Boxed, so a document without this key gives null rather than false; fromJson always sets a
     * real value.
     */
    private Boolean _notificationEmailDelivery;

    public String get_primaryRoleName() {
        return _primaryRoleName;
    }

    public void set_primaryRoleName(String primaryRoleName) {
        _primaryRoleName = primaryRoleName;
    }

    public String get_firstName() {
        return _firstName;
    }

    public void set_firstName(String firstName) {
        _firstName = firstName;
    }

    public String get_lastName() {
        return _lastName;
    }

    public void set_lastName(String lastName) {
        _lastName = lastName;
    }

    public String get_emailAddress() {
        return _emailAddress;
    }

    public void set_emailAddress(String emailAddress) {
        _emailAddress = emailAddress;
    }

    public String get_phoneNumber() {
        return _phoneNumber;
    }

    public void set_phoneNumber(String phoneNumber) {
        _phoneNumber = phoneNumber;
    }

    public String get_address1() {
        return _address1;
    }

    public void set_address1(String address1) {
        _address1 = address1;
    }

    public String get_address2() {
        return _address2;
    }

    public void set_address2(String address2) {
        _address2 = address2;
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

    public Boolean get_notificationEmailDelivery() {
        return _notificationEmailDelivery;
    }

    public void set_notificationEmailDelivery(Boolean notificationEmailDelivery) {
        _notificationEmailDelivery = notificationEmailDelivery;
    }

    /**
     * Compares the whole role text case-insensitively with "Site Coordinator", so "site
     * coordinator" matches but a padded or hyphenated value does not; a null role gives false.
     */
    public boolean isSiteCoordinator(){
        if (_primaryRoleName == null) return false;
        return (_primaryRoleName.compareToIgnoreCase("Site Coordinator") == 0);
    }

    /**
     * Uses the same rule as isSiteCoordinator for the text "Inspector"; one role string cannot
     * satisfy both checks.
     */
    public boolean isInspector(){
        if (_primaryRoleName == null) return false;
        return (_primaryRoleName.compareToIgnoreCase("Inspector") == 0);
    }

    /**
     * getString and getBoolean throw JSONException when any of the eleven keys is missing, so a
     * partial payload yields no profile at all. The role and name values are stored without the
     * "null" check applied to the later fields.
     */
    public static Profile fromJson(String jsonString)  throws JSONException {
        String value = "";
        JSONObject json = new JSONObject(jsonString);

        Profile profile = new Profile();
        profile.set_primaryRoleName(json.getString("primary_role_name"));
        profile.set_firstName(json.getString("first_name"));
        profile.set_lastName(json.getString("last_name"));

        // A JSON null read through getString arrives as the text "null"; these seven contact and
        // address fields store "" instead of that word.
        value = json.getString("email_address");
        profile.set_emailAddress(value.equals("null") ? "" : value);

        value = json.getString("phone_number");
        profile.set_phoneNumber(value.equals("null") ? "" : value);

        value = json.getString("address1");
        profile.set_address1(value.equals("null") ? "" : value);

        value = json.getString("address2");
        profile.set_address2(value.equals("null") ? "" : value);

        value = json.getString("city");
        profile.set_city(value.equals("null") ? "" : value);

        value = json.getString("state");
        profile.set_state(value.equals("null") ? "" : value);

        value = json.getString("postal_code");
        profile.set_postalCode(value.equals("null") ? "" : value);

        // This value must convert to a boolean; if it cannot, JSONException is thrown.
        profile.set_notificationEmailDelivery(json.getBoolean("notification_email_delivery"));
        return profile;
    }

    /**
     * Returns null when the view query fails, when the view has no rows, or when the stored role
     * name is null or empty. Otherwise it builds the profile from the document in the first row.
     */
    public static Profile fromDatabase() {
        Database db  = Mediator.getInstance().getDbInterface().getDatabase();
        com.couchbase.lite.View view = db.getView("profileByType");
        Query query = view.createQuery();
        QueryEnumerator result = null;
        try {result = query.run();} catch (CouchbaseLiteException e) {return null;}

        Profile model = null;
        // Only row 0 is read; any further rows are ignored.
        if (result.getCount() > 0) {
            QueryRow row = result.getRow(0);
            Document document = row.getDocument();
            Map<String, Object> properties = document.getProperties();

            model = new Profile();
            // These casts expect string values; a missing key gives null here.
            model.set_primaryRoleName((String)properties.get("primary_role_name"));
            model.set_firstName((String)properties.get("first_name"));
            model.set_lastName((String)properties.get("last_name"));

            // Absent or null optional fields become "", which matches the normalisation in
            // fromJson.
            String value = (String) properties.get("email_address");
            model.set_emailAddress(value == null ? "" : value);

            value = (String) properties.get("phone_number");
            model.set_phoneNumber(value == null ? "" : value);

            value = (String) properties.get("address1");
            model.set_address1(value == null ? "" : value);

            value = (String) properties.get("address2");
            model.set_address2(value == null ? "" : value);

            value = (String) properties.get("city");
            model.set_city(value == null ? "" : value);

            value = (String) properties.get("state");
            model.set_state(value == null ? "" : value);

            value = (String) properties.get("postal_code");
            model.set_postalCode(value == null ? "" : value);

            // Stays null if the key is absent.
            model.set_notificationEmailDelivery((Boolean)properties.get("notification_email_delivery"));

            // A profile without a role is treated as not stored, so callers get null instead of an
            // object whose role checks would both return false.
            if (model.get_primaryRoleName() == null || model.get_primaryRoleName().isEmpty()){
                model = null;
            }
        }
        return model;
    }

    /**
     * Saves this profile into the first "profileByType" document, or into a new document when the
     * view is empty. Returns false if the query or the save fails.
     */
    public Boolean persist() {
        Database database = Mediator.getInstance().getDbInterface().getDatabase();
        Query query = database.getView("profileByType").createQuery();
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

        // Starting from a copy of the existing properties keeps _id, _rev and any keys not set
        // below, so Couchbase Lite accepts the write as a new revision of the same document.
        Map<String, Object> properties = new HashMap<String, Object>();
        if (document.getProperties() != null) {
            properties.putAll(document.getProperties());
        }

        // Stores the class's simple name, "Profile", under the type key.
        properties.put("type", this.getClass().getSimpleName());
        properties.put("primary_role_name", this.get_primaryRoleName());
        properties.put("first_name", this.get_firstName());
        properties.put("last_name", this.get_lastName());
        properties.put("email_address", this.get_emailAddress());
        properties.put("phone_number", this.get_phoneNumber());
        properties.put("address1", this.get_address1());
        properties.put("address2", this.get_address2());
        properties.put("city", this.get_city());
        properties.put("state", this.get_state());
        properties.put("postal_code", this.get_postalCode());
        properties.put("notification_email_delivery", this.get_notificationEmailDelivery());

        // A CouchbaseLiteException from the save, such as a revision conflict, is reported as
        // false.
        try { document.putProperties(properties); } catch (CouchbaseLiteException e) {return false;}
        return true;
    }
}
