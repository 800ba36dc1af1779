/*
 * Shows the AEDs that match the dashboard filter stored in the Mediator. The constructor clears
 * the selected device, then starts two requests: one for AEDs under the current filter and one for
 * sites. A success, and the failure paths that may use cached data, call loadData, which builds a
 * new adapter from the Mediator's AED list, so the list can be set up more than once. AedAdapter
 * matches each AED to a site in _sites by id and fills a ListItemAedWrapper. Tapping a row stores
 * that AED as the current dashboard device and opens the item screen; the header back button
 * returns to the dashboard home.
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

import java.util.ArrayList;

public class DashboardListController extends ControllerBase {
    /**
     * Replaced on each loadData call with the Mediator's list for the current filter; the adapter
     * indexes into it by position.
     */
    private ArrayList<Aed> _aeds;
    /**
     * Assigned once at the end of the constructor from whatever the Mediator holds then; loadData
     * re-reads the AEDs but not this list.
     */
    private ArrayList<Site> _sites = null;
    private final ListView _listView;

    public DashboardListController(View view)  {
        super(view);

        // clear current aed device
        Mediator.getInstance().set_currentDashboardDevice(null);

        // load list
        _listView = (ListView) _view.findViewById(R.id.lvListContainer);

        // retrieve aeds
        Mediator.getInstance().retrieveAeds(RequestTaskType.Processing, Mediator.getInstance().get_currentFilter(), new OnResultListener() {
            @Override
            public void onResult(boolean result, boolean unauthorized, String detail) {
                if (result) {
                    loadData();
                }
                else {
                    if (unauthorized) {
                        onUnauthorized();
                    }
                    else {
                        // This failure path calls loadData without first checking for cached AEDs,
                        // unlike the sites callback below.
                        onError(R.string.error_loading_aeds);

                        // load data (in case you have cached data)
                        loadData();
                    }
                }
            }
        });

        // Second request, started after the AED one; each callback that reaches loadData builds a
        // fresh adapter from the current Mediator data.
        Mediator.getInstance().retrieveSites(RequestTaskType.Processing, new OnResultListener() {
            @Override
            public void onResult(boolean result, boolean unauthorized, String detail) {
                if (result) {
                    loadData();
                }
                else {
                    if (unauthorized) {
                        onUnauthorized();
                    }
                    else {
                        onError(R.string.error_loading_sites);

                        // load data (in case you have cached data)
                        if (Mediator.getInstance().get_sites() != null)
                            loadData();
                    }
                }
            }
        });

        // sites
        _sites = Mediator.getInstance().get_sites();
    }

    /**
     * Reads the AEDs with the same filter used for the request, so the list shows the cached
     * subset for that filter.
     */
    private void loadData() {
        // aeds
        _aeds = Mediator.getInstance().get_aeds(Mediator.getInstance().get_currentFilter());

        // set adapter
        _listView.setAdapter(new AedAdapter());

        // set the AED list items so we can consume the events
        _listView.setItemsCanFocus(false);
    }

    @Override
    public String headerTitle() {
        // Stays empty when the filter matches none of the cases below, as with
        // DashboardFilter.None, giving a blank title.
        String result = "";

        switch (Mediator.getInstance().get_currentFilter()) {
            case AedsFailedInspection:
                result = _view.getContext().getString(R.string.dashboard_aed_failed_inspection);
                break;
            case AedsMissedInspection:
                result = _view.getContext().getString(R.string.dashboard_aed_missed_inspection);
                break;
            case AedsPassingInspection:
                result = _view.getContext().getString(R.string.dashboard_aed_passing_inspection);
                break;
            case AedsWithExpiredBatteries:
                result = _view.getContext().getString(R.string.dashboard_batteries_expired);
                break;
            case AedsWithExpiredElectrodePads:
                result = _view.getContext().getString(R.string.dashboard_electrode_pads_expired);
                break;
        }

        return result;
    }

    @Override
    public void onHeaderBack() {
        // Back goes to the dashboard home, with a left transition to mark the return.
        onNavigate(Screens.DashboardHome, TransitionDirection.Left);
    }

    @Override
    public boolean canDisplayHeader() {
        return true;
    }

    @Override
    public boolean canDisplayHeaderBack() {
        return true;
    }

    private class AedAdapter extends BaseAdapter {
        private LayoutInflater _inflater;

        AedAdapter() {
            _inflater = (LayoutInflater) _view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The adapter is created only in loadData, after _aeds has been assigned.
            return _aeds.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the serial number rather than the Aed object.
            return _aeds.get(position).get_serialNumber();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A new row is inflated only when there is none to recycle; the wrapper is kept in the
            // tag so later binds skip the view lookups.
            if (v == null) {
                v = _inflater.inflate(R.layout.list_item_aed, null);
                v.setTag(new ListItemAedWrapper(v));
            }

            // aed at this position
            final Aed aed = _aeds.get(position);

            // site
            Site site = new Site();

            // Linear scan by site id for each row. If several sites share an id the last one wins;
            // if none matches, the blank Site created above is kept.
            for(Site siteItem : _sites) {
                if (siteItem.get_id().equals(aed.get_siteId())) {
                    site = siteItem;
                }
            }

            // set wrapper items
            ListItemAedWrapper wrapper = (ListItemAedWrapper) v.getTag();
            // A null location name shows the literal fallback; other names are trimmed of
            // surrounding whitespace.
            wrapper.get_title().setText(aed.get_locationName() != null ? aed.get_locationName().trim() : "Unknown Location");
            wrapper.get_siteName().setText(site.get_name());
            wrapper.get_serialNumber().setText(aed.get_serialNumber());
            // The date pattern comes from a string resource, so it can differ between locales.
            wrapper.get_inspectedDate().setText(DateTimeHelpers.toString(aed.get_lastInspectionDate(), _view.getContext().getString(R.string.format_date)));
            // The compliance check alone chooses between the pass and fail icons.
            wrapper.get_aedStatusImage().setImageResource(aed.isCompliant() ? R.mipmap.aed_pass : R.mipmap.aed_fail);

            // Set on every bind with the AED captured for this position, so a recycled row opens
            // its current device.
            wrapper.get_next().setOnClickListener(new View.OnClickListener() {
                // The AED is stored before navigating so the item screen can read it; this
                // controller's constructor resets it to null.
                @Override
                public void onClick(View v) {
                    // set aed
                    Mediator.getInstance().set_currentDashboardDevice(aed);

                    // go to next screen
                    onNavigate(Screens.DashboardItem);
                }
            });

            // get image
            setupImage(aed.get_photoPath(), wrapper.get_aedImage());

            return v;
        }
    }
}
