/*
 * Shared base for screen controllers: it keeps the screen's root view, passes navigation requests
 * to a listener set from outside, and shows common error feedback. Header methods default to no
 * header, no action, no back or cancel and null texts, so a subclass overrides only what its
 * screen shows. setupImage loads a picture through the Mediator and puts it into a given ImageView
 * when it arrives.
 */
package com.telmevia.inspectaed.Controllers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmevia.inspectaed.Mediator;
import com.telmevia.inspectaed.Models.OnImageResultListener;
import com.telmevia.inspectaed.Models.Screens;
import com.telmevia.inspectaed.Models.TransitionDirection;
import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.inspectAED;

public abstract class ControllerBase implements IController {
    protected View _view;
    /**
     * Set through setNavigateListener; until then, navigation calls do nothing.
     */
    private OnNavigateListener _navigateListener;

    public ControllerBase(View view) {
        _view = view;
    }

    /**
     * The default direction is Right; subclasses pass Left when going back.
     */
    protected void onNavigate(Screens screen) {
        onNavigate(screen, TransitionDirection.Right);
    }

    protected void onNavigate(Screens screen, TransitionDirection direction) {
        if (_navigateListener != null) {
            _navigateListener.onNavigate(screen, direction);
        }
    }

    /**
     * message is a string resource id, shown as a short toast.
     */
    protected void onError(int message) {
        Toast.makeText(inspectAED.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Used by subclasses when a request fails with an authorization error. The OK button just
     * closes the dialog, which can also be cancelled or closed by touching outside.
     */
    protected void onUnauthorized() {
        AlertDialog errorDialog = new AlertDialog.Builder(inspectAED.getAppContext()).create();
        errorDialog.setTitle(_view.getContext().getString(R.string.error_unauthorized_title));
        errorDialog.setMessage(_view.getContext().getString(R.string.error_unauthorized_message));

        errorDialog.setCancelable(true);
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, _view.getContext().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        errorDialog.show();
    }

    @Override
    public void cleanUp() {
    }

    @Override
    public void setNavigateListener(OnNavigateListener navigateListener) {
        _navigateListener = navigateListener;
    }

    @Override
    public boolean canDisplayHeader() {
        return false;
    }

    @Override
    public boolean canDisplayHeaderAction() {
        return false;
    }

    @Override
    public boolean canDisplayHeaderBack() {
        return false;
    }

    @Override
    public boolean canDisplayHeaderCancel() { return false; }

    @Override
    public String headerTitle() {
        return null;
    }


    @Override
    public String headerAction() {
        return null;
    }

    @Override
    public void onHeaderAction() {}

    @Override
    public void onHeaderBack() {}

    @Override
    public void onHeaderCancel() {}

    protected void setupImage(String path, final ImageView imageView) {
        // A null or empty path skips the request, and a null bitmap leaves the view's current
        // image in place.
        if(path != null && path.length() != 0) {
            Mediator.getInstance().getImage(path, new OnImageResultListener() {
                @Override
                public void onResult(Bitmap result) {
                    if (result != null) {
                        imageView.setImageBitmap(result);
                    }
                }
            });
        }
    }
}
