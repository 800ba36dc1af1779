/*
 * Shows the AEDs of one site: a header row describing the selected site, followed by one row per
 * AED. The site comes from the Mediator's current site, with an empty Site used when none is set.
 * The constructor clears the current AED and requests the site's AEDs. Tapping an AED row's next
 * control stores that AED as current and opens the SiteItem screen. The header back button returns
 * to the Sites list with a leftward transition.
 */
package com.telmevia.inspectaed.Controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.Aed;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.Site;
import com.telmevia.inspectaed.Models.TransitionDirection;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Utilities.DateTimeHelpers;
import com.telmevia.inspectaed.Wrappers.ListItemAedWrapper;
import com.telmevia.inspectaed.Wrappers.ListItemSiteWrapper;

import java.util.ArrayList;

public class SiteListController extends ControllerBase {

    private final ListView _listView;
    private ArrayList<Aed> _aeds;
    private Site _selectedSite;

    public SiteListController(View view) {

        super(view);

        // Cleared so that no AED chosen earlier stays selected while this list is shown.
        Mediator.getInstance().set_currentSiteAed(null);

        _selectedSite = Mediator.getInstance().get_currentSite();

        // An empty Site stands in so that the header row always has an object to read its name and
        // address from.
        if(_selectedSite == null) {
            _selectedSite = new Site();
        }

        _listView = (ListView) _view.findViewById(R.id.lvListContainer);

        // On a plain failure, the error is shown. The list is still built when the Mediator's site
        // list is non-null, and loadData then reads get_aedsBySelectedSite.
        Mediator.getInstance().retrieveSiteAeds(RequestTaskType.Processing, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean unauthorized, String error) {
                if (success) {
                    loadData();
                } else if (unauthorized) {
                    onUnauthorized();
                } else {
                    onError(R.string.error_loading_aeds);
                    if (Mediator.getInstance().get_sites() != null) {
                        loadData();
                    }
                }
            }
        });
    }

    @Override
    public boolean canDisplayHeader() {
        return true;
    }

    @Override
    public boolean canDisplayHeaderBack() {
        return true;
    }

    @Override
    public void onHeaderBack() {
        onNavigate(Screens.Sites, TransitionDirection.Left);
    }

    @Override
    public String headerTitle() {
        return _view.getContext().getString(R.string.bar_site);
    }

    /**
     * Captures the Mediator's AED list for the selected site and attaches a new adapter.
     */
    private void loadData() {

        _aeds = Mediator.getInstance().get_aedsBySelectedSite();
        _listView.setAdapter(new SiteListAdapter());
        _listView.setItemsCanFocus(false);
    }

    /**
     * Position 0 is the site header; positions 1..n map to _aeds index position-1. For example,
     * with 3 AEDs getCount is 4, and position 2 shows _aeds.get(1).
     */
    private class SiteListAdapter extends BaseAdapter {

        private final int HEADER_TYPE = 0;
        private final int AED_TYPE = 1;

        private LayoutInflater _inflater;
        SiteListAdapter(){
            _inflater = (LayoutInflater) _view.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public int getViewTypeCount() {
            // This count must match the distinct values from getItemViewType, so that ListView
            // only hands back a recycled convertView of the same type.
            return 2;
        }

        @Override
        public int getCount() {
            // The extra 1 is the header row, so an empty AED list still shows the site header
            // alone.
            return _aeds.size() + 1;
        }

        @Override
        public String getItem(int position) {

            // The header row's item is the site id; every other row's item is that AED's serial
            // number.
            if(position == 0) {
                return _selectedSite.get_id();
            } else {
                return _aeds.get(position - 1).get_serialNumber();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER_TYPE : AED_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            int itemType = getItemViewType(position);

            // Because recycling is kept per view type, a header convertView always carries a
            // ListItemSiteWrapper tag and an AED convertView a ListItemAedWrapper tag.
            if(itemType == HEADER_TYPE) {
                if (convertView == null) {
                    convertView = _inflater.inflate(R.layout.list_item_site, null);
                    convertView.setTag(new ListItemSiteWrapper(convertView));
                }

                final ListItemSiteWrapper itemHolder = (ListItemSiteWrapper) convertView.getTag();

                itemHolder.get_title().setText(_selectedSite.get_name());
                itemHolder.get_address().setText(_selectedSite.get_address1());
                // The header shows the site itself, so its expand control is hidden. INVISIBLE
                // keeps its space in the layout.
                itemHolder.get_expand().setVisibility(View.INVISIBLE);

            } else {
                if (convertView == null) {
                    convertView = _inflater.inflate(R.layout.list_item_aed_no_site, null);
                    convertView.setTag(new ListItemAedWrapper(convertView));
                }

                final ListItemAedWrapper itemHolder = (ListItemAedWrapper) convertView.getTag();

                final Aed aed = _aeds.get(position - 1);

                String aedLocationName = aed.get_locationName();
                // A null location name shows "Unknown Location"; otherwise surrounding whitespace
                // is trimmed.
                itemHolder.get_title().setText(aedLocationName != null ? aedLocationName.trim() : "Unknown Location");
                itemHolder.get_serialNumber().setText(aed.get_serialNumber());
                // The last inspection date is formatted with the format_date pattern string
                // through DateTimeHelpers.
                itemHolder.get_inspectedDate().setText(DateTimeHelpers.toString(aed.get_lastInspectionDate(), _view.getContext().getString(R.string.format_date)));
                // The pass or fail icon is chosen only by isCompliant.
                itemHolder.get_aedStatusImage().setImageResource(aed.isCompliant() ? R.mipmap.aed_pass : R.mipmap.aed_fail);

                setupImage(aed.get_photoPath(), itemHolder.get_aedImage());

                // The listener is set on every bind so that a recycled row selects the AED at its
                // current position.
                itemHolder.get_next().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Mediator.getInstance().set_currentSiteAed(aed);
                        onNavigate(Screens.SiteItem);
                    }
                });

            }

            return convertView;
        }
    }
}
