/*
 * Holds one dashboard list row: which field it is, a count, a text and the filter the row applies.
 * Values are set only through the constructors and read through getters.
 */
package com.telmevia.inspectaed.Containers;

import com.telmevia.inspectaed.Models.DashboardFilter;

public class DashboardContainer implements IListContainer {

    private DashboardField _field;
    private int _count;
    private String _text;
    /**
     * A row built with only a field has count 0, text null and filter None.
     */
    private DashboardFilter _dashboardFilter = DashboardFilter.None;

    public DashboardContainer(DashboardField field)
    {
        _field = field;
    }

    public DashboardContainer(DashboardField field, int count, String text, DashboardFilter filter)
    {
        _field = field;
        _count = count;
        _text = text;
        _dashboardFilter = filter;
    }

    public DashboardField get_field() {
        return _field;
    }

    public int get_count() {
        return _count;
    }

    public String get_text() {
        return _text;
    }

    public DashboardFilter get_filter() { return _dashboardFilter; }
}
