/*
 * Exposes the placeholder text and the button of a profile change-password row. Each is found by
 * id on the first request and cached.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmevia.inspectaed.R;

public class ListItemProfileChangePasswordWrapper {
    private TextView _text;
    private ImageButton _edit;
    private View _view;


    public ListItemProfileChangePasswordWrapper(View view) {
        _view = view;
    }

    public TextView get_text() {
        if (_text == null)
            _text = (TextView) _view.findViewById(R.id.tvProfilePlaceHolderText);

        return _text;
    }

    /**
     * Returns the button cached in _edit; the getter and the field have different names but refer
     * to the same view.
     */
    public ImageButton get_NextButton() {
        if (_edit == null)
            _edit = (ImageButton) _view.findViewById(R.id.btnProfileChangePassword);

        return _edit;
    }
}
