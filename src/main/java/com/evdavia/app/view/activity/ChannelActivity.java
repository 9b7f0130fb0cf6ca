/*
 * Shows one channel and its documents. It reads the channel's Firestore document using the code
 * from the launching intent, then loads the channel cover and asks the v2 API client for the
 * channel's documents. onGetChannelDocumentResult handles the list result as a
 * GetChannelDocumentEvent while the activity is registered on the EventBus, between onStart and
 * onStop. Only published documents reach the adapter. The channel document gates sharing and
 * removal, and mcvDocs maps tapped positions back to documents. Tapping an enabled entry opens
 * MainActivity with its code and leaves this screen.
 */
package com.evdavia.app.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.event.GetChannelDocumentEvent;
import com.evdavia.app.helpers.DeviceUtils;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.network.response.GetChannelDocumentsDataResponse;
import com.evdavia.app.network.response.GetChannelDocumentsResponse;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.adapter.FSChannelDocumentAdapter;
import com.evdavia.app.view.component.PreCachingLayoutManager;
import com.evdavia.app.view.component.SpacesItemDecoration;
import com.evdavia.app.view.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the adapter's item listener, so list taps arrive in onItemClick with the
 * adapter position.
 */
public class ChannelActivity extends BaseEvdaviaActivity implements FSChannelDocumentAdapter.OnDocumentListItemListener {
    private static final String TAG = ChannelActivity.class.getSimpleName();

    @Bind(R.id.image_channel) ImageView channelImageView;
    @Bind(R.id.document_list) RecyclerView mRecyclerView;
    @Bind(R.id.empty_layout) ViewStub mEmptyView;
    @Bind(R.id.loading_layout) View mLoadingView;

    @BindDimen(R.dimen.recycler_view_divider) int mRecyclerViewDividerSize;
    @BindDimen(R.dimen.recycler_view_padding_bottom) int mRecyclerViewPaddingBottom;

    /**
     * Both come from intent extras and stay null when an extra is absent; code is used for the
     * Firestore lookup and again for the API document request.
     */
    private String code = null;
    private String title = null;
    private FSChannelDocumentAdapter mAdapter;
    /**
     * Holds only the published documents last handed to the adapter; it stays null until a
     * non-empty result arrives, and onItemClick indexes into it by adapter position.
     */
    private List<EvdaviaDocument> mcvDocs;
    /**
     * The channel read from Firestore, null until that read succeeds and converts; share, the
     * popup's share item and removal all check it or pass it on.
     */
    private EvdaviaDocument document;

    private static final String FIREBASE_EVENT_OPEN_CHANNEL = "tap_open_channel";
    private static final String FIREBASE_EVENT_ASK_DELETE_CHANNEL = "ask_remove_channel_from_channel";
    private static final String FIREBASE_EVENT_SHARE_CHANNEL = "share_channel";
    private static final String FIREBASE_EVENT_SHARE_CHANNEL_DOCUMENT = "share_channel_document";

    private static final String FIREBASE_EVENT_OPEN_CHANNEL_DOCUMENT = "tap_channel_evdavia_content";

    private static final String FIREBASE_EVENT_CONFIRM_DELETE_CHANNEL = "confirm_remove_channel_from_reader";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        // Must follow setContentView so the bound views exist before the toolbar, stub and
        // RecyclerView are configured below.
        ButterKnife.bind(this);

        setupToolbar().withBackAction();

        if(getIntent() != null){
            code = getIntent().getStringExtra("EVDAVIA_CHANNEL_CODE");
            title = getIntent().getStringExtra("EVDAVIA_CHANNEL_TITLE");

            Log.d(TAG, String.format("Fetch channel document %s", code));
            // The listener is scoped to this activity, so the Task drops the callback once the
            // activity stops; on success the listener chains into getDocuments and getChannelInfo.
            FirebaseFacade.getFirestoreEvdaviaDocRef(code)
                    .get()
                    .addOnCompleteListener(this, getChannelDocumentListener);

            if(title != null)
                setTitle(title);
        }
        // Only chooses what the stub will inflate; inflation happens when the result handler first
        // makes the stub visible for an empty list.
        mEmptyView.setLayoutResource(R.layout.documents_no_items);

