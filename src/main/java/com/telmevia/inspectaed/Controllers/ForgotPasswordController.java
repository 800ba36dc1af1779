/*
 * Handles the forgot-password screen. The submit button reads the email field and, when it is not
 * empty, sends a reset request through the Mediator. Success and an unauthorized reply both clear
 * the stored session and return to the login screen with a left transition. Any other failure
 * shows a dismissable error dialog and leaves the user on this screen. The header enables a cancel
 * button, which also returns to login.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.TransitionDirection;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.inspectAED;

public class ForgotPasswordController extends ControllerBase {
    public ForgotPasswordController(View view) {
        super(view);

        // events
        Button btSubmit = (Button) view.findViewById(R.id.btForgotPasswordChange);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is looked up on each tap, so the text sent is the current input.
                EditText etEmail = (EditText) _view.findViewById(R.id.etForgotPasswordEmail);
                Editable email = etEmail.getText();

                // A null or empty field sends nothing and gives no feedback; text made only of
                // spaces is sent unchanged.
                if (email != null && email.length() > 0) {
                    onSubmit(email.toString());
                }
            }
        });

    }

    private void onSubmit(String email) {
        // request reset password
        Mediator.getInstance().forgotPassword(RequestTaskType.Processing, email, new OnResultListener() {
            @Override
            public void onResult(boolean result, boolean unauthorized, String detail) {
                // clear and send back to login
                if (result) {
                    // The session is cleared before navigating, so the login screen starts without
                    // a stored session.
                    Mediator.getInstance().getSession().clearSession(_view.getContext());
                    onNavigate(Screens.Login, TransitionDirection.Left);
                } else {
                    // on unauthorized also clear and send back to login
                    if (unauthorized) {
                        // An unauthorized reply is handled exactly like success.
                        Mediator.getInstance().getSession().clearSession(_view.getContext());
                        onNavigate(Screens.Login, TransitionDirection.Left);
                    } else {
                        // display error message
                        AlertDialog alert = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                        // Title and message come from string resources, so only this generic
                        // failure text is shown and the detail argument is not used.
                        alert.setTitle(_view.getContext().getString(R.string.error_forgot_password_title));
                        alert.setMessage(_view.getContext().getString(R.string.error_forgot_password_message));
                        alert.setCancelable(true);
                        alert.setCanceledOnTouchOutside(true);
                        // The OK handler is empty: pressing it only dismisses the dialog, as do
                        // back and a touch outside.
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.show();
                    }
                }
            }
        });
    }

    @Override
    public void onHeaderCancel() {
        // Cancel returns to login without clearing the session, unlike the request outcomes above.
        onNavigate(Screens.Login, TransitionDirection.Left);
    }

    @Override
    public boolean canDisplayHeader() {
        return true;
    }

    @Override
    public boolean canDisplayHeaderCancel() {
        return true;
    }
}
