/*
 * Handles the sign-in screen. It clears the Mediator's model on creation, wires the
 * forgot-password link and the sign-in button, and logs in through the Mediator. On success it
 * persists the session, refreshes the local database when the network is available, opens the
 * dashboard and then starts the offline download. On failure it shows a credentials dialog when
 * online or a network dialog when offline. Navigation goes through onNavigate, inherited from
 * ControllerBase.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.inspectAED;

public class LoginController extends ControllerBase {

    public LoginController(View view) {
        super(view);
        // Drops any previously loaded model so nothing loaded before this screen carries into the
        // new login.
        Mediator.getInstance().clearModel();

        TextView forgotLabel = (TextView) view.findViewById(R.id.tvForgotPassword);
        forgotLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginController.this.onNavigate(Screens.ForgotPassword);
            }
        });

        TextView signInButton = (TextView) view.findViewById(R.id.btnSignIn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Editable username = ((EditText) _view.findViewById(R.id.etLoginEmail)).getText();
                Editable password = ((EditText) _view.findViewById(R.id.etLoginPassword)).getText();
                // Both fields must be non-empty; otherwise the tap is ignored without a message.
                if (username.length() > 0 && password.length() > 0) {
                    loginUser(username.toString(), password.toString());
                }
            }
        });

        EditText usernameEditText = (EditText) _view.findViewById(R.id.etLoginEmail);
        // Focus starts in the email field.
        usernameEditText.setFocusableInTouchMode(true);
        usernameEditText.requestFocus();
    }

    private void loginUser(String username, String password) {


        Mediator.getInstance().login(RequestTaskType.Processing, username, password, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean authError, String error) {

                // if login is successful, persist info, otherwise give error
                if (success) {

                    // Saves the session with the view's context before any sync or navigation.
                    Mediator.getInstance().getSession().persistSession(_view.getContext());
                    // if network is available, download all data from the server
                    // so it is available for user even if they lose internet connection
                    if(Mediator.getInstance().getNetworkAvailable()) {
                        (new SynchronizeServerController()).syncAll();
                        Log.d("Database", "Items Sync'd in LoginController");

                        // Refresh database -> delete and reinitialize after syncing
                        Mediator.getInstance().getDbInterface().deleteDatabase();
                        // A failure to re-create the database is only printed, and the login still
                        // continues to the dashboard.
                        try {
                            Mediator.getInstance().getDbInterface().initDatabase();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // this just jumps to the dashboard
                    LoginController.this.onNavigate(Screens.DashboardHome);

                    // Downloads the data for offline use into the database initialised again
                    // above. It comes after the dashboard has asked for its stats, because the
                    // download's profile lookup tries each backend in turn.
                    (new SynchronizeServerController()).cacheAll();

                } else {

                    // user could not log in, check if it was because they do not have internet connection
                    if (Mediator.getInstance().getNetworkAvailable()) {

                        AlertDialog dialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                        dialog.setTitle(_view.getContext().getString(R.string.error_login_title));
                        dialog.setMessage("Invalid credentials, unable to login.");
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.show();
                        // Re-enables sign-in so the user can retry.
                        _view.findViewById(R.id.btnSignIn).setEnabled(true);

                    } else {

                        // For an offline failure, the dialog's only button is labelled Cancel. It
                        // clears the stored session, returns to the login screen and re-enables
                        // sign-in.
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(inspectAED.getAppContext());
                        builder.setTitle(R.string.message_network_unavailable_title);
                        builder.setMessage(R.string.message_network_unavailable_message);
                        builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                Mediator.getInstance().getSession().clearSession(_view.getContext());
                                LoginController.this.onNavigate(Screens.Login);
                                _view.findViewById(R.id.btnSignIn).setEnabled(true);
                            }
                        });
                        builder.create().show();

                    }
                }
            }
        });
    }

    /**
     * Fetches the profile. On failure it shows the profile error dialog and re-enables sign-in; on
     * success it opens the dashboard.
     */
    private void loadProfile() {

        Mediator.getInstance().retrieveProfile(RequestTaskType.Processing, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean authError, String error) {

                if (!success) {
                    AlertDialog dialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                    dialog.setTitle(_view.getContext().getString(R.string.error_login_title));
                    dialog.setMessage(_view.getContext().getString(R.string.error_login_profile_message));
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.show();
                    _view.findViewById(R.id.btnSignIn).setEnabled(true);
                } else {
                    LoginController.this.onNavigate(Screens.DashboardHome);
                }
            }
        });
    }


}
