/*
 * Drives the change-password form: the button, or the header's Save, reads the current, new and
 * confirmation fields and, when all three are filled, asks the Mediator to change the password. A
 * mismatch between new and confirmation is caught locally before any request is sent. On success
 * the stored session is cleared and the user is sent to the login screen; failures show either the
 * unauthorized dialog or an error dialog.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.TransitionDirection;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.inspectAED;

public class ChangePasswordController extends ControllerBase {

    public ChangePasswordController(View view) {
        super(view);

        TextView textview = (TextView)view.findViewById(R.id.btnChangePassword);

        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are read at click time, so whatever has been typed by then is used.
                Editable originalPassword = ((EditText) _view.findViewById(R.id.etChangePasswordCurrent)).getText();
                Editable password = ((EditText) _view.findViewById(R.id.etChangePasswordNew)).getText();
                Editable passwordConfirmation = ((EditText) _view.findViewById(R.id.etChangePasswordConfirm)).getText();

                // If any field is empty the click does nothing and shows no message.
                if (originalPassword.length() > 0 && password.length() > 0 && passwordConfirmation.length() > 0) {
                    changePassword(originalPassword.toString(), password.toString(), passwordConfirmation.toString());
                }
            }
        });
    }

    private void changePassword(String originalPassword, String password, String passwordConfirmation) {
        // compareTo returns 0 only for identical strings, so "Abc" and "abc" count as a mismatch.
        if (password.compareTo(passwordConfirmation) != 0) {

            AlertDialog passwordsMismatch = new AlertDialog.Builder(inspectAED.getAppContext()).create();
            passwordsMismatch.setTitle(_view.getContext().getString(R.string.error_passwords_not_same_title));
            passwordsMismatch.setMessage(_view.getContext().getString(R.string.error_passwords_not_same_message));
            // No request is sent while the two entries differ; the user can edit and press again.
            passwordsMismatch.show();

        } else {
            // Both new and confirmation are sent, though they are equal by this point.
            Mediator.getInstance().changePassword(RequestTaskType.Processing, originalPassword, password, passwordConfirmation, new OnResultListener() {
                @Override
                public void onResult(boolean success, boolean isAuthorizationError, String errorMessage) {
                    if (success) {
                        // Clearing the session before going to Login means the user must sign in
                        // again, now with the new password.
                        Mediator.getInstance().getSession().clearSession(_view.getContext());
                        onNavigate(Screens.Login, TransitionDirection.Left);
                    } else {
                        if (isAuthorizationError) {
                            onUnauthorized();
                        } else {
                            // Other failures show a cancelable dialog using the forgot-password
                            // error strings; its OK button only closes it.
                            AlertDialog changePasswordErrorDialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                            changePasswordErrorDialog.setTitle(_view.getContext().getString(R.string.error_forgot_password_title));
                            changePasswordErrorDialog.setMessage(_view.getContext().getString(R.string.error_forgot_password_message));
                            changePasswordErrorDialog.setCancelable(true);
                            changePasswordErrorDialog.setCanceledOnTouchOutside(true);
                            changePasswordErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            changePasswordErrorDialog.show();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean canDisplayHeader() { return true; }

    @Override
    public boolean canDisplayHeaderAction() { return true; }

    @Override
    public boolean canDisplayHeaderBack() { return true; }

    @Override
    public String headerTitle() {
        return _view.getContext().getString(R.string.change_password_title);
    }

    @Override
    public String headerAction() { return  _view.getContext().getString(R.string.action_save); }

    @Override
    public void onHeaderAction() {
        // The header's Save does what the change-password button does.
        _view.findViewById(R.id.btnChangePassword).performClick();
    }

    @Override
    public void onHeaderBack() {
        // Back returns to the profile screen, sliding left.
        onNavigate(Screens.Profile, TransitionDirection.Left);
    }
}
