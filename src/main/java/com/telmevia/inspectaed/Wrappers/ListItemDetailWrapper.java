/*
 * Gives lazy, cached access to the title and expiry text views of a detail list row. Each view is
 * found by id on the first request and reused afterwards.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.TextView;

import com.telmevia.inspectaed.R;

public class ListItemDetailWrapper {

    private View _view;
    private TextView _title;
    private TextView _expires;

    public ListItemDetailWrapper(View view){ _view = view; }

    public TextView get_title()
    {
        if (_title == null)
            _title = (TextView)_view.findViewById(R.id.tvListItemDetailTitle);

        return _title;
    }

    public TextView get_expires()
    {
        if (_expires == null)
            _expires = (TextView)_view.findViewById(R.id.tvListItemDetailExpires);

        return _expires;
    }
}
