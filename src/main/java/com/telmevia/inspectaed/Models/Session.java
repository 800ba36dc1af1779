/*
 * Holds login credentials and an access token with its expiry time. The token survives app
 * restarts in the default SharedPreferences under the key "access_token". fromJson builds a
 * session from a token response and persistSession saves this instance's token. initSession copies
 * the saved token into the Mediator's shared session, not into this object, and clearSession
 * removes the saved token. Only the token is saved; the expiry time exists only in memory.
 */
package com.telmevia.inspectaed.Models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telmevia.inspectaed.Mediator;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    public void persistSession(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("access_token", this.get_token());
        // commit writes the change synchronously before returning.
        editor.commit();
    }

    /**
     * Updates the Mediator's session, not this instance. If no token was saved, the token becomes
     * null, unlike the "" a new Session starts with.
     */
    public void initSession(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String token = preferences.getString("access_token", null);
        Mediator.getInstance().getSession().set_token(token);
    }

    public void clearSession(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The editor treats a null value for a key as removal of that key.
        editor.putString("access_token", null);
        editor.commit();
    }

    private String _username = "user@mail.example";
    private String _password = "PASSWORD_PLACEHOLDER";
    private String _token = "";
    private Date _expiration;

    public String get_username() {
        return _username;
    }

    public void set_username(String username) {
        _username = username;
    }

    public String get_password() {
        return _password;
    }

    public void set_password(String password) {
        _password = password;
    }

    public String get_token() {
        return _token;
    }

    public void set_token(String token) {
        this._token = token;
    }

    public Date get_expiration() {
        return _expiration;
    }

    public void set_expiration(Date expiration) {
        _expiration = expiration;
    }

    public static Session fromJson(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        Session session = new Session();
        session.set_token(json.getString("access_token"));

        Calendar now = Calendar.getInstance();
        // The expiry is the current time plus expires_in seconds. For example, expires_in 3600
        // gives a time one hour after this call, measured by the device clock.
        now.add(Calendar.SECOND, json.getInt("expires_in"));
        session.set_expiration(now.getTime());
        return session;
    }
}
