/*
 * Lets the user edit their own contact profile. onCreate binds the text fields and calls getData,
 * which fetches the stored Profile through FirebaseFacade and copies each property into its field.
 * The save menu item runs updateData, which copies every field back into mProfile and validates
 * the phone, email and URL fields. It also builds a ProfileRequestData that holds only the
 * non-empty values. If every check passes, the data is sent and the screen closes after a delay,
 * while the back arrow closes it without saving.
 */
package com.evdavia.app.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.Profile;
import com.evdavia.app.network.dto.ProfileRequestData;
import com.evdavia.app.network.request.ProfileUpdateRequest;
import com.evdavia.app.view.util.ViewHelper;

import java.util.Objects;

public class EditContactActivity extends BaseEvdaviaActivity {

    /**
     * Null until the fetch in getData finds the stored Profile. While it is null the fields do not
     * hold the stored profile, so updateData saves nothing rather than overwrite it with blanks.
     */
    private Profile mProfile = null;

    private static final String FIREBASE_EVENT_OPEN_EDIT_CONTACT = "open_edit_my_contact";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        ButterKnife.bind(this);
        setupToolbar().withBackAction();
        // The fetch is asynchronous, so the fields stay empty until the listener in getData fires.
        getData();
        FirebaseAnalyticsUtil.with(this)
                .sendEvent(FIREBASE_EVENT_OPEN_EDIT_CONTACT);
    }

    public void getData() {
        // The listener fills the fields once the stored profile is found. When the fetch fails, or
        // no profile document is stored yet, a message tells the user that the contact has not
        // loaded, and mProfile stays null.
        FirebaseFacade.getProfile(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // requireNonNull throws if a successful task carries no snapshot.
                if (task.isSuccessful() && Objects.requireNonNull(task.getResult()).exists()) {
                    mProfile = task.getResult().toObject(Profile.class);
                    fullNameTextView.setText(mProfile.getFullName());
                    phoneTextView.setText(mProfile.getCellPhone());
                    // companyTextView (id text_name) shows the company value, and updateData saves it
                    // back as the company.
                    companyTextView.setText(mProfile.getCompany());
                    businessAreaTextView.setText(mProfile.getBusinessArea());
                    positionTextView.setText(mProfile.getPosition());
                    websiteTextView.setText(mProfile.getWebsite());
                    addressTextView.setText(mProfile.getAddress());
                    cityTextView.setText(mProfile.getCity());
                    stateTextView.setText(mProfile.getStateName());
                    countryTextView.setText(mProfile.getCountry());
                    otherEmailTextView.setText(mProfile.getAdditionalEmail());
                    otherPhoneTextView.setText(mProfile.getAdditionalPhone());
                    linkedinUrlTextView.setText(mProfile.getLinkedinUrl());
                    facebookUrlTextView.setText(mProfile.getFacebookUrl());
                    instagramUrlTextView.setText(mProfile.getInstagramUrl());
                    youtubeUrlTextView.setText(mProfile.getYoutubeUrl());
                    otherUrlTextView.setText(mProfile.getOtherUrl());
                } else {
                    ViewHelper.showSnack(EditContactActivity.this, getString(R.string.contact_not_loaded), Snackbar.LENGTH_LONG);
                }
            }
        });
    }

    public void updateData() {

        // Until the stored profile has loaded, nothing is saved.
        if (mProfile == null) {
            ViewHelper.showSnack(this, getString(R.string.contact_not_loaded), Snackbar.LENGTH_LONG);
            return;
        }

        // A failed check sets this flag, but the later checks still run, so every invalid field
        // gets its own error message in the same pass.
        boolean cancel = false;
        ProfileRequestData profileRequestData = new ProfileRequestData();

        // Every field is copied into mProfile first, empty ones included, so the Profile passed to
        // updateProfile mirrors the screen. The request data below only receives non-empty values.
        mProfile.setFullName(fullNameTextView.getText().toString());
        mProfile.setCellPhone(phoneTextView.getText().toString());
        mProfile.setCompany(companyTextView.getText().toString());
        mProfile.setBusinessArea(businessAreaTextView.getText().toString());
        mProfile.setPosition(positionTextView.getText().toString());
        mProfile.setWebsite(websiteTextView.getText().toString());
        mProfile.setAddress(addressTextView.getText().toString());
        mProfile.setCity(cityTextView.getText().toString());
        mProfile.setStateName(stateTextView.getText().toString());
        mProfile.setCountry(countryTextView.getText().toString());
        mProfile.setAdditionalEmail(otherEmailTextView.getText().toString());
        mProfile.setAdditionalPhone(otherPhoneTextView.getText().toString());
        mProfile.setLinkedinUrl(linkedinUrlTextView.getText().toString());
        mProfile.setFacebookUrl(facebookUrlTextView.getText().toString());
        mProfile.setInstagramUrl(instagramUrlTextView.getText().toString());
        mProfile.setYoutubeUrl(youtubeUrlTextView.getText().toString());
        mProfile.setOtherUrl(otherUrlTextView.getText().toString());

        // An empty string is skipped, which leaves that request field unset. Plain text fields
        // like this one are never rejected.
        if (!mProfile.getFullName().isEmpty()) {
            profileRequestData.fullName = mProfile.getFullName();
        }

        // The phone is optional: an empty value passes. A non-empty value must pass isValidMobile;
        // if it fails, the field shows an error, cancel is set and cellPhone stays unset. A valid
        // value clears any error left by an earlier save attempt.
        if (!mProfile.getCellPhone().isEmpty()) {
            if (!HelperFunctions.isValidMobile(mProfile.getCellPhone())) {
                phoneTextView.setError(getString(R.string.phone_invalid));
                cancel = true;
            } else {
                phoneTextView.setError(null);
                profileRequestData.cellPhone = mProfile.getCellPhone();
            }
        }

        if (!mProfile.getCompany().isEmpty()){
            profileRequestData.company = mProfile.getCompany();
        }

        if (!mProfile.getBusinessArea().isEmpty()) {
            profileRequestData.businessArea = mProfile.getBusinessArea();
        }

        if (!mProfile.getPosition().isEmpty()) {
            profileRequestData.position = mProfile.getPosition();
        }

        // Same pattern as the phone, using isValidWebsite. The LinkedIn, Facebook, Instagram,
        // YouTube and other URL fields below repeat it with the same error text.
        if (!mProfile.getWebsite().isEmpty()) {
            if (HelperFunctions.isValidWebsite(mProfile.getWebsite())) {
                websiteTextView.setError(null);
                profileRequestData.website = mProfile.getWebsite();
            } else {
                websiteTextView.setError(getString(R.string.website_invalid));
                cancel = true;
            }
        }

        if (!mProfile.getAddress().isEmpty()) {
            profileRequestData.address = mProfile.getAddress();
        }

        if (!mProfile.getCity().isEmpty()) {
            profileRequestData.city = mProfile.getCity();
        }

        if (!mProfile.getStateName().isEmpty()) {
            profileRequestData.stateName = mProfile.getStateName();
        }

        if (!mProfile.getCountry().isEmpty()) {
            profileRequestData.country = mProfile.getCountry();
        }

        // The additional email is checked with isValidEmail. The additional phone below reuses
        // isValidMobile and the same error text as the main phone.
        if (!mProfile.getAdditionalEmail().isEmpty()) {
            if (HelperFunctions.isValidEmail(mProfile.getAdditionalEmail())) {
                otherEmailTextView.setError(null);
                profileRequestData.additionalEmail = mProfile.getAdditionalEmail();
            } else {
                otherEmailTextView.setError(getString(R.string.email_invalid));
                cancel = true;
            }
        }

        if (!mProfile.getAdditionalPhone().isEmpty()) {
            if (HelperFunctions.isValidMobile(mProfile.getAdditionalPhone())) {
                otherPhoneTextView.setError(null);
                profileRequestData.additionalPhone = mProfile.getAdditionalPhone();
            } else {
                otherPhoneTextView.setError(getString(R.string.phone_invalid));
                cancel = true;
            }
        }

        if (!mProfile.getLinkedinUrl().isEmpty()) {
            if (HelperFunctions.isValidWebsite(mProfile.getLinkedinUrl())) {
                linkedinUrlTextView.setError(null);
                profileRequestData.linkedinUrl = mProfile.getLinkedinUrl();
            } else {
                linkedinUrlTextView.setError(getString(R.string.website_invalid));
                cancel = true;
            }
        }

        if (!mProfile.getFacebookUrl().isEmpty()) {
            if (HelperFunctions.isValidWebsite(mProfile.getFacebookUrl())) {
                facebookUrlTextView.setError(null);
                profileRequestData.facebookUrl = mProfile.getFacebookUrl();
            } else {
                facebookUrlTextView.setError(getString(R.string.website_invalid));
                cancel = true;
            }
        }

        if (!mProfile.getInstagramUrl().isEmpty()) {
            if (HelperFunctions.isValidWebsite(mProfile.getInstagramUrl())) {
                instagramUrlTextView.setError(null);
                profileRequestData.instagramUrl = mProfile.getInstagramUrl();
            } else {
                instagramUrlTextView.setError(getString(R.string.website_invalid));
                cancel = true;
            }
        }

        if (!mProfile.getYoutubeUrl().isEmpty()) {
            if (HelperFunctions.isValidWebsite(mProfile.getYoutubeUrl())) {
                youtubeUrlTextView.setError(null);
                profileRequestData.youtubeUrl = mProfile.getYoutubeUrl();
            } else {
                youtubeUrlTextView.setError(getString(R.string.website_invalid));
                cancel = true;
            }
        }

        if (!mProfile.getOtherUrl().isEmpty()) {
            if (HelperFunctions.isValidWebsite(mProfile.getOtherUrl())) {
                otherUrlTextView.setError(null);
                profileRequestData.otherUrl = mProfile.getOtherUrl();
            } else {
                otherUrlTextView.setError(getString(R.string.website_invalid));
                cancel = true;
            }
        }

        // A single invalid field blocks the whole save: nothing is sent and the screen stays open,
        // so the errors remain visible.
        if (!cancel) {
            // When a connection is available, both the network request and the Firebase update
            // run. Offline, only the Firebase update runs and a different snackbar message is
            // shown.
            if (HelperFunctions.isInternetConnectionAvailable()) {
                ViewHelper.showSnack(this, getString(R.string.notify_cloud), Snackbar.LENGTH_LONG);
                new ProfileUpdateRequest(profileRequestData).execute();
                FirebaseFacade.updateProfile(mProfile);
            } else {
                ViewHelper.showSnack(this, getString(R.string.cannot_save_in_cloud), Snackbar.LENGTH_LONG);
                FirebaseFacade.updateProfile(mProfile);
            }

            // The screen closes 4000 ms later whether or not either save has finished, so the
            // snackbar stays visible until then. Handler() attaches to the calling thread's
            // looper, which is the UI thread here because this runs from a menu click.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 4000);
        }
    }

    /**
     * ButterKnife.bind in onCreate fills these fields through the matching ViewBinder. Each field
     * pairs with one Profile property that getData reads into it and updateData writes back.
     */
    @Bind(R.id.text_full_name)
    TextView fullNameTextView;

    @Bind(R.id.text_phone)
    TextView phoneTextView;

    @Bind(R.id.text_name)
    TextView companyTextView;

    @Bind(R.id.text_business_area)
    TextView businessAreaTextView;

    @Bind(R.id.text_position)
    TextView positionTextView;

    @Bind(R.id.text_website)
    TextView websiteTextView;

    @Bind(R.id.text_address)
    TextView addressTextView;

    @Bind(R.id.text_city)
    TextView cityTextView;

    @Bind(R.id.text_state)
    TextView stateTextView;

    @Bind(R.id.text_country)
    TextView countryTextView;

    @Bind(R.id.text_other_email)
    TextView otherEmailTextView;

    @Bind(R.id.text_other_phone)
    TextView otherPhoneTextView;

    @Bind(R.id.text_linkedin_url)
    TextView linkedinUrlTextView;

    @Bind(R.id.text_facebook_url)
    TextView facebookUrlTextView;

    @Bind(R.id.text_instagram_url)
    TextView instagramUrlTextView;

    @Bind(R.id.text_youtube_url)
    TextView youtubeUrlTextView;

    @Bind(R.id.text_other_url)
    TextView otherUrlTextView;


    /**
     * Inflates the menu that holds the save action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow leaves without saving. The save action may leave the screen open if any
        // field fails validation.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                updateData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
