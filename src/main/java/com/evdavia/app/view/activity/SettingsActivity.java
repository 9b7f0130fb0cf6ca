/*
 * Shows a fixed list of three settings options through SettingsAdapter. The first row is a switch
 * whose listener records an analytics event, saves the partner-ads choice locally and sends it to
 * the server when online. The other two rows are dispatched by position in onItemClick: one opens
 * the password screen and the other requests a sync. The positions in optionsList must stay in
 * step with the two index constants.
 */
package com.evdavia.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.User;
import com.evdavia.app.network.dto.UpdateUserProfileRequestData;
import com.evdavia.app.network.request.NotifyEventHub;
import com.evdavia.app.network.request.UpdateUserProfileDataRequest;
import com.evdavia.app.view.adapter.SettingsAdapter;
import com.evdavia.app.view.dto.GenericListItem;
import com.evdavia.app.view.util.ViewHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends BaseEvdaviaActivity implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "Settings screen";

    private static final String FIREBASE_EVENT_CHANGE_PASSWORD = "settings_change_password";
    private static final String FIREBASE_EVENT_FORCE_SYNC = "settings_force_sync";
    private static final String FIREBASE_EVENT_PARTNERS_ADS_ON = "settings_ads_from_partners_on";
    private static final String FIREBASE_EVENT_PARTNERS_ADS_OFF = "settings_ads_from_partners_off";
    private static final String FIREBASE_EVENT_AUTOMATIC_UNPIN = "settings_unpin_content";
    private static final String FIREBASE_EVENT_AUTOMATIC_PIN = "settings_pin_content";
    private static final String FIREBASE_FORCE_RESYNC = "settings_change_password";

    /**
     * Index of the row in optionsList; reordering the list without changing these sends taps to
     * the wrong action.
     */
    private static final int CHANGE_USER_PASSWORD = 1;
    private static final int FORCE_SYNC = 2;

    @Bind(R.id.options)
    ListView mOptionsListView;

    /**
     * Built during field initialization, before onCreate, so User.getData is read when the
     * activity is constructed; the listener uses SettingsActivity.this only when the switch is
     * toggled.
     */
    private List<GenericListItem> optionsList = Arrays.asList(
            new GenericListItem(R.string.ads_from_partners_message).setType(GenericListItem.TYPE_ITEM_SWITCHER).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        FirebaseAnalyticsUtil.with(SettingsActivity.this).sendEvent(FIREBASE_EVENT_PARTNERS_ADS_ON);
                    } else {
                        FirebaseAnalyticsUtil.with(SettingsActivity.this).sendEvent(FIREBASE_EVENT_PARTNERS_ADS_OFF);
                    }
                    // Saved as "true" or "false", the same form setSwitchStatus compares against
                    // below.
                    Map<String, String> updatedUserData = new HashMap<>();
                    updatedUserData.put("ads_from_partner", String.valueOf(isChecked));
                    User.saveData(updatedUserData);

                    UpdateUserProfileRequestData requestObject = new UpdateUserProfileRequestData();
                    requestObject.ads_from_partners = isChecked;
                    // Offline, only the locally saved value changes.
                    if (HelperFunctions.isInternetConnectionAvailable()) {
                        new UpdateUserProfileDataRequest(requestObject).execute();
                    }

                }
            }).setSwitchStatus(!Boolean.FALSE.toString().equals(User.getData("ads_from_partner"))),
            new GenericListItem(R.drawable.ic_settings_change_my_password, R.string.change_my_password),
            new GenericListItem(R.string.force_sync)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        setupToolbar().withBackAction();

        mOptionsListView.setOnItemClickListener(this);
        mOptionsListView.setAdapter(new SettingsAdapter(this, optionsList));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUserInformation();
        FirebaseAnalyticsUtil.with(this)
                .setScreenName(SCREEN_NAME)
                .sendSelectContent();
    }

    @Override
    public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View view, int position, long l) {
        // Position 0, the switch row, matches no case and does nothing here; its toggle is handled
        // by its own listener.
        switch (position) {
            case CHANGE_USER_PASSWORD:
                goToChangeUserPassword();
                break;
            case FORCE_SYNC:
                forceSync();
                break;
        }
    }

    private void goToChangeUserPassword() {
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_CHANGE_PASSWORD);
        Intent toPassword = new Intent(this, ChangePasswordActivity.class);
        startActivity(toPassword);
    }

    private void forceSync() {
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_FORCE_SYNC);
        // The analytics event is sent even when offline; only the request depends on the
        // connection.
        if (HelperFunctions.isInternetConnectionAvailable()) {
            // The snack appears before the request is started, not after it completes.
            ViewHelper.showSnack(this, getString(R.string.send_sync_request), Snackbar.LENGTH_SHORT);
            new NotifyEventHub("FR", "", true, true, this).execute();
        } else {
            ViewHelper.showSnack(this, getString(R.string.no_network_connection), Snackbar.LENGTH_SHORT);
        }
    }
}
