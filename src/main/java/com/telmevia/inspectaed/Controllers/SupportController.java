/*
 * Handles a support ticket form. Submit reads the subject and description fields and sends them
 * through the Mediator only when both are non-empty. On success both fields are cleared and a
 * centered long toast confirms the submission. Unauthorized results go to onUnauthorized, and
 * other failures show an OK dialog. The header action only hides the soft keyboard.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.inspectaed.Communications.RequestTaskType;
import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.OnResultListener;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.inspectAED;

public class SupportController extends ControllerBase {

    public SupportController(View view) {
        super(view);

        // The submit control is a TextView used as a button through its click listener.
        TextView btSupportSubmit = (TextView) view.findViewById(R.id.btSupportSubmit);

        btSupportSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read fresh on each click rather than stored.
                Editable text = ((EditText) _view.findViewById(R.id.etSupportSubject)).getText();

                String subject = text.toString();

                text = ((EditText) _view.findViewById(R.id.etSupportDescription)).getText();
                String description = text.toString();

                // Text is not trimmed, so a single space counts as non-empty. If either field is
                // empty, the click does nothing and shows no message.
                if(subject.length() > 0 && description.length() > 0) {
                    submitTicket(subject, description);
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
        return _view.getContext().getString(R.string.header_title_support);
    }

    @Override
    public boolean canDisplayHeaderAction() {
        return true;
    }

    @Override
    public String headerAction() {
        return _view.getContext().getString(R.string.profile_action);
    }

    @Override
    public void onHeaderAction() {
        // Hides the keyboard using the root view's window token; flag 0 adds no extra conditions
        // on the hide.
        InputMethodManager imm = (InputMethodManager)_view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_view.getWindowToken(), 0);
    }

    private void submitTicket(String subject, String description) {

        Mediator.getInstance().submitTicket(RequestTaskType.Processing, subject, description, new OnResultListener() {
            @Override
            public void onResult(boolean success, boolean unauthorized, String error) {
                // Only success clears the inputs; on failure the typed subject and description
                // stay in place so they can be sent again.
                if (success) {
                    ((EditText)_view.findViewById(R.id.etSupportSubject)).setText("");
                    ((EditText)_view.findViewById(R.id.etSupportDescription)).setText("");

                    Toast toast = Toast.makeText(_view.getContext(), R.string.message_ticket_submitted, Toast.LENGTH_LONG);
                    // Moves the toast from its default position to the center of the screen.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                } else if (unauthorized) {
                    onUnauthorized();
                } else {

                    // Built on the application context. The OK button's listener is empty, so
                    // tapping it only closes the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
                    alertDialog.setTitle(_view.getContext().getString(R.string.error_submit_ticket_title));
                    alertDialog.setMessage(_view.getContext().getString(R.string.error_submit_ticket_message));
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
