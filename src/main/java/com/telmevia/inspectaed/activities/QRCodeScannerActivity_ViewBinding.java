/*
 * Connects the scanner activity's preview and overlay fields to views in its layout and clears
 * them again on unbind. The one-argument constructor searches the window's decor view. Either
 * constructor fails if an id is missing or its view has the wrong type. unbind may run only once;
 * a second call throws because the target has already been cleared.
 */
package com.telmevia.inspectaed.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telmevia.inspectaed.R;
import com.telmevia.inspectaed.Utilities.camera.CameraSourcePreview;
import com.telmevia.inspectaed.Utilities.camera.GraphicOverlay;

public class QRCodeScannerActivity_ViewBinding implements Unbinder {
  private QRCodeScannerActivity target;

  @UiThread
  public QRCodeScannerActivity_ViewBinding(QRCodeScannerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QRCodeScannerActivity_ViewBinding(QRCodeScannerActivity target, View source) {
    this.target = target;

    target.barcodeOverlay = Utils.findRequiredViewAsType(source, R.id.barcodeOverlay, "field 'barcodeOverlay'", GraphicOverlay.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", CameraSourcePreview.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRCodeScannerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeOverlay = null;
    target.preview = null;
  }
}