        mRecyclerView.setPadding(0, 0, 0, mRecyclerViewPaddingBottom);
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(mRecyclerViewDividerSize));
        mRecyclerView.setHasFixedSize(true);

        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Passes the screen height to PreCachingLayoutManager as its extra layout space.
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(this));
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new FSChannelDocumentAdapter();

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.clearOnScrollListeners();

        mAdapter.setDocumentListItemListener(this);

        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_CHANNEL);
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

    /**
     * Loads the cover into the header image, passing the modification time with the URL; does
     * nothing while document is still null.
     */
    public void getChannelInfo() {
        if(document != null)
            ViewHelper.loadDocumentThumb(this,
                                            document.getCoverURL(),
                                            document.getModifiedAt(),
                                            channelImageView);
    }

    /**
     * Shows the loading view and queues the request; this view is hidden again only in
     * onGetChannelDocumentResult, and only for a successful event.
     */
    public void getDocuments ()   {
        mLoadingView.setVisibility(View.VISIBLE);

        EvdaviaApplication.getInstance().getApiClientV2()
                .getChannelDocuments(code)
                .enqueue(new GetChannelDocumentsResponse());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the activity directly instead of going through the superclass handling.
        if(id == android.R.id.home){
            finish();
            return true;
        }else if(id == R.id.channel_action_share){
            showPopUpMenu();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The popup is inflated only to build its menu; MenuPopupHelper, a restricted support-library
     * class, actually shows it anchored to the toolbar action with icons forced visible.
     */
    @SuppressLint("RestrictedApi")
    private void showPopUpMenu(){
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.channel_action_share), Gravity.LEFT);
        popup.inflate(R.menu.channel_popup_menu);

        MenuItem shareMi = popup.getMenu().findItem(R.id.channel_action_share);
        // Share stays hidden until the channel has loaded and allows sharing.
        shareMi.setVisible(document != null && document.isShareEnabled());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.channel_action_remove) {
                    deleteChannel();

                } else if(item.getItemId() == R.id.channel_action_share){
                    onShareClick();
                }
                // Consumes every popup click, including ids that match neither branch.
                return true;
            }
        });

        MenuPopupHelper menuHelper = new MenuPopupHelper(this,
                                                        (MenuBuilder) popup.getMenu(),
                                                        findViewById(R.id.channel_action_share));

        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    /**
     * Only logs the request and opens the confirmation dialog; nothing is removed in this method.
     */
    private void deleteChannel(){
        FirebaseAnalyticsUtil.with(ChannelActivity.this).sendEvent(FIREBASE_EVENT_ASK_DELETE_CHANNEL);
        showRemoveDocumentDialog();
    }

    /**
     * While the channel is unread this does nothing, not even the analytics event.
     */
    public void onShareClick(){
        if(document != null){
            shareDocument(document);
            FirebaseAnalyticsUtil.with(ChannelActivity.this).sendEvent(FIREBASE_EVENT_SHARE_CHANNEL);
        }
    }

    /**
     * Runs on the main thread because it touches views. A failed event changes nothing, so the
     * loading view stays shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetChannelDocumentResult(GetChannelDocumentEvent event){
        if (event.isSuccess){
            GetChannelDocumentsDataResponse result = event.result;

            //just add published documents
            List<EvdaviaDocument> mcvDocsList = new ArrayList<>();
            // Unpublished entries are dropped; for example, eight results with three unpublished
            // leave a list of five.
            for (EvdaviaDocument evdaviaDocument: result.getResults()) {
                if(evdaviaDocument.isPublished()) {
                    mcvDocsList.add(evdaviaDocument);
                }
            }

            mLoadingView.setVisibility(View.GONE);

            // An empty filtered list only inflates and shows the stub; the adapter and mcvDocs
            // keep whatever they held before.
            if(mcvDocsList.size() == 0 ){
                mEmptyView.setVisibility(View.VISIBLE);
            }else{
                mAdapter.loadDocuments(mcvDocsList);
                mcvDocs = mcvDocsList;
                mEmptyView.setVisibility(View.GONE);
            }

            // FLAG_DEBUGGABLE is set only in debuggable builds, so the list-size toast never
            // appears in release builds.
            boolean isDebuggable =  ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
            if(isDebuggable) {
                Toast.makeText(this, "Tamanho Lista: " + Integer.toString(mcvDocsList.size()), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(View v, int position, boolean disabled) {
        // The position is an index into mcvDocs, which holds the same list given to the adapter,
        // so both must stay in step.
        EvdaviaDocument evdaviaDocument = mcvDocs.get(position);
        // Entries without a code, or flagged disabled by the adapter, are ignored.
        if(evdaviaDocument.code != null && !disabled){

            FirebaseAnalyticsUtil.with(ChannelActivity.this).sendEvent(FIREBASE_EVENT_OPEN_CHANNEL_DOCUMENT);

            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("evdavia", evdaviaDocument.code);
            startActivity(i);

            // Leaves this screen after starting MainActivity, so back from there does not land on
            // the channel.
            onBackPressed();
        }
    }

    public void showRemoveDocumentDialog(){
        ViewHelper.showRemoveDocumentDialog(this, document,true, true);
    }

    /**
     * Formats the share text from the document's title and URI, sends it as plain text to any app
     * that handles ACTION_SEND, and then reports the share for that document to Analytics.
     */
    public void shareDocument(EvdaviaDocument document){
        String docMessage = getString(R.string.document_share_message, document.title, document.getDocumentURI());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.putExtra(Intent.EXTRA_TEXT, docMessage);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);

        // sinalize analytics event
        Analytics.from(this, document)
                  .sendShareDocumentEvent();
    }

    /**
     * On success this converts the snapshot, and only when a document results does it start the
     * list request, load the cover and report a read. A failure is only logged, so the screen
     * keeps no list.
     */
    private OnCompleteListener<DocumentSnapshot> getChannelDocumentListener = new OnCompleteListener<DocumentSnapshot>() {

        @Override
        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
            if (task.isSuccessful()) {
                // requireNonNull throws if a successful task carries no snapshot; toObject yields
                // null for a snapshot that does not exist, which the next check guards.
                document = Objects.requireNonNull(task.getResult()).toObject(EvdaviaDocument.class);
                if(document != null) {
                    getDocuments();
                    getChannelInfo();
                    Analytics.from(getApplicationContext(), document).sendReadDocumentEvent();
                }
            } else {
                Log.d(TAG, "Error channel document: ", task.getException());
            }
        }
    };

}
