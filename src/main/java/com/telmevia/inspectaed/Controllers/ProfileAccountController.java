/*
 * Builds the account profile screen as a vertical list of rows in a LinearLayout: one row per
 * profile value plus a change-password row, filled from the Profile held by the Mediator
 * singleton. If no profile is cached yet, the constructor fetches one and builds rows only after
 * the fetch succeeds; otherwise it builds them at once. Each editable row toggles between Edit and
 * Save. On Save it writes the text into the shared Profile and sends the whole profile to the
 * server. The header action signs out by clearing the session and opening the Login screen.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Containers.ProfileAccountField;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Profile;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Wrappers.ListItemProfileChangePasswordWrapper;
import com.telmevia.inspectaed.Wrappers.ListItemProfileEditWrapper;
import com.telmevia.inspectaed.inspectAED;

public class ProfileAccountController extends ControllerBase {

    /**
     * Inflater taken from the view's context; every row added by addEditableField and
     * addChangePasswordField is created with it.
     */
    private LayoutInflater _inflater;
    /**
     * Rows are appended here in the order initFields calls the add methods, so that call order is
     * the on-screen order.
     */
    private final LinearLayout _linearLayout;

    public ProfileAccountController(final View view) {

        super(view);

        _inflater = (LayoutInflater) _view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _linearLayout = (LinearLayout) _view.findViewById(R.id.lvProfileAccount);

        // With no cached profile, rows appear only if the fetch in loadProfile succeeds; on
        // failure the list stays empty and an error dialog is shown.
        if(Mediator.getInstance().getProfile() == null) {
            loadProfile();
        } else {
            initFields();
        }
    }

    @Override
    public boolean canDisplayHeader() {
        return true;
    }

    @Override
    public String headerTitle() {

        return _view.getContext().getString(R.string.profile_title);
    }

    @Override
    public boolean canDisplayHeaderAction() {
        return true;
    }

    @Override
    public String headerAction() {

        return _view.getContext().getString(R.string.action_sign_out);
    }

    /**
     * When the Mediator reports no network, a confirmation dialog asks first: YES clears the
     * session and goes to Login, and NO only dismisses the dialog. With the network available,
     * sign-out happens immediately.
     */
    @Override
    public void onHeaderAction() {

        if (!Mediator.getInstance().getNetworkAvailable()) {
            // The dialog is built on the application context from inspectAED, not on this view's
            // context.
            AlertDialog.Builder builder = new AlertDialog.Builder(inspectAED.getAppContext());

            builder.setTitle(R.string.message_network_unavailable_title);
            builder.setMessage(R.string.message_network_unavailable_warning_message);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    Mediator.getInstance().getSession().clearSession(_view.getContext());
                    onNavigate(Screens.Login);
                }
            });
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Mediator.getInstance().getSession().clearSession(_view.getContext());
            onNavigate(Screens.Login);
        }
    }

    /**
     * The Name row hides its toggle with INVISIBLE, which keeps the toggle's space in the row but
     * prevents editing. Street, City and State keep whatever input type the inflated layout
     * defines.
     */
    private void addEditableField(String fieldTitle, String fieldText, final ProfileAccountField field) {

        final View profileEditItemView = _inflater.inflate(R.layout.list_item_profile_edit, null);
        final ListItemProfileEditWrapper itemHolder = new ListItemProfileEditWrapper(profileEditItemView);

        itemHolder.get_title().setText(fieldTitle);
        final EditText etField = itemHolder.get_field();

        final TextView tvEdit = itemHolder.get_edit();
        switch (field) {
            case Email:
               etField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case Phone:
               etField.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case Name:
                tvEdit.setVisibility(View.INVISIBLE);
                break;
        }

        etField.setText(fieldText);

        // The toggle keeps its state only in its label. If the label equals the Edit string, the
        // field becomes focusable and the label becomes Save. Any other label is treated as Save:
        // the field is locked and its value is stored and uploaded.
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( _view.getContext().getString(R.string.action_edit).equals(tvEdit.getText().toString()) ) {
                    tvEdit.setText(_view.getContext().getString(R.string.action_save));
                    etField.setFocusable(true);
                    etField.setFocusableInTouchMode(true);
                    etField.setClickable(true);
                } else {
                    tvEdit.setText(_view.getContext().getString(R.string.action_edit));
                    etField.setFocusable(false);
                    etField.setFocusableInTouchMode(false);
                    etField.setClickable(false);

                    // The shared Profile is changed in place before the network save, so the new
                    // value stays in memory even if saveProfile reports failure. For example,
                    // after Phone is edited and Save is tapped, set_phoneNumber receives the text
                    // and then saveProfile sends the whole profile.
                    switch (field) {
                        case Email:
                            Mediator.getInstance().getProfile().set_emailAddress(etField.getText().toString());
                            break;
                        case Phone:
                            Mediator.getInstance().getProfile().set_phoneNumber(etField.getText().toString());
                            break;
                        case Street:
                            Mediator.getInstance().getProfile().set_address1(etField.getText().toString());
                            break;
                        case City:
                            Mediator.getInstance().getProfile().set_city(etField.getText().toString());
                            break;
                        case State:
                            Mediator.getInstance().getProfile().set_state(etField.getText().toString());
                            break;
                    }

                    saveProfile();
                }
            }
        });

        _linearLayout.addView(profileEditItemView);
    }

    /**
     * Adds a row with no editable value whose next button navigates to the ChangePassword screen.
     */
    private void addChangePasswordField() {

        final View profileChangePasswordItemView = _inflater.inflate(R.layout.list_item_profile_change_password, null);
        final ListItemProfileChangePasswordWrapper itemHolder = new ListItemProfileChangePasswordWrapper(profileChangePasswordItemView);

        itemHolder.get_text().setText(_view.getContext().getString(R.string.profile_account_change_password));

        itemHolder.get_NextButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigate(Screens.ChangePassword);
            }
        });

        _linearLayout.addView(profileChangePasswordItemView);
    }

    /**
     * Expects a non-null cached profile. The rows come out as Name, Email, change password, Phone,
     * Street, City, State. Name is built from first and last name through the format_name pattern.
     */
    private void initFields() {

        Profile profile = Mediator.getInstance().getProfile();

        String name = String.format(_view.getContext().getString(R.string.format_name), profile.get_firstName(), profile.get_lastName());
        addEditableField(_view.getContext().getString(R.string.profile_account_name), name, ProfileAccountField.Name);
        addEditableField(_view.getContext().getString(R.string.profile_account_email), profile.get_emailAddress(), ProfileAccountField.Email);
        addChangePasswordField();
        addEditableField(_view.getContext().getString(R.string.profile_account_phone), profile.get_phoneNumber(), ProfileAccountField.Phone);
        addEditableField(_view.getContext().getString(R.string.profile_account_street), profile.get_address1(), ProfileAccountField.Street);
        addEditableField(_view.getContext().getString(R.string.profile_account_city), profile.get_city(), ProfileAccountField.City);
        addEditableField(_view.getContext().getString(R.string.profile_account_state), profile.get_state(), ProfileAccountField.State);
    }

    /**
     * Any unsuccessful result, unauthorized or not, shows an OK-only dialog and builds no rows. A
     * successful result builds the rows from the profile the Mediator now holds.
     */
    private void loadProfile() {

        Mediator.getInstance().retrieveProfile(RequestTaskType.Processing, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean unauthorized, String error) {

                if (!success) {
                    AlertDialog alertDialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                    alertDialog.setTitle(_view.getContext().getString(R.string.error_login_title));
                    alertDialog.setMessage(_view.getContext().getString(R.string.error_login_profile_message));
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            });

                    alertDialog.show();
                } else {
                    initFields();
                }
            }
        });
    }

    /**
     * Uploads the Profile currently held by the Mediator. Unauthorized is checked first and goes
     * to onUnauthorized; other failures show an OK dialog. Success needs no further work because
     * the row already shows the saved text.
     */
    private void saveProfile() {
        Mediator.getInstance().saveProfile(RequestTaskType.Processing, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean unauthorized, String error) {

                if (unauthorized) {
                    onUnauthorized();
                } else if(!success) {
                    AlertDialog alertDialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                    alertDialog.setTitle(_view.getContext().getString(R.string.error_save_profile_title));
                    alertDialog.setMessage(_view.getContext().getString(R.string.error_save_profile_message));
                    alertDialog.setCancelable(true);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,  _view.getContext().getString(R.string.action_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            });
                    alertDialog.show();
                }

            }
        });
    }
}
