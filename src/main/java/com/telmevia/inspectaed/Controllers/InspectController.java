/*
 * Drives the AED inspection list screen. It loads sites and inspectable AEDs through the Mediator
 * singleton and shows them in a searchable ListView via the inner AedAdapter, where the user marks
 * each AED pass, fail or unknown. Choices are kept in _statuses keyed by AED id: the adapter seeds
 * each entry from the AED's stored status, and the switch and icon listeners update it. The
 * trailing submit row sends each non-Unknown choice and counts outstanding replies in
 * _submitCount. After the last reply the screen either reports errors or clears and reloads, then
 * runs the header back action.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Controls.ThreeWaySwitch;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.Aed;
import com.telmevia.inspectaed.Models.InspectionStatus;
import com.telmevia.inspectaed.Models.Site;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Utilities.DateTimeHelpers;
import com.telmevia.inspectaed.Wrappers.ListItemAedWrapper;
import com.telmevia.inspectaed.Wrappers.ListItemSubmitWrapper;
import com.telmevia.inspectaed.activities.QRCodeScannerActivity;
import com.telmevia.inspectaed.inspectAED;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class InspectController extends ControllerBase {

    private final ListView _listView;
    private final SearchView _searchField;
    private AedAdapter myAedAdapter;
    /**
     * Holds the inspection choice for each AED, keyed by AED id. Rows look entries up by id, so
     * choices persist across scrolling and filtering; only clear() empties the map.
     */
    private Map<String, InspectionStatus> _statuses = new HashMap<>();
    private ArrayList<Site> _sites; // need this for the search filter
    /**
     * Number of submit requests still awaiting a reply; reaching zero in a reply callback marks
     * the end of a submission round.
     */
    private int _submitCount = 0;
    /**
     * Set when a request in the current round fails without an auth error, so the last reply shows
     * the error dialog instead of the success toast.
     */
    private boolean _submitErrors = false;

    public InspectController(View view) {
        super(view);
        _listView = (ListView) _view.findViewById(R.id.lvListContainerWithSearch);
        _searchField = (SearchView) _view.findViewById(R.id.lvSearch);
        _searchField.clearFocus();

        // Reaches the SearchView's internal text field by its framework resource name so that its
        // text and hint colours can be set.
        EditText searchText = (EditText) _view.findViewById(R.id.lvSearch).findViewById(_view.findViewById(R.id.lvSearch).getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextColor(_view.findViewById(R.id.lvSearch).getContext().getResources().getColor(R.color.icon_grey));
        searchText.setHintTextColor(Color.LTGRAY);

        // Starts the AED download, whose callback builds the adapter, so the list may appear
        // before or after the sites request below completes.
        getAeds();

        // Set up search filter
        _searchField.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting does nothing extra, since filtering already follows each text
                        // change.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Android's Filter runs the matching on a worker thread and then publishes
                        // the results on the UI thread. Before the list has loaded there is
                        // nothing to filter.
                        if (myAedAdapter != null) myAedAdapter.getFilter().filter(newText);
                        return true;
                    }
                });
        // qrCodeButton
        ImageButton codeBtn = (ImageButton)_view.findViewById(R.id.qrCodeButton);
        codeBtn.setOnClickListener(v -> {
            Intent intent = new Intent(_view.getContext(),QRCodeScannerActivity.class);
            // NEW_TASK lets the start succeed even when the view's context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _view.getContext().startActivity(intent);
        });

        // Rows and the search filter read site names from the sites list, so a successful refresh
        // rebuilds the adapter.
        Mediator.getInstance().retrieveSites(RequestTaskType.Processing, (success, authError, error) -> {
            if (success) {
                loadData();
            } else if (authError) {
                onUnauthorized();
            } else {
                onError(R.string.error_loading_sites);
                // On failure the list is still rebuilt, but only if a previously cached site list
                // exists, because rows look up site names in it.
                if (Mediator.getInstance().get_sites() != null)
                    loadData();
            }
        });

        // Takes the Mediator's current site list reference at construction time; both row binding
        // and the filter iterate it.
        _sites = Mediator.getInstance().get_sites();
    }

    /**
     * Builds a fresh adapter over the Mediator's current AED list, dropping any active filter.
     * Existing _statuses entries are kept, so earlier choices reappear for matching ids.
     */
    private void loadData() {
        ArrayList<Aed> aeds = Mediator.getInstance().get_inspectAeds();
        myAedAdapter = new AedAdapter(aeds);
        _listView.setAdapter(myAedAdapter);
        _listView.setItemsCanFocus(false);
    }

    /**
     * Sends one request per AED whose choice is Pass or Fail, counting each as it is sent.
     * Example: {a: Pass, b: Unknown, c: Fail} sends two requests and leaves _submitCount at 2. If
     * every entry is Unknown, nothing is sent and no message follows.
     */
    private void submitInspectionResults() {

        _submitCount = 0;
        _submitErrors = false;
        for (String id : _statuses.keySet()) {
            if (_statuses.get(id) != InspectionStatus.Unknown) {
                _submitCount++;
                submitInspectionResult(id, _statuses.get(id));
            }
        }
    }

    /**
     * Sends one AED result, with Pass mapped to true and Fail to false.
     */
    private void submitInspectionResult(String id, InspectionStatus status) {
        Mediator.getInstance().sendInspectionResult(RequestTaskType.Processing, id, status == InspectionStatus.Pass, "", (success, authError, error) -> {
            // Each reply decrements the shared counter; the success and plain-failure branches
            // finish the round when it reaches zero.
            _submitCount--;
            if (success) {
                if (_submitCount == 0) {
                    if (_submitErrors) {
                        notifyErrors();
                    } else {
                        // With no failures, the choices are dropped and the list is reloaded from
                        // the server, so _statuses is re-seeded from the updated AEDs.
                        clear();
                        getAeds();
                        Toast successToast = Toast.makeText(_view.getContext(), R.string.message_inspections_submitted, Toast.LENGTH_LONG);
                        successToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        successToast.show();
                        // Empties the search box without submitting it.
                        _searchField.setQuery("",false);
                    }
                    // Runs after the last reply whether or not errors occurred.
                    onHeaderBack();
                }
            } else if (authError) {
                // Auth errors go to onUnauthorized without marking _submitErrors or checking the
                // counter.
                onUnauthorized();
            } else {
                // Recorded so that a later successful last reply still shows the error dialog.
                _submitErrors = true;
                if (_submitCount == 0) {
                    notifyErrors();
                    onHeaderBack();
                }
            }
        });
    }

    /**
     * Shows a generic inspection-error dialog built on the context from
     * inspectAED.getAppContext(). Its OK button has an empty handler, so pressing it only
     * dismisses the dialog.
     */
    private void notifyErrors() {
        AlertDialog dialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
        dialog.setTitle(_view.getContext().getString(R.string.error_aed_inspect_title));
        dialog.setMessage(_view.getContext().getString(R.string.error_aed_inspect_message));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok), (dialogInterface, which) -> {
        });
        dialog.show();
    }

    /**
     * Detaches the adapter and forgets all choices, so the next loadData starts from the server
     * statuses.
     */
    private void clear() {
        _listView.setAdapter(null);
        _statuses.clear();
    }

    /**
     * Fetches the AEDs to inspect. On a non-auth failure it reports the error and still shows
     * whatever list the Mediator holds.
     */
    private void getAeds() {
        Mediator.getInstance().retrieveInspectAeds(RequestTaskType.Processing, (success, authError, error) -> {
            if (success) {
                loadData();
            } else if (authError) {
                onUnauthorized();
            } else {
                onError(R.string.error_loading_aeds);
                loadData();
            }
        });
    }

    @Override
    public String headerTitle() {
        return _view.getContext().getString(R.string.dashboard_aeds);
    }

    @Override
    public boolean canDisplayHeader() {
        return true;
    }

    /**
     * The header is shown without a back button.
     */
    @Override
    public boolean canDisplayHeaderBack() {
        return false;
    }

    /**
     * Adapts the AED list to rows plus one trailing submit row. mOriginalValues holds the loaded
     * list and mDisplayedValues the current filtered one; both start as the same list.
     */
    private class AedAdapter extends BaseAdapter implements Filterable {

        private ArrayList<Aed> mOriginalValues;
        private ArrayList<Aed> mDisplayedValues;
        private LayoutInflater _inflater;

        AedAdapter(ArrayList<Aed> aeds) {
            mOriginalValues = aeds;
            mDisplayedValues = mOriginalValues;
            _inflater = (LayoutInflater) _view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Adds one position for the submit row. With three AEDs the count is 4: positions 0 to
            // 2 are AED rows and position 3 is the submit button.
            return mDisplayedValues.size() + 1;
        }

        public String getItem(int position) {
            return mDisplayedValues.get(position).get_serialNumber();
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (position < mDisplayedValues.size()) {
                // Two row layouts share the recycler, so a recycled view is reused only when its
                // tag shows the matching layout; otherwise a new view is inflated.
                if (convertView == null || convertView.getTag() instanceof ListItemSubmitWrapper) {
                    view = _inflater.inflate(R.layout.list_item_aed, null);
                    view.setId(position);
                    view.setTag(new ListItemAedWrapper(view));
                } else {
                    view = convertView;
                }
            } else {
                if (convertView == null || convertView.getTag() instanceof ListItemAedWrapper) {
                    view = _inflater.inflate(R.layout.list_item_submit, null);
                    view.setTag(new ListItemSubmitWrapper(view));
                } else {
                    view = convertView;
                }
            }

            if (position < mDisplayedValues.size()) {
                ListItemAedWrapper wrapper = (ListItemAedWrapper) view.getTag();
                Aed aed = mDisplayedValues.get(position);
                setupAed(aed, wrapper);
            } else {
                ListItemSubmitWrapper wrapper = (ListItemSubmitWrapper) view.getTag();
                // The listener is re-attached on each bind and submits all current choices.
                wrapper.get_submit().setOnClickListener(v -> InspectController.this.submitInspectionResults());
            }

            return view;
        }

        /**
         * Binds one AED's data and controls to a row. It runs on every bind, so each listener is
         * replaced by one for the AED now shown.
         */
        private void setupAed(final Aed aed, ListItemAedWrapper wrapper) {

            // Seeds the choice from the AED's stored status only the first time its id is seen, so
            // user changes survive row recycling and filtering.
            if (!_statuses.containsKey(aed.get_id()))
                _statuses.put(aed.get_id(), aed.get_inspectionStatus());

            // Falls back to an empty Site when no id matches; when several sites match, the last
            // one wins.
            Site site = new Site();
            for(Site item : _sites){
                if(item.get_id().equals(aed.get_siteId()))
                    site = item;
            }

            // Header
            wrapper.get_title().setText(aed.get_locationName() != null ? aed.get_locationName().trim() : "Unknown Location");
            wrapper.get_siteName().setText(site.get_name());

            // Details
            wrapper.get_serialNumber().setText(aed.get_serialNumber());
            wrapper.get_inspectedDate().setText(DateTimeHelpers.toString(aed.get_lastInspectionDate(), _view.getContext().getString(R.string.format_date)));

            // Footer
            wrapper.get_inspectionStatus().setId(aed.get_id());

            wrapper.get_next().setVisibility(View.INVISIBLE);
            // The compliance icon follows aed.isCompliant() and does not depend on the choice
            // being made.
            wrapper.get_aedStatusImage().setImageResource(aed.isCompliant() ? R.mipmap.aed_pass : R.mipmap.aed_fail);

            setupImage(aed.get_photoPath(), wrapper.get_aedImage());

            wrapper.get_inspectionLayout().setVisibility(View.VISIBLE);
            TextView helpText = wrapper.get_inspectionHelpText();
            RelativeLayout helpLayout = wrapper.get_inspectionExtendedLayout();
            // Toggles the extended help by comparing the label with the show text. A match swaps
            // the label to close and reveals the layout; any other label text hides the layout
            // again.
            View.OnClickListener helpListener = v -> {
                if (helpText.getText().toString().equals(_view.getContext().getString(R.string.help_show))) {
                    helpText.setText(R.string.help_close);
                    helpLayout.setVisibility(View.VISIBLE);
                } else {
                    helpText.setText(R.string.help_show);
                    helpLayout.setVisibility(View.GONE);
                }
            };
            wrapper.get_inspectionHelpText().setOnClickListener(helpListener);
            wrapper.get_inspectionHelpImage().setOnClickListener(helpListener);

            ThreeWaySwitch tws = wrapper.get_inspectionStatus();
            // Switch positions map as Fail 0, Unknown 1 and Pass 2, the same mapping the listener
            // and icon handlers below use. requireNonNull holds because the entry was seeded
            // above.
            switch (Objects.requireNonNull(_statuses.get(aed.get_id()))) {
                case Fail:
                    tws.setValue(0);
                    break;
                case Unknown:
                    tws.setValue(1);
                    break;
                case Pass:
                    tws.setValue(2);
                    break;
            }

            tws.setOnThreeWaySwitchListener((aedId, value) -> {

                // Any value other than 0 or 2 is stored as Unknown.
                switch (value) {
                    case 0:
                        _statuses.put(aedId, InspectionStatus.Fail);
                        break;
                    case 2:
                        _statuses.put(aedId, InspectionStatus.Pass);
                        break;
                    default:
                        _statuses.put(aedId, InspectionStatus.Unknown);
                        break;
                }
            });

            ImageView fail = wrapper.get_inspectionFail();
            ImageView success = wrapper.get_inspectionSuccess();
            // Tapping the fail or pass image sets the choice directly and moves the switch to
            // match.
            fail.setOnClickListener(v -> {
                _statuses.put(aed.get_id(), InspectionStatus.Fail);
                tws.setValue(0);
            });
            success.setOnClickListener(v -> {
                _statuses.put(aed.get_id(), InspectionStatus.Pass);
                tws.setValue(2);
            });
            setupImage(aed.get_checkFailPhotoUrl(), fail);
            setupImage(aed.get_checkPassPhotoUrl(), success);
        }

        @Override
        public Filter getFilter() {
            // Returns a new Filter on each call. publishResults replaces mDisplayedValues with the
            // result list and redraws, while filtering never changes mOriginalValues.
            return new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint,
                                              FilterResults results) {

                    mDisplayedValues = (ArrayList<Aed>) results.values;
                    notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();
                    ArrayList<Aed> FilteredArrList = new ArrayList<>();

                    // When no list was loaded, the displayed values are copied in as the original
                    // set.
                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<>(mDisplayedValues);
                    }

                    /********
                     *  If constraint (CharSequence that is received) is null returns the mOriginalValues (Original) values
                     *  else we do the search and return the results
                     * */
                    if (constraint == null || constraint.length() == 0) {

                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    } else {
                        // Lowercases the query once, and each serial number and site name is
                        // lowercased before matching, so case is ignored. Example: "ab" matches
                        // serial "AB-123" or site "Lab North".
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {

                            Site site = new Site();
                            for(Site item : _sites){
                                if(item.get_id().equals(mOriginalValues.get(i).get_siteId()))
                                    site = item;
                            }

                            String serialNumber = mOriginalValues.get(i).get_serialNumber();
                            String siteName = site.get_name();
                            if (serialNumber.toLowerCase().contains(constraint.toString()) || siteName.toLowerCase().contains(constraint.toString())) {

                                // Each match is added as a new Aed built from the original's
                                // fields. Ids are copied, so _statuses entries still apply to the
                                // filtered rows.
                                Aed newAed = new Aed(
                                        mOriginalValues.get(i).get_id(),
                                        mOriginalValues.get(i).get_siteId(),
                                        mOriginalValues.get(i).get_locationName(),
                                        mOriginalValues.get(i).get_serialNumber(),
                                        mOriginalValues.get(i).get_lastInspectionDate(),
                                        mOriginalValues.get(i).get_complianceStatus(),
                                        mOriginalValues.get(i).get_photoPath(),
                                        mOriginalValues.get(i).get_checkPassPhotoUrl(),
                                        mOriginalValues.get(i).get_checkFailPhotoUrl(),
                                        mOriginalValues.get(i).get_inspectionStatus());

                                FilteredArrList.add(newAed);
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }
                    return results;
                }
            };
        }

    }
}
