/*
 * Binds EvdaviaCaptureActivity's barcodeScannerView to the zxing_barcode_scanner view in source,
 * throwing if that id is missing. unbind clears the field again.
 */
package com.evdavia.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.evdavia.app.R;

public class EvdaviaCaptureActivity$$ViewBinder<T extends EvdaviaCaptureActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'");
    target.barcodeScannerView = finder.castView(view, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'");
  }

  @Override public void unbind(T target) {
    target.barcodeScannerView = null;
  }
}
