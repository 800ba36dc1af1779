/*
 * Builds the dashboard home list from AED stats held by the Mediator. The constructor resets the
 * shared filter and requests stats. On success, or on a non-authorization failure with cached
 * stats, it calls loadData, which fills _containers with the inspect entry and five count rows and
 * attaches DashboardAdapter. The adapter draws the rows with two layouts chosen by DashboardField.
 * Tapping a count row stores that row's DashboardFilter in the Mediator before opening the device
 * list, which reads that filter back; tapping the inspect row opens the inspection screen.
 */
package com.telmevia.inspectaed.Controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Containers.DashboardContainer;
import com.telmevia.inspectaed.Containers.DashboardField;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.DashboardFilter;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.Stats;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Wrappers.ListItemDashboardItemWrapper;
import com.telmevia.inspectaed.Wrappers.ListItemInspectAedWrapper;

import java.util.ArrayList;

public class DashboardController extends ControllerBase {
    /**
     * Rows in display order, read by position in the adapter; after loadData, index 0 holds the
     * InspectAed entry and indexes 1 to 5 the count rows.
     */
    private ArrayList<DashboardContainer> _containers = new ArrayList<>();
    private final ListView _listView;

    public DashboardController(View view) {
        super(view);

        // clear aed filter
        Mediator.getInstance().set_currentFilter(DashboardFilter.None);

        // load list
        _listView = (ListView) _view.findViewById(R.id.lvListContainer);

        // retrieve stats
        Mediator.getInstance().retrieveStats(RequestTaskType.Processing, new OnResultListener() {
            // Called when the stats request ends; only the branches that reach loadData give the
            // list an adapter, so on any other outcome the list stays empty.
            @Override
            public void onResult(boolean result, boolean unauthorized, String detail) {
                if (result) {
                    loadData();
                }
                else {
                    if (unauthorized) {
                        // An unauthorized reply skips both the error message and any use of cached
                        // stats.
                        onUnauthorized();
                    }
                    else {
                        // Any other failure still shows the list if an earlier request left stats
                        // in the Mediator; with no cached stats, nothing is loaded after the
                        // error.
                        onError(R.string.error_loading_stats);

                        // load data (in case you have cached data)
                        if (Mediator.getInstance().get_stats() != null)
                            loadData();
                    }
                }
            }
        });
    }

    /**
     * Appends six containers and attaches a new adapter. Each count falls back to 0 when the
     * Mediator holds no stats; for example, missed inspections of 3 shows "3", and null stats show
     * "0".
     */
    private void loadData() {
        // the inspect AED entry comes first
        _containers.add(new DashboardContainer(DashboardField.InspectAed));

        // stats might be null, use defaults
        Stats stats = Mediator.getInstance().get_stats();

        // add new items
        _containers.add(new DashboardContainer(
        DashboardField.AedsMissedInspection,
        stats != null ? stats.get_aedsMissedInspection() : 0,
        _view.getContext().getString(R.string.dashboard_aed_missed_inspection),
        DashboardFilter.AedsMissedInspection));

        _containers.add(new DashboardContainer(
        DashboardField.AedsFailedInspection,
        stats != null ? stats.get_aedsFailedInspection() : 0,
        _view.getContext().getString(R.string.dashboard_aed_failed_inspection),
        DashboardFilter.AedsFailedInspection));

        _containers.add(new DashboardContainer(
        DashboardField.AedsPassingInspection,
        stats != null ? stats.get_aedsPassedInspection() : 0,
        _view.getContext().getString(R.string.dashboard_aed_passing_inspection),
        DashboardFilter.AedsPassingInspection));

        // The field and filter names differ here; the filter, not the field, is what the device
        // list receives when this row is tapped.
        _containers.add(new DashboardContainer(
        DashboardField.ElectrodePadsExpired,
        stats != null ? stats.get_electrodePadsExpired() : 0,
        _view.getContext().getString(R.string.dashboard_electrode_pads_expired),
        DashboardFilter.AedsWithExpiredElectrodePads));

        _containers.add(new DashboardContainer(
        DashboardField.BatteriesExpired,
        stats != null ? stats.get_batteriesExpired() : 0,
        _view.getContext().getString(R.string.dashboard_batteries_expired),
        DashboardFilter.AedsWithExpiredBatteries));

        // set adapter
        _listView.setAdapter(new DashboardAdapter());

        // set the AED list items so we can consume the events
        _listView.setItemsCanFocus(false);
    }

    @Override
    public String headerTitle() {
        // Fixed title; unlike the device list, it does not depend on the current filter.
        return _view.getContext().getString(R.string.dashboard_header);
    }

    @Override
    public boolean canDisplayHeader() {
        return true;
    }

    /**
     * Looks after the list of items that needs to be displayed
     */
    class DashboardAdapter extends BaseAdapter {
        private LayoutInflater _inflater;

        DashboardAdapter() {
            // Inflater taken once from the view's context and reused for every new row.
            _inflater = (LayoutInflater) _view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return _containers.size();
        }

        @Override
        public String getItem(int position) {
            // Returns the row label rather than the container itself.
            return _containers.get(position).get_text();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the ListView hand back a recycled row only to a position of the
            // same type, so the tag casts below always meet the wrapper they expect.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the inspect row and type 1 every count row; both values must stay within 0
            // to getViewTypeCount() - 1.
            return _containers.get(position).get_field() == DashboardField.InspectAed ? 0 : 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Only a fresh row is inflated; a recycled convertView already carries its wrapper in
            // the tag.
            if (v == null) {
                // check what kind of container we have
                if (_containers.get(position).get_field() == DashboardField.InspectAed) {
                    // The inspect row has its own layout and wrapper; every other row uses the
                    // dashboard item layout.
                    v = _inflater.inflate(R.layout.list_item_inspect_aed, null);
                    v.setTag(new ListItemInspectAedWrapper(v));
                }
                else {
                    v = _inflater.inflate(R.layout.list_item_dashboard_item, null);
                    // The wrapper receives the filter of the position the row was first inflated
                    // for.
                    v.setTag(new ListItemDashboardItemWrapper(v, _containers.get(position).get_filter()));
                }
            }

            // set start of list
            if (_containers.get(position).get_field() == DashboardField.InspectAed) {
                ((ListItemInspectAedWrapper) v.getTag()).get_inspect().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The inspect row needs no filter; it only switches screens.
                        onNavigate(Screens.Inspect);
                    }
                });
            }
            else {
                ListItemDashboardItemWrapper wrapper = (ListItemDashboardItemWrapper) v.getTag();

                // set display items
                wrapper.get_count().setText(Integer.toString(_containers.get(position).get_count()));
                // Count and text are rewritten on every bind, so a recycled row never keeps the
                // values of its previous position.
                wrapper.get_text().setText(_containers.get(position).get_text());

                // copy of this row's filter for the click handler
                final DashboardFilter filter = _containers.get(position).get_filter();

                // The listener is set again on every bind and replaces the earlier one, so a
                // recycled row navigates with the filter of its current position, captured in the
                // local above.
                wrapper.get_next().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter must be stored before navigating; the device list reads it
                        // when built, to choose which AEDs to request and which title to show.
                        Mediator.getInstance().set_currentFilter(filter);
                        onNavigate(Screens.DashboardDevices);
                    }
                });
            }

            return v;
        }

    }
}
