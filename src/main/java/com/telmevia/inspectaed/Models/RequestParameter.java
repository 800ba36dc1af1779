/*
 * Holds one key/value pair of strings, set through the two-argument constructor or through the
 * setters after the empty constructor.
 */
package com.telmevia.inspectaed.Models;

public class RequestParameter {
    private String _key;
    private String _value;

    public RequestParameter() {}

    public RequestParameter(String key, String value) {
        _key = key;
        _value = value;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String value) {
        this._value = value;
    }

    public String get_key() {
        return _key;
    }

    public void set_key(String key) {
        this._key = key;
    }
}
