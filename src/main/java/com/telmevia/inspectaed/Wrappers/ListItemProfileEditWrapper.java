/*
 * Gives cached access to a profile field row's title, editable input and edit label. Each getter
 * finds its view by id on the first call and keeps it.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.inspectaed.R;

public class ListItemProfileEditWrapper {
    private TextView _title;
    private EditText _field;
    private TextView _edit;
    private View _view;


    public ListItemProfileEditWrapper(View view) { _view = view; }

    public TextView get_title()
    {
        if (_title == null)
            _title = (TextView)_view.findViewById(R.id.tvProfileFieldTitle);

        return _title;
    }

    public EditText get_field()
    {
        if (_field == null)
            _field = (EditText)_view.findViewById(R.id.etProfileField);

        return _field;
    }

    /**
     * The edit control is cast to TextView, so the layout element with this id must be a TextView
     * or a subclass of it.
     */
    public TextView get_edit()
    {
        if (_edit == null)
            _edit = (TextView)_view.findViewById(R.id.tvProfileFieldEdit);

        return _edit;
    }
}
