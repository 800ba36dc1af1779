/*
 * Keeps the session token in the app's default shared preferences and mirrors it into the
 * Mediator's session. hasSession loads a stored token into that session and reports whether one
 * existed. clearSession removes the token from storage and from the session.
 */
package com.telmevia.inspectaed.Wrappers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telmevia.inspectaed.Mediator;

public class PersistedSession {
    private SharedPreferences _sharedPreferences;

    public PersistedSession(Context context)
    {
        _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Boolean hasSession()
    {
        Boolean result = false;
        String token = _sharedPreferences.getString("session_token", null);

        if (token != null)
        {
            Mediator.getInstance().getSession().set_token(token);
            result = true;
        }

        return result;
    }

    public void clearSession()
    {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        // Storing null removes the key, so a later hasSession finds no token and returns false.
        editor.putString("session_token", null);
        editor.commit();

        Mediator.getInstance().getSession().set_token(null);
    }
}
