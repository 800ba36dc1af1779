/*
 * Shows the list of sites fetched through the Mediator. Tapping a row's expand control stores that
 * site as the current site and navigates to the SitesDevices screen. The constructor first clears
 * any current site, then requests the sites; loadData attaches an adapter over the Mediator's site
 * list once the result arrives.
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
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.Site;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Wrappers.ListItemSiteWrapper;

import java.util.ArrayList;

public class SiteController extends ControllerBase {

    private final ListView _listView;
    private ArrayList<Site> _sites;

    public SiteController(final View view) {

        super(view);

        // Cleared so that no earlier site selection survives while this list is on screen.
        Mediator.getInstance().set_currentSite(null);

        _listView = (ListView) _view.findViewById(R.id.lvListContainer);

        // On a plain failure (not unauthorized), an error is shown and any site list the Mediator
        // already holds is still displayed. With no such list, the view stays without an adapter.
        Mediator.getInstance().retrieveSites(RequestTaskType.Processing, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean unauthorized, String error) {
                if (success) {
                    loadData();
                } else if (unauthorized) {
                    onUnauthorized();
                } else {
                    onError(R.string.error_loading_sites);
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
    public String headerTitle() {

        return _view.getContext().getString(R.string.bar_sites);
    }

    /**
     * Captures the Mediator's list reference and attaches a new adapter each time it is called.
     */
    private void loadData() {

        _sites = Mediator.getInstance().get_sites();
        _listView.setAdapter(new SiteAdapter());
        _listView.setItemsCanFocus(false);
    }

    /**
     * One row per site in list order. getItem returns the site name, and the row id is simply the
     * position.
     */
    class SiteAdapter extends BaseAdapter {

        private LayoutInflater _inflater = (LayoutInflater) _view.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        @Override
        public int getCount() {
            return _sites.size();
        }

        @Override
        public String getItem(int position) {
            return _sites.get(position).get_name();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and given a wrapper tag. Recycled rows reuse the tag, so views
            // are not looked up again.
            if (convertView == null) {
                convertView = _inflater.inflate(R.layout.list_item_site, null);
                convertView.setTag(new ListItemSiteWrapper(convertView));
            }

            final Site site = _sites.get(position);

            final ListItemSiteWrapper itemHolder = (ListItemSiteWrapper) convertView.getTag();

            itemHolder.get_title().setText(site.get_name());
            itemHolder.get_address().setText(site.get_address1());

            // The listener is set again on every bind so that a recycled row opens the site now at
            // this position, not the one it showed before.
            itemHolder.get_expand().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mediator.getInstance().set_currentSite(site);
                    onNavigate(Screens.SitesDevices);
                }
            });

            return convertView;
        }
    }
}
