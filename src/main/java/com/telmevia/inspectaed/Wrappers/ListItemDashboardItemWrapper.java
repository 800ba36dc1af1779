/*
 * Pairs one dashboard row's views with the DashboardFilter that row stands for. Each view getter
 * finds its child by id on the first call and caches it for later calls.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmevia.inspectaed.Models.DashboardFilter;
import com.telmevia.inspectaed.R;

public class ListItemDashboardItemWrapper {
    private DashboardFilter _dashboardFilter;
    private TextView _count;
    private TextView _text;
    private ImageButton _next;
    private View _view;

    public ListItemDashboardItemWrapper(View view, DashboardFilter dashboardFilter)
    {
        _view = view;
        _dashboardFilter = dashboardFilter;
    }

    public TextView get_count()
    {
        if (_count == null)
            _count = (TextView)_view.findViewById(R.id.tvDashBoardItemCount);

        return _count;
    }

    public TextView get_text()
    {
        if (_text == null)
            _text = (TextView)_view.findViewById(R.id.tvDashBoardItemText);

        return _text;
    }

    public ImageButton get_next()
    {
        if (_next == null)
            _next = (ImageButton)_view.findViewById(R.id.tvDashBoardItemNext);

        return _next;
    }

    /**
     * Returns the filter given to the constructor, unchanged, and does no lookup.
     */
    public DashboardFilter get_filter() { return _dashboardFilter; }
}
