/*
 * Holds one profile edit row: a fixed key and label, with a value that set_value can replace after
 * construction.
 */
package com.telmevia.inspectaed.Containers;

public class ProfileEditListContainer implements IListContainer {

    /**
     * The key tells which account field the row edits, apart from its display label.
     */
    private ProfileAccountField _key;
    private String _label;
    private String _value;

    public ProfileEditListContainer(ProfileAccountField key, String label, String value)
    {
        _key = key;
        _label = label;
        _value = value;
    }

    public String get_label() {
        return _label;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String value) { _value = value;}

    public ProfileAccountField get_key() {
        return _key;
    }
}
