/*
 * Wraps a row containing a single submit button, found by id on the first get_submit call and
 * cached for later calls.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.Button;

import com.telmevia.inspectaed.R;

public class ListItemSubmitWrapper {
    private Button _submit;
    private View _view;

    public ListItemSubmitWrapper(View view)
    {
        _view = view;
    }

    public Button get_submit()
    {
        if (_submit == null)
            _submit = (Button)_view.findViewById(R.id.btListItemSubmit);

        return _submit;
    }
}
