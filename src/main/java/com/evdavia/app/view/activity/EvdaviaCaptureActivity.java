/*
 * Hosts a barcode scanner. onCreate binds the CompoundBarcodeView, hands it to a CaptureManager
 * set up from the launching intent and the saved state, and starts decoding. The activity forwards
 * its resume, pause, destroy and state-saving calls to that manager, which must already exist when
 * they run. The options menu offers torch on and off items only on devices with a camera flash.
 * The TorchListener callbacks swap which of the two items is visible.
 */
package com.evdavia.app.view.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;

public class EvdaviaCaptureActivity extends BaseEvdaviaActivity implements CompoundBarcodeView.TorchListener {

    private static final String SCREEN_NAME = "Capture screen";

    @Bind(R.id.zxing_barcode_scanner)
    CompoundBarcodeView barcodeScannerView;

    /**
     * Created in onCreate, and every lifecycle override below dereferences it.
     */
    private CaptureManager capture;
    /**
     * Stays null on devices without a flash because the menu is never inflated there. The torch
     * callbacks check for that before touching menu items.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evdavia_capture);
        ButterKnife.bind(this);
        setupToolbar().withBackAction()
                .setBackButtonIcon(R.drawable.ic_action_close)
                .removeTitle();
        // The listener is registered before decoding starts, so torch changes made through the
        // view reach onTorchOn and onTorchOff.
        barcodeScannerView.setTorchListener(this);
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasFlash()) {
            getMenuInflater().inflate(R.menu.capture, menu);
            this.menu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_turn_on_flashlight:
                barcodeScannerView.setTorchOn();
                break;
            case R.id.action_turn_off_flashlight:
                barcodeScannerView.setTorchOff();
                break;
        }
        // Both torch items fall through to super, so the return value is always the superclass
        // result, including for the home action set up in onCreate.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
        FirebaseAnalyticsUtil.with(this)
                .setScreenName(SCREEN_NAME)
                .sendSelectContent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first. Only keys it does not consume reach the activity's
        // default handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public void onTorchOn() {
        if (menu != null) {
            menu.findItem(R.id.action_turn_on_flashlight).setVisible(false);
            menu.findItem(R.id.action_turn_off_flashlight).setVisible(true);
        }
    }

    @Override
    public void onTorchOff() {
        if (menu != null) {
            menu.findItem(R.id.action_turn_off_flashlight).setVisible(false);
            menu.findItem(R.id.action_turn_on_flashlight).setVisible(true);
        }
    }
}
