/*
 * Builds a single-AED detail screen: an AED header row, one row per consumable with its expiry
 * date, and a hidden inspection panel where the user marks the unit pass or fail and submits the
 * result. The AED comes from the Mediator, chosen by the screen that opened this one, either the
 * dashboard or a site list. Consumables are taken from the Mediator's cache or fetched first, and
 * loadConsumables then appends the inspect and submit rows. The chosen status lives in
 * _currentStatus, which the switch, the pass and fail images and the submit button all share.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Controls.ThreeWaySwitch;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.Aed;
import com.telmevia.inspectaed.Models.Consumable;
import com.telmevia.inspectaed.Models.InspectionStatus;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.TransitionDirection;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Utilities.DateTimeHelpers;
import com.telmevia.inspectaed.Wrappers.ListItemAedWrapper;
import com.telmevia.inspectaed.Wrappers.ListItemDetailWrapper;
import com.telmevia.inspectaed.Wrappers.ListItemInspectAedWrapper;
import com.telmevia.inspectaed.Wrappers.ListItemSubmitWrapper;
import com.telmevia.inspectaed.inspectAED;

import java.util.ArrayList;
import java.util.List;

public class AedItemController extends ControllerBase {

    private final LinearLayout _linearLayout;
    private LayoutInflater _inflater;
    private Aed _aed;
    private InspectionStatus _currentStatus;
    private LinearLayout _inspectionLayout;
    /**
     * _screen decides both which Mediator AED is shown and where back navigation returns.
     */
    private Screens _screen;

    public AedItemController(View view, Screens screen)
    {
        super(view);

        _screen = screen;

        _inflater = (LayoutInflater) _view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        _linearLayout = view.findViewById(R.id.llListContainer);

        // Only DashboardItem and SiteItem have an AED source; any other screen returns here with
        // the list empty and _aed null, and back then goes to DashboardHome.
        if (screen == Screens.DashboardItem) {
            _aed = Mediator.getInstance().get_currentDashboardDevice();
        } else if (screen == Screens.SiteItem) {
            _aed = Mediator.getInstance().get_currentSiteAed();
        } else {
            return;
        }

        // Starts from the AED's stored status, so if it is already Pass or Fail the submit button
        // works without touching the switch.
        _currentStatus = _aed.get_inspectionStatus();

        // Display the top of the screen with AED information
        View listItem = _inflater.inflate(R.layout.list_item_aed_no_site, null);

        ListItemAedWrapper wrapper = new ListItemAedWrapper(listItem);

        // Must run before loadConsumables, because that method's inspect button shows the
        // _inspectionLayout captured here.
        setupAedForInspection(_aed, wrapper);

        _linearLayout.addView(listItem);

        // A null result means the consumables are not cached yet, so they are requested and the
        // list is built in the callback.
        ArrayList<Consumable> consumables = Mediator.getInstance().getConsumables(_aed.get_id());

        if (consumables != null) {
            loadConsumables(consumables);
        }else {
            Mediator.getInstance().retrieveConsumables(RequestTaskType.Processing, _aed.get_id(), new OnResultListener() {
                @Override
                public void onResult(boolean result, boolean isAuthorizationError, String errorMessage) {
                    if (result) {
                        loadConsumables(Mediator.getInstance().getConsumables(_aed.get_id()));
                    } else {
                        if (isAuthorizationError) {
                            // On an authorization error loadConsumables is not called, so neither
                            // the inspect row nor the submit row is added.
                            onUnauthorized();
                        } else {
                            onError(R.string.error_load_consumables);
                            // Building with an empty list still adds the inspect and submit rows,
                            // so the inspection can go ahead without consumable rows.
                            loadConsumables(new ArrayList<Consumable>());
                        }
                    }
                }
            });
        }
    }

    private void setupAedForInspection(Aed aed, ListItemAedWrapper wrapper) {
        // A missing location name falls back to fixed text; a present one is trimmed.
        String title = (aed.get_locationName() != null) ? aed.get_locationName().trim() : "Unknown Location";

        wrapper.get_title().setText(title);
        wrapper.get_serialNumber().setText(aed.get_serialNumber());
        wrapper.get_inspectedDate().setText(DateTimeHelpers.toString(aed.get_lastInspectionDate(), _view.getContext().getString(R.string.format_date)));

        setupImage(aed.get_photoPath(), wrapper.get_aedImage());

        // The header row is not a link here, so its next arrow is hidden but keeps its space.
        wrapper.get_next().setVisibility(View.INVISIBLE);

        // Compliance picks the pass or fail icon shown beside the AED.
        wrapper.get_aedStatusImage().setImageResource(aed.isCompliant() ? R.mipmap.aed_pass : R.mipmap.aed_fail);

        _inspectionLayout = wrapper.get_inspectionLayout();

        // Set up little tip text
        final TextView helpText = wrapper.get_inspectionHelpText();
        final RelativeLayout extendedHelp = wrapper.get_inspectionExtendedLayout();

        View.OnClickListener helpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's current text holds the toggle state: while it reads the show string,
                // a tap shows the extended help and swaps the label to the close string; otherwise
                // it hides the help (GONE, taking no space) and restores the show string.
                if (helpText.getText().toString().equals(_view.getContext().getString(R.string.help_show))) {
                    helpText.setText(R.string.help_close);
                    extendedHelp.setVisibility(View.VISIBLE);
                } else {
                    helpText.setText(R.string.help_show);
                    extendedHelp.setVisibility(View.GONE);
                }
            }
        };
        // The text and the help image toggle the same panel.
        wrapper.get_inspectionHelpText().setOnClickListener(helpListener);
        wrapper.get_inspectionHelpImage().setOnClickListener(helpListener);

        final ThreeWaySwitch tws = wrapper.get_inspectionStatus();

        switch (_currentStatus) {
            case Fail:
                break;
            case Pass:
                break;
            default:
                break;
        }

        tws.setOnThreeWaySwitchListener(new ThreeWaySwitch.OnThreeWaySwitchListener() {
            @Override
            public void onValueChanged(String name, int value) {
                // Switch positions map to statuses: 0 is Fail and 2 is Pass. The default label
                // sits before case 2, but Java matches case labels first, so only 1 or any other
                // value gives Unknown.
                switch (value) {
                    case 0:
                        _currentStatus = InspectionStatus.Fail;
                        break;
                    default:
                        _currentStatus = InspectionStatus.Unknown;
                        break;
                    case 2:
                        _currentStatus = InspectionStatus.Pass;
                        break;
                }
            }
        });

        final ImageView failView = wrapper.get_inspectionFail();
        final ImageView passView = wrapper.get_inspectionSuccess();

        // Tapping a sample image sets the status and moves the switch to match, 0 for fail and 2
        // for pass, so the two never disagree.
        failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _currentStatus = InspectionStatus.Fail;
                tws.setValue(0);
            }
        });

        passView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _currentStatus = InspectionStatus.Pass;
                tws.setValue(2);
            }
        });

        // Pictures load only when the AED has non-empty paths; otherwise the layout's images stay.
        setupImage(aed.get_checkFailPhotoUrl(), failView);
        setupImage(aed.get_checkPassPhotoUrl(), passView);
    }

    private void loadConsumables(List<Consumable> consumables) {

        // Each consumable adds a detail row followed by a spacer; expiry dates use the app's date
        // format.
        for (Consumable c : consumables) {

            View listItem = _inflater.inflate(R.layout.list_item_detail, null);
            View spacer = _inflater.inflate(R.layout.list_item_spacer, null);

            ListItemDetailWrapper wrapper = new ListItemDetailWrapper(listItem);

            wrapper.get_title().setText(c.get_name());
            wrapper.get_expires().setText(DateTimeHelpers.toString(c.get_expirationDate(), _view.getContext().getString(R.string.format_date)));

            _linearLayout.addView(listItem);
            _linearLayout.addView(spacer);
        }

        final View submitView = _inflater.inflate(R.layout.list_item_submit, null);

        new ListItemSubmitWrapper(submitView);
        // The submit row starts hidden and appears only after the inspect button is pressed.
        submitView.setVisibility(View.GONE);
        _linearLayout.addView(submitView);

        final View checkAedView = _inflater.inflate(R.layout.list_item_inspect_aed, null);

        ListItemInspectAedWrapper checkAedwrapper = new ListItemInspectAedWrapper(checkAedView);
        _linearLayout.addView(checkAedView);

        // Pressing inspect swaps its own row for the submit row and opens the inspection panel, so
        // it can be used once per build of the screen.
        checkAedwrapper.get_inspect().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAedView.setVisibility(View.GONE);
                submitView.setVisibility(View.VISIBLE);
                _inspectionLayout.setVisibility(View.VISIBLE);
            }
        });

        Button submit = submitView.findViewById(R.id.btListItemSubmit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission is blocked while neither pass nor fail is chosen; the tap then does
                // nothing.
                if (_currentStatus == InspectionStatus.Unknown) {
                    return;
                }

                submitInspectionResult();
            }
        });
    }

    private void submitInspectionResult() {
        // The pass flag is true only for Pass, so a Fail status sends false.
        Mediator.getInstance().sendInspectionResult(RequestTaskType.Processing, _aed.get_id(), _currentStatus == InspectionStatus.Pass, "", new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean isAuthorizationError, String errorMessage) {
                // On failure an authorization error goes to onUnauthorized; any other error shows
                // a cancelable dialog whose OK button only closes it, leaving the user on this
                // screen to retry.
                if (!success) {
                    if (isAuthorizationError) {
                        onUnauthorized();
                        return;
                    }
                    AlertDialog errorDialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                    errorDialog.setTitle(_view.getContext().getString(R.string.error_aed_inspect_title));
                    errorDialog.setMessage(_view.getContext().getString(R.string.error_aed_inspect_message));

                    errorDialog.setCancelable(true);
                    errorDialog.setCanceledOnTouchOutside(true);
                    errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    errorDialog.show();
                } else {

                    // On success a long toast centered on screen confirms, then onHeaderBack
                    // returns to the list this AED was opened from.
                    Toast toast = Toast.makeText(_view.getContext(), R.string.message_inspection_submitted, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    onHeaderBack();
                }
            }
        });
    }

    @Override
    public boolean canDisplayHeader() { return true; }

    @Override
    public boolean canDisplayHeaderBack() { return true; }

    @Override
    public String headerTitle() {
        return _view.getContext().getString(R.string.dashboard_aed);
    }

    @Override
    public void onHeaderBack() {
        // Back returns to the list the AED came from, sliding left; any other screen falls back to
        // the dashboard home.
        if (_screen == Screens.DashboardItem) {
            onNavigate(Screens.DashboardDevices, TransitionDirection.Left);
        } else if (_screen == Screens.SiteItem) {
            onNavigate(Screens.SitesDevices, TransitionDirection.Left);
        } else {
            onNavigate(Screens.DashboardHome, TransitionDirection.Left);
        }

    }
}
