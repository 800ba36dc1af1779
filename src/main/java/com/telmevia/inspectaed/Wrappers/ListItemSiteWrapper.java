/*
 * Holds a site list row's name, address and expand button. Each is located by id the first time
 * its getter runs and is reused afterwards.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmevia.inspectaed.R;

public class ListItemSiteWrapper
{
    private TextView _title;
    private TextView _address;
    private ImageButton _expand;
    private View _view;

    public ListItemSiteWrapper(View view)
    {
        _view = view;
    }

    public TextView get_title()
    {
        if (_title == null)
            _title = (TextView)_view.findViewById(R.id.tvListItemSiteName);

        return _title;
    }

    public TextView get_address()
    {
        if (_address == null)
            _address = (TextView)_view.findViewById(R.id.tvListItemSiteAddress);

        return _address;
    }

    public ImageButton get_expand()
    {
        // The element with this id must be an ImageButton, or the cast throws a
        // ClassCastException.
        if (_expand == null)
            _expand = (ImageButton)_view.findViewById(R.id.tvListItemSiteExpand);

        return _expand;
    }
}
