/*
 * Shows a contact profile as a list of fields, with a QR code image and a share action. Profile
 * data comes by two paths. Online, a ProfileGetRequest is started and onGetProfileResult handles
 * the GetProfileEvent. On resume, and when offline, loadOffline reads the profile from Firestore.
 * Both paths fill the same fields and list in the same order. The QR image is loaded from the
 * profile's URL, or, when that URL is empty, requested through the media API and delivered as a
 * GetQrcodeEvent. The name, email and documentURI left by either path drive sharing.
 */
package com.evdavia.app.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.event.GetProfileEvent;
import com.evdavia.app.event.GetQrcodeEvent;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.Profile;
import com.evdavia.app.network.request.ProfileGetRequest;
import com.evdavia.app.network.response.MediaGetResponse;
import com.evdavia.app.view.adapter.ContactAdapter;
import com.evdavia.app.view.component.EvdaviaAlertDialog;
import com.evdavia.app.view.util.ViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactActivity extends BaseEvdaviaActivity  {

    private static final String TAG = ContactActivity.class.getSimpleName();

    @Bind(R.id.image_qrcode) ImageView qrcodeImageView;
    @Bind(R.id.profile_listview) ListView profileListView;

    private Profile mProfile;
    /**
     * Set by whichever profile load finished last; documentURI stays null until one succeeds, and
     * onShareClick treats null as not ready.
     */
    String documentURI;
    String name;
    String email;

    private static final String FIREBASE_EVENT_OPEN_CONTACT = "open_my_contact_view";
    private static final String FIREBASE_EVENT_SHARE_CONTACT = "share_my_contact";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        ButterKnife.bind(this);

        setupToolbar().withBackAction();
        // Runs before onResume. Online, this request and the Firestore read from onResume are both
        // in flight, and each refills the list when it completes; offline, loadOffline runs twice.
        requestProfileData();

        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_CONTACT);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads from Firestore each time the screen returns to the foreground, for example after
        // EditContactActivity closes.
        loadOffline();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    private void requestProfileData(){
        if(HelperFunctions.isInternetConnectionAvailable()) {
            ViewHelper.showSnack(this, getString(R.string.search_in_cloud), Snackbar.LENGTH_LONG);
            new ProfileGetRequest().execute();
        }else{

            // Inform user that he/she is seeing results from local database
            ViewHelper.showSnack(this, getString(R.string.unavailable_internet_search_in_local_db), Snackbar.LENGTH_LONG);
            loadOffline();
        }
    }

    /**
     * Chooses the QR source from mProfile, which only onGetProfileResult sets. A non-empty URL is
     * loaded directly. An empty URL triggers a media request for documentURI, but only when the
     * contact code is non-empty. A null URL or null profile does nothing.
     */
    private void getQrcode(){
        if(mProfile != null) {
            String url = mProfile.getQrCodeUrl();

            if(url != null) {
                if (url.isEmpty()) {
                    // Calls isEmpty directly, so the contact code must be non-null when the stored
                    // URL is empty.
                    if (!mProfile.getDocumentContactCode().isEmpty()) {
                        EvdaviaApplication.getInstance().getApiClientV2()
                                .getMediaData(documentURI)
                                .enqueue(new MediaGetResponse());
                    }
                } else {
                    loadQrcodeImage(url);
                }
            }
        }
    }

    /**
     * Glide loads the image asynchronously into the view and ties the request to this activity's
     * lifecycle.
     */
    private void loadQrcodeImage(String url){
        Glide.with(this)
             .load(url)
             .into(qrcodeImageView);
    }

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop; a failed
     * event falls back to the Firestore copy with a notice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetProfileResult(GetProfileEvent event){
        if (event.isSuccess) {
            mProfile = event.profile;

            name = mProfile.getFullName();
            email = mProfile.getEmail();

            documentURI = mProfile.getDocumentContactCode();

            // The row order the adapter receives is email, then name, then the remaining fields;
            // loadOffline builds the same order, so both paths show identical rows.
            String[] dataProfile = {
                    email,
                    name,
                    mProfile.getCellPhone(),
                    mProfile.getAdditionalPhone(),
                    mProfile.getAdditionalEmail(),
                    mProfile.getCompany(),
                    mProfile.getBusinessArea(),
                    mProfile.getPosition(),
                    mProfile.getWebsite(),
                    mProfile.getAddress(),
                    mProfile.getCity(),
                    mProfile.getStateName(),
                    mProfile.getCountry(),
                    mProfile.getLinkedinUrl(),
                    mProfile.getFacebookUrl(),
                    mProfile.getInstagramUrl(),
                    mProfile.getYoutubeUrl(),
                    mProfile.getOtherUrl()

            };

            profileListView.setAdapter(createContactAdapter(this, dataProfile, mProfile));

            // Called after mProfile and documentURI are set, because getQrcode reads both.
            getQrcode();

        } else {
            ViewHelper.showSnack(this, getString(R.string.unavailable_internet_search_in_local_db), Snackbar.LENGTH_LONG);
            loadOffline();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetQrcodeResult(GetQrcodeEvent event){
        if (event.isSuccess) {
            loadQrcodeImage(event.url);
        }
    }

    private void loadOffline(){
        // Kept in a final local so the anonymous listener can pass the activity to the adapter and
        // the snackbar.
        final Activity context = this;

        FirebaseFacade.getProfile(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // The snapshot must exist as well as the task succeed; any other outcome shows the
                // not-found notice instead.
                if(task.isSuccessful() && task.getResult() != null && task.getResult().exists()){
                    Profile profile = task.getResult().toObject(Profile.class);

                    name = profile.getFullName();
                    email = profile.getEmail();

                    documentURI = profile.getDocumentContactCode();

                    String[] dataProfile = {
                            email,
                            name,
                            profile.getCellPhone(),
                            profile.getAdditionalPhone(),
                            profile.getAdditionalEmail(),
                            profile.getCompany(),
                            profile.getBusinessArea(),
                            profile.getPosition(),
                            profile.getWebsite(),
                            profile.getAddress(),
                            profile.getCity(),
                            profile.getStateName(),
                            profile.getCountry(),
                            profile.getLinkedinUrl(),
                            profile.getFacebookUrl(),
                            profile.getInstagramUrl(),
                            profile.getYoutubeUrl(),
                            profile.getOtherUrl()
                    };
                    profileListView.setAdapter(createContactAdapter(context, dataProfile, profile));

                    // getQrcode acts on mProfile from the online path, while the next lines load
                    // this Firestore profile's stored URL directly; an empty one is left to
                    // getQrcode's media request, so it does not clear the image shown.
                    getQrcode();
                    if (!profile.getQrCodeUrl().isEmpty()) {
                        loadQrcodeImage(profile.getQrCodeUrl());
                    }
                }else{
                    ViewHelper.showSnack(context, getString(R.string.contact_data_not_found), Snackbar.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit: {
                // Editing needs a connection. Offline, a dialog explains this instead, and the
                // item falls through to the superclass handler.
                if(HelperFunctions.isInternetConnectionAvailable()) {
                    Intent intent = new Intent(this, EditContactActivity.class);
                    startActivity(intent);
                    return true;
                }else{
                    ViewHelper.showNotificationDialog(this, getString(R.string.internet_unavailable_edit_contact));
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no contact code loaded, this shows the not-ready dialog. Otherwise it shares text built
     * from the name, or the email when the name is empty, plus a link formed from documentURI. The
     * analytics event is sent in both cases.
     */
    @OnClick(R.id.image_share) public void onShareClick(){
        if ( documentURI == null ) {
            contactNotReady();
        } else {
            String docMessage = getString(R.string.document_share_message, name.isEmpty() ? email : name, "https://share.example/" + documentURI);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, docMessage);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_SHARE_CONTACT);
    }

    private void contactNotReady() {
        EvdaviaAlertDialog dialog = EvdaviaAlertDialog.create(this);
        dialog
        .setTitle(R.string.dialog_contact_not_ready_title)
        .setMessage(R.string.dialog_contact_not_ready_message)
        .setPositiveButton(R.string.ok, new EvdaviaAlertDialog.OnClickListener() {
            @Override
            public void onClick(EvdaviaAlertDialog dialog, View view) {
                dialog.dismiss();
            }
        })
        ;
        dialog.show();
    }

    /**
     * Any exception while building the adapter with badges, including one from getBadges, falls
     * back to an adapter without badges and is logged, so badge problems do not stop the fields
     * from showing.
     */
    private ContactAdapter createContactAdapter(Activity context, String[] dataProfile, Profile profile) {
        ContactAdapter adapter;
        try{
            adapter = new ContactAdapter(context, dataProfile, profile.getBadges());
        }catch(Exception e) {
            adapter = new ContactAdapter(context, dataProfile);
            Log.e(TAG, "Failed to get badges", e);
        }

        return adapter;
    }
}
