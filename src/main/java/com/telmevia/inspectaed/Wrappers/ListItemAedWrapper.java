/*
 * Holds the views of one list row showing an AED entry and hands out each child on demand. The
 * row's root view is passed in once. Each getter looks its child up by id the first time it is
 * called and caches it in a field, so later calls skip the view-tree search. The inspection status
 * control is built from the same root rather than found by id. The getters can be called in any
 * order, since none depends on another.
 */
package com.telmevia.inspectaed.Wrappers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmevia.inspectaed.Controls.ThreeWaySwitch;
import com.telmevia.inspectaed.R;

public class ListItemAedWrapper {
    private TextView _title;
    private TextView _siteName;
    private TextView _serialNumber;
    private TextView _inspectedDate;
    private ThreeWaySwitch _inspectionStatus;
    private ImageButton _next;
    private ImageButton _inspectionFail;
    private ImageButton _inspectionSuccess;
    private ImageView _inspectionHelpImage;
    private TextView _inspectionHelpText;
    private View _view;
    private ImageView _aedImage;
    private ImageView _aedStatusImage;
    private LinearLayout _inspectionLayout;
    private RelativeLayout _inspectionExtendedLayout;

    /**
     * The root must be the inflated row holding these ids. If an id is absent, that getter returns
     * null, and because the field stays null the search simply repeats on the next call.
     */
    public ListItemAedWrapper(View view)
    {
        _view = view;
    }

    public ImageView get_aedImage()
    {
        // The first call runs findViewById on the row and stores the ImageView; a second call
        // finds the field set and returns that same instance.
        if (_aedImage == null)
            _aedImage = (ImageView)_view.findViewById(R.id.ivListItemAed);

        return _aedImage;
    }

    public TextView get_siteName()
    {
        if (_siteName == null)
            _siteName = (TextView)_view.findViewById(R.id.tvListItemAedSiteName);

        return _siteName;
    }

    public TextView get_title()
    {
        if (_title == null)
            _title = (TextView)_view.findViewById(R.id.tvListItemAedTitle);

        return _title;
    }

    public TextView get_serialNumber()
    {
        if (_serialNumber == null)
            _serialNumber = (TextView)_view.findViewById(R.id.tvListItemAedSerNum);

        return _serialNumber;
    }

    public TextView get_inspectedDate()
    {
        if (_inspectedDate == null)
            _inspectedDate = (TextView)_view.findViewById(R.id.tvListItemAedInspectDate);

        return _inspectedDate;
    }

    public ImageButton get_next()
    {
        if (_next == null)
            _next = _view.findViewById(R.id.ivListItemAedInspect);

        return _next;
    }

    public LinearLayout get_inspectionLayout()
    {
        if (_inspectionLayout == null)
            _inspectionLayout = _view.findViewById(R.id.llInspection);

        return _inspectionLayout;
    }

    public ImageView get_inspectionHelpImage()
    {
        if (_inspectionHelpImage == null)
            _inspectionHelpImage = _view.findViewById(R.id.ivInspectionHelp);

        return _inspectionHelpImage;
    }

    public TextView get_inspectionHelpText()
    {
        if (_inspectionHelpText == null)
            _inspectionHelpText = _view.findViewById(R.id.tvInspectionHelp);

        return _inspectionHelpText;
    }

    public RelativeLayout get_inspectionExtendedLayout()
    {
        // The layout element with this id must be a RelativeLayout, or the implicit cast on
        // assignment throws a ClassCastException.
        if (_inspectionExtendedLayout == null)
            _inspectionExtendedLayout = _view.findViewById(R.id.llInspectionExtended);

        return _inspectionExtendedLayout;
    }

    public ImageButton get_inspectionFail()
    {
        if (_inspectionFail == null)
            _inspectionFail = _view.findViewById(R.id.ibInspectionFail);

        return _inspectionFail;
    }

    public ImageButton get_inspectionSuccess()
    {
        if (_inspectionSuccess == null)
            _inspectionSuccess = _view.findViewById(R.id.ibInspectionSuccess);

        return _inspectionSuccess;
    }

    public ThreeWaySwitch get_inspectionStatus()
    {
        if (_inspectionStatus == null)
        {
            // Unlike the other getters, this builds a new ThreeWaySwitch over the whole row on
            // first use, then caches that single instance.
            _inspectionStatus = new ThreeWaySwitch(_view);
        }

        return _inspectionStatus;
    }

    public ImageView get_aedStatusImage()
    {
        if (_aedStatusImage == null)
            _aedStatusImage = _view.findViewById(R.id.ivListItemAedStatus);

        return _aedStatusImage;
    }
}
