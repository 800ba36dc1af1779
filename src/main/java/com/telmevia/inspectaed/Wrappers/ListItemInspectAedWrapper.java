/*
 * Wraps a row holding an inspect control typed as a TextView, which is looked up by id on the
 * first call and then cached.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.TextView;

import com.telmevia.inspectaed.R;

public class ListItemInspectAedWrapper {
    private TextView _inspect;
    private View _view;

    public ListItemInspectAedWrapper(View view)
    {
        _view = view;
    }

    public TextView get_inspect()
    {
        if (_inspect == null)
            _inspect = (TextView)_view.findViewById(R.id.btnListItemInspectAed);

        return _inspect;
    }
}
