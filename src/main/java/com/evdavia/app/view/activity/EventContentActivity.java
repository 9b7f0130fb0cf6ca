/*
 * Shows one document, fetched from Firestore by the code in the launching intent, inside a
 * WebView, and runs the toolbar actions around it. onCreate starts the fetch, and
 * onDocumentRetrieve then builds the toolbar menu, starts QR code generation and sets the title
 * and download notification. It then either loads or downloads web content (checkAndDownloadFile)
 * or opens the page from its location (openDocumentContent). Download progress arrives as
 * DownloadStatusEvent on the event bus, which is registered only between onResume and onPause, so
 * events posted while paused are missed. JavaScript in the page reaches the app through
 * WebAppInterface, whose token and profile calls answer only while the current page's origin
 * matches the loaded document's origin.
 */
package com.evdavia.app.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.event.DownloadStatusEvent;
import com.evdavia.app.event.GetProfileEvent;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.Event;
import com.evdavia.app.model.Profile;
import com.evdavia.app.model.User;
import com.evdavia.app.network.download.DownloadManager;
import com.evdavia.app.network.request.ContactGetRequest;
import com.evdavia.app.network.request.ProfileGetRequest;
import com.evdavia.app.newmodel.Link;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.component.EvdaviaAlertDialog;
import com.evdavia.app.view.component.EvdaviaNotificationDialog;
import com.evdavia.app.view.component.SplitToolbar;
import com.evdavia.app.view.component.VideoView;
import com.evdavia.app.view.util.ViewHelper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows an event document's content in a WebView, with toolbar actions to pin,
 * share, open the document's links, show its QR code, export its contact and add notes.
 */
public class EventContentActivity extends BaseEvdaviaActivity implements Toolbar.OnMenuItemClickListener, EvdaviaNotificationDialog.ActionsListener {
    private static final String SCREEN_NAME = "Evdavia event content screen";

    private static final String TAG = EventContentActivity.class.getSimpleName();
    /**
     * Names of analytics events sent through FirebaseAnalyticsUtil from the toolbar, popup and
     * download paths; a few other event names are written inline at their call sites.
     */
    private static final String FIREBASE_EVENT_PIN_FROM_READER = "offline_enabled_from_reader";
    private static final String FIREBASE_EVENT_UNPIN_FROM_READER = "offline_disabled_from_reader";
    private static final String FIREBASE_EVENT_HOME_BUTTON = "home_button";
    private static final String FIREBASE_EVENT_CLICK_NOTES = "open_notes_from_reader";
    private static final String FIREBASE_EVENT_CLICK_EXPORT = "click_export_phone_contact";
    private static final String FIREBASE_EVENT_START_DOWNLOAD = "start_download";
    private static final String FIREBASE_EVENT_OPEN_EVENT = "open_event";

    /**
     * Type codes that loadDocumentLinks matches against Link.getType() to sort links into the
     * three lists; openLinks also passes them to analytics as the link type.
     */
    private static final String WEB_LINK_TYPE = "web";
    private static final String VIDEO_LINK_TYPE = "vid";
    private static final String STORE_LINK_TYPE = "sto";

    /**
     * Request codes for the contacts permission and the note screen; REQUEST_SELECT_FILE, declared
     * further down as 100, must differ from both so onActivityResult can tell results apart.
     */
    private static final int REQUEST_WRITE_CONTACTS = 79;
    private static final int ADD_NOTE_REQUEST = 32;

    /**
     * Adds a fetched profile to the phone's contacts; used by addContact once onGetContactResult
     * reports success.
     */
    private final ContactActivityHelper contactActivityHelper = new ContactActivityHelper(this);

    @Bind(R.id.document_actions)
    SplitToolbar mDocActions;

    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.progress_dialog)
    View progressDialog;


    /**
     * Built in onDocumentRetrieve together with mNotifyManager; setDownloadProgress posts it under
     * notification id 1, which dismissProgressDialog and onDestroy cancel.
     */
    private NotificationCompat.Builder mDownloadBuilder;
    NotificationManager mNotifyManager;
    @Bind(R.id.webview)
    WebView mWebView;
    @Bind(R.id.progress_bar_webview)
    ProgressBar mWebViewProgressBar;
    @Bind(R.id.videoWebView)
    WebView videoWebView;
    /**
     * String flag read by WebFormViewClient.onPageStarted, which hides the page while it loads
     * only when this equals "show"; onPageFinished sets it back to "hide".
     */
    String ShowOrHideWebViewInitialUse = "hide";
    @Bind(R.id.layout_event_content)
    LinearLayout layout;
    /**
     * The split toolbar's menu, assigned in updateToolbarActions after the document arrives;
     * updateDocActions and loadDocumentLinks do nothing while it is null.
     */
    private Menu menu;


    /**
     * The fetched document, null until onDocumentRetrieve succeeds; toolbar handlers, QR tasks,
     * downloads and onDestroy all work on this object.
     */
    private EvdaviaDocument mcDoc = null;
    /**
     * Code from the launching intent; it selects the Firestore document and filters
     * DownloadStatusEvents down to this document.
     */
    private String docCode = null;
    /**
     * Set in both branches of onCreate, so it is never null when onDocumentRetrieve unboxes it;
     * true forces a file location refresh and a content reload.
     */
    private Boolean mUpdateDocument;
    /**
     * Compared with the document's file name to decide whether content must be loaded again;
     * equals with a null argument is false, so while this is null any non-null file name counts as
     * different.
     */
    private String pdfDocumentName = null;

    /**
     * Written by GenerateQRCodeAsync on one background thread and read by ShowQRCodeAsync on
     * another, hence volatile so each thread sees the latest write.
     */
    private volatile Bitmap qrcodeImage = null;
    /**
     * Set by GenerateQRCodeAsync once it has finished, with or without an image, so that
     * ShowQRCodeAsync stops waiting even when encoding failed.
     */
    private volatile boolean qrcodeGenerated = false;
    /**
     * Share of the window's shorter side used for the QR code and its dialog: a 1080 by 1920 decor
     * view gives (int)(1080 * 0.8) = 864 pixels square.
     */
    private static double QRCODE_FACTOR = 0.8;


    /**
     * True while AddNoteActivity, started from the popup, has not returned; onActivityResult
     * clears it for ADD_NOTE_REQUEST.
     */
    private boolean isAddNoteActivity = false;

    /**
     * Link URLs grouped by type in loadDocumentLinks; only the first entry of each list is ever
     * opened or played.
     */
    private ArrayList<String> webLinks = new ArrayList<>();
    private ArrayList<String> videoLinks = new ArrayList<>();
    private ArrayList<String> storeLinks = new ArrayList<>();


    /**
     * Set when the first video link can't be embedded in the video WebView, so the video
     * action opens it externally instead.
     */
    private boolean videoIsNotVimeoYoutubeOrMp4 = false;

    /**
     * Origin of the document page loaded in mWebView, and URL of the page currently shown there.
     */
    private volatile String documentOrigin = null;
    /**
     * Updated by WebFormViewClient.onPageStarted on each navigation and read by WebAppInterface on
     * the WebView's JavaScript thread, which is why both fields are volatile.
     */
    private volatile String currentPageUrl = null;

    private static String originOf(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }


    /**
     * Runs on the main thread when the Firestore fetch started in onCreate completes; everything
     * that needs the document starts from here.
     */
    private OnCompleteListener<DocumentSnapshot> onDocumentRetrieve = new OnCompleteListener<DocumentSnapshot>() {
        @Override
        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
            // A successful task whose document doesn't exist is treated like a failure and only
            // shows the snackbar.
            if (task.isSuccessful() && Objects.requireNonNull(task.getResult()).exists()) {
                mcDoc = task.getResult().toObject(EvdaviaDocument.class);
                // Inflates the toolbar menu and sets menu, so the menu != null check further down
                // holds once this has run.
                updateToolbarActions();

                // True when the activity was started with the update extra, the same extra this
                // method itself puts into the intent built below.
                if(mUpdateDocument) {
                    mcDoc.fileLocationUpdate();
                }

                // QR code generation starts now in the background, so the image is usually ready
                // by the time the user asks for it from the popup.
                new GenerateQRCodeAsync(EventContentActivity.this, mcDoc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mcDoc.unsetIsNewDocument();
                mcDoc.updateReadTime();

                // Falls back to the document code when the title is null or empty.
                if (mcDoc.title != null && !mcDoc.title.isEmpty()) {
                    setTitle(mcDoc.title);
                } else {
                    setTitle(mcDoc.code);
                }


                // These three read and change menu items, so they must follow
                // updateToolbarActions; loadWebViewVideo relies on loadDocumentLinks having just
                // filled videoLinks.
                if (menu != null) {
                    updateDocActions();
                    loadDocumentLinks();
                    loadWebViewVideo();
                }

                // The notification manager and builder are created only here, so download progress
                // can reach the notification only after the document has been fetched.
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mDownloadBuilder = new NotificationCompat.Builder(EventContentActivity.this);
                mDownloadBuilder.setContentTitle(getTitle())
                        .setOngoing(true)
                        .setContentText(getResources().getString(R.string.notification_download_text))
                        .setSmallIcon(R.drawable.ic_notification);

                Intent resultIntent = new Intent(EventContentActivity.this, EventContentActivity.class);
                resultIntent.putExtra("EVDAVIA_DOCUMENT_CODE", mcDoc.getCode());
                resultIntent.putExtra("EVDAVIA_DOCUMENT_UPDATE", true);

                // Web content is looked for on the device and downloaded when absent; other
                // documents are opened from their location.
                if(mcDoc.isWebContentType()) {
                    checkAndDownloadFile();
                } else {
                    // While pdfDocumentName is null, a non-null file name always passes the first
                    // test; mUpdateDocument is cleared before loading, so the forced update
                    // happens once.
                    if(!mcDoc.getDocumentFileName().equals(pdfDocumentName) || mUpdateDocument) {
                        mUpdateDocument = false;
                        Logger.debug("Loading PDF Document = "+mcDoc.getDocumentFileName());
                        openDocumentContent();
                    }
                }
            } else {
                // Shown for a failed task or a missing document; nothing is loaded and the
                // activity stays open.
                Snackbar.make(findViewById(android.R.id.content), "Não foi possível obter os dados document.", Snackbar.LENGTH_SHORT).show();
            }
        }
    };




    /**
     * Called from the video action: when loadWebViewVideo found the first video unembeddable, it
     * opens that link in another app; otherwise it shows or hides the embedded player and sets the
     * icon for the new state.
     */
    private void toggleWebViewVisibility() {
        if (videoIsNotVimeoYoutubeOrMp4) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoLinks.get(0))));
        } else {
            if (videoWebView.getVisibility() == View.GONE) {
                videoWebView.setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_video_show));
            } else {
                videoWebView.setVisibility(View.GONE);
                menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_video_hide));
            }
        }
    }


    /**
     * Converts with the system display density and truncates: at density 2.625, 120 dp gives 315
     * px and 200 dp gives 525 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Adjusts the height of the video WebView to the current screen orientation.
     */
    private void checkWebViewOrientation() {
        // Landscape gets 120 dp and portrait 200 dp; called when the video is loaded and again on
        // each configuration change.
        if (isLandscape()) {
            videoWebView.getLayoutParams().height = dpToPx(120);
        } else {
            videoWebView.getLayoutParams().height = dpToPx(200);
        }
    }

    /**
     * Loads the first video link into the embedded video WebView. If the video can't be embedded,
     * the video WebView is hidden and the action icon is changed so the video is opened externally.
     * Invoked from onDocumentRetrieve.
     */
    private void loadWebViewVideo() {
        // Both clients are set before content is loaded: MyChrome handles full-screen video, and
        // Browser_Home keeps navigation inside this WebView.
        videoWebView.setWebViewClient(new Browser_Home());
        videoWebView.setWebChromeClient(new MyChrome());
        videoWebView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = videoWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);


        // Placeholder HTML, loaded only when there is no video link, in which case the view is
        // hidden.
        String data = "<h1>No data found</h1>";

        if (videoLinks.size() > 0) {
            String link = videoLinks.get(0);

            checkWebViewOrientation();
            // A null result is taken to mean the link can't be embedded, and the branch below
            // switches to opening it externally.
            data = VideoView.getVideoHTMLWithoutSets(link);


            if (data == null) {
                // The video can't be embedded, so the action will open it externally.
                menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_action_video));


                videoWebView.setVisibility(View.GONE);
                // From now on toggleWebViewVisibility opens videoLinks.get(0) in another app
                // instead of toggling the player.
                videoIsNotVimeoYoutubeOrMp4 = true;

            }

        } else {
            videoWebView.setVisibility(View.GONE);
        }


        videoWebView.loadData(data, "text/html", "UTF-8");
    }


    /**
     * @return layout for this activity
     */
    public LinearLayout getLayout() {
        return this.layout;
    }


    /**
     * Helper method to show progress download, makes sure the layout is shown.
     */
    private void showProgressDownload() {
        // Only switches the view when it isn't already visible; the progress bar inside it is
        // updated separately by setDownloadProgress.
        if (progressDialog.getVisibility() != View.VISIBLE) {
            progressDialog.setVisibility(View.VISIBLE);
        }
    }


    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, since the binder finds the fields'
        // views in the inflated layout and fails on any that is missing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_content);
        ButterKnife.bind(this);
        setupToolbar().withBackAction().setBackButtonIcon(R.drawable.close_icon);

        if (this.getIntent() != null) {
            Intent intent = this.getIntent();
            // The code may be absent, leaving docCode null; the update flag defaults to false.
            docCode = intent.getStringExtra("EVDAVIA_DOCUMENT_CODE");
            mUpdateDocument = intent.getBooleanExtra("EVDAVIA_DOCUMENT_UPDATE", false);
        } else {
            mUpdateDocument = false;
        }

        // The analytics event is sent before the fetch; the fetch listener is registered with this
        // activity, so the Tasks API removes it when the activity stops and a later result is not
        // handled.
        FirebaseAnalyticsUtil.with(EventContentActivity.this)
                .sendEvent(FIREBASE_EVENT_OPEN_EVENT);

        // get document data
        FirebaseFacade.getFirestoreEvdaviaDocRef(docCode)
                .get()
                .addOnCompleteListener(EventContentActivity.this, onDocumentRetrieve);

    }


    /**
     * Only the video WebView's height depends on orientation, so that is all that is redone here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        checkWebViewOrientation();
    }


    /**
     * The actions live in mDocActions, not in the activity's options menu; this only hooks up the
     * click listener, and the menu is inflated later by updateToolbarActions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mDocActions.setOnMenuItemClickListener(this);
        return true;
    }

    /**
     * Passes the action count to the toolbar before inflating document_content into it; menu then
     * refers to the toolbar's menu for every later findItem call.
     */
    private void updateToolbarActions() {
        mDocActions.setActionsCount(countActions());
        mDocActions.inflateMenu(R.menu.document_content);
        this.menu = mDocActions.getMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's back action closes the screen, and onDestroy then does the cleanup.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Handles the split toolbar's actions; pin and unpin are kept mutually exclusive, and the more
     * action opens a popup with the remaining actions.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_unpin:
                // Unpinning also stops keeping the document on the device, so onDestroy deletes
                // its file and resets the last viewed page.
                menu.findItem(R.id.action_pin).setVisible(true);
                menu.findItem(R.id.action_unpin).setVisible(false);

                mcDoc.setPinned(false);
                mcDoc.keepOnDevice(false);

                FirebaseAnalyticsUtil.with(EventContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_UNPIN_FROM_READER);

                break;

            // Pinning keeps the file past onDestroy and lets openDocumentContent show the saved
            // copy when offline.
            case R.id.action_pin:
                menu.findItem(R.id.action_unpin).setVisible(true);
                menu.findItem(R.id.action_pin).setVisible(false);

                mcDoc.setPinned(true);
                mcDoc.keepOnDevice(true);

                FirebaseAnalyticsUtil.with(EventContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_PIN_FROM_READER);

                break;
            case R.id.action_video:
                toggleWebViewVisibility();
                FirebaseAnalyticsUtil.with(EventContentActivity.this)
                        .sendEvent("click_video_link_from_reader");

                break;

            case R.id.action_web:
                // Only the first web link is opened; the store action below works the same way
                // with storeLinks.
                openLinks(WEB_LINK_TYPE, webLinks);
                FirebaseAnalyticsUtil.with(EventContentActivity.this)
                        .sendEvent("click_web_link_from_reader");

                break;
            case R.id.action_store:
                openLinks(STORE_LINK_TYPE, storeLinks);
                FirebaseAnalyticsUtil.with(EventContentActivity.this)
                        .sendEvent("click_store_link_from_reader");

                break;
            case R.id.action_share:
                ViewHelper.shareDocument(EventContentActivity.this, mcDoc, true);
                break;

            case R.id.action_more:
                // The popup is anchored to the toolbar's more action, and its QR code item is
                // shown only for documents that allow sharing.
                final PopupMenu popupMenu = new PopupMenu(EventContentActivity.this, findViewById(R.id.action_more));
                popupMenu.inflate(R.menu.event_popup_menu);
                popupMenu.getMenu().findItem(R.id.action_qrcode).setVisible(mcDoc.isShareEnabled());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.action_home) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    mWebView.scrollTo(0, 0);
                                }
                            }, 500);

                            FirebaseAnalyticsUtil.with(EventContentActivity.this)
                                    .sendEvent(FIREBASE_EVENT_HOME_BUTTON);

                        } else if (item.getItemId() == R.id.action_export) {
                            FirebaseAnalyticsUtil.with(EventContentActivity.this)
                                    .sendEvent(FIREBASE_EVENT_CLICK_EXPORT);

                                // Exports at once when WRITE_CONTACTS is already granted;
                                // otherwise the export continues in onRequestPermissionsResult if
                                // the user grants it.
                                if (ActivityCompat.checkSelfPermission(EventContentActivity.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                    exportContact();
                                } else {
                                    ActivityCompat.requestPermissions(EventContentActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS);
                                }

                        } else if (item.getItemId() == R.id.action_remove) {
                            ViewHelper.showRemoveDocumentDialog(EventContentActivity.this, mcDoc, true, true);
                        } else if (item.getItemId() == R.id.action_report) {
                            ViewHelper.showReportDocumentDialog(EventContentActivity.this, mcDoc, User.getData("user_email"), true);


                        } else if (item.getItemId() == R.id.action_qrcode) {
                            // Shows a progress dialog that turns into the QR code once
                            // GenerateQRCodeAsync, started in onDocumentRetrieve, has finished.
                            new ShowQRCodeAsync(EventContentActivity.this, mcDoc).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else if (item.getItemId() == R.id.action_note) {
                            // Marks the note screen as open; onActivityResult clears the flag when
                            // ADD_NOTE_REQUEST returns.
                            isAddNoteActivity = true;

                            FirebaseAnalyticsUtil.with(EventContentActivity.this)
                                    .setId(mcDoc.code)
                                    .setName("evdavia")
                                    .sendEvent(FIREBASE_EVENT_CLICK_NOTES);

                            // The note screen gets this document's relationship id, code, title
                            // and current notes.
                            Intent new_note_intent = new Intent(EventContentActivity.this, AddNoteActivity.class);
                            new_note_intent.putExtra("EVDAVIA_DOCUMENT_ID", mcDoc.getRelationshipId());
                            new_note_intent.putExtra("EVDAVIA_DOCUMENT_CODE", mcDoc.getCode());
                            new_note_intent.putExtra("EVDAVIA_DOCUMENT_TITLE", mcDoc.getTitle());
                            new_note_intent.putExtra("EVDAVIA_DOCUMENT_NOTES", mcDoc.getNotes());
                            startActivityForResult(new_note_intent, ADD_NOTE_REQUEST);

                        }
                        return true;
                    }
                });
                // MenuPopupHelper is used in place of popupMenu.show() so setForceShowIcon can
                // display the items' icons.
                MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), findViewById(R.id.action_more));
                menuHelper.setForceShowIcon(true);
                menuHelper.show();

                break;

        }
        // Every toolbar item ends here, so the value returned is whatever the base activity
        // reports for the item, not a fixed true.
        return super.onOptionsItemSelected(item);
    }

    private void openLinks(String type, List<String> links){
        if(links.size() > 0) {
            String link = links.get(0);

            if(!link.contains("http")){
                link = "http://"+link;
            }

            if (VideoView.checkForVideo(link)) {
                new VideoView(this).showVideo(link);
            } else {
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link)));
            }

            // Records the link as opened, after any prefix was added.
            Analytics.from(this, mcDoc).sendClickLinkEvent(type, link);
        }
    }


    /**
     * The notification dialog is shown when content can't be loaded or downloaded, so going back
     * from it or dismissing it also closes this screen.
     */
    @Override
    public void onNotificationDialogBackPressed() {
        finish();
    }

    @Override
    public void onNotificationDialogDismissed() {
        finish();
    }

    /**
     * Starts at 1, becomes 2 when the document allows sharing, and can gain one more from the
     * second check; with no document yet the result is 1.
     */
    private int countActions() {
        int count = 1;

        if (mcDoc != null) {
            if (mcDoc.isShareEnable()) {
                count = 2;
            }
            // && binds tighter than ||, so this adds one for any document that isn't a web form,
            // and for a web form only if it isn't a map and is pinned.
            if (!mcDoc.isWebForm() || !mcDoc.isMap() && mcDoc.getPinned()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Pin and unpin follow getPinned() and share follows isShareEnabled(); the web form and map
     * check runs last, so it hides both pin items whatever was chosen before.
     */
    private void updateDocActions() {
        if (mcDoc != null && menu != null) {
            if (mcDoc.getPinned()) {
                menu.findItem(R.id.action_unpin).setVisible(true);
                menu.findItem(R.id.action_pin).setVisible(false);
            } else {
                menu.findItem(R.id.action_unpin).setVisible(false);
                menu.findItem(R.id.action_pin).setVisible(true);
            }

            // Disable share button if share is not allowed.
            if (mcDoc.isShareEnabled()){
                menu.findItem(R.id.action_share).setVisible(true);
            } else {
                menu.findItem(R.id.action_share).setVisible(false);
            }

            // Disable pin button for MAP documents or web forms
            if (mcDoc.isWebForm() || mcDoc.isMap()){
                menu.findItem(R.id.action_unpin).setVisible(false);
                menu.findItem(R.id.action_pin).setVisible(false);
            }
        }
    }

    private void loadDocumentLinks(){

        if (mcDoc != null && menu != null) {
            // The lists are cleared first so a repeated call doesn't add the same links twice;
            // links whose type is none of the three are ignored.
            webLinks.clear();
            videoLinks.clear();
            storeLinks.clear();

            if (mcDoc.getLinks() != null) {
                for (Link link : mcDoc.getLinks()) {
                    switch (link.getType()) {
                        case WEB_LINK_TYPE:
                            webLinks.add(link.getUrl());
                            break;
                        case VIDEO_LINK_TYPE:
                            videoLinks.add(link.getUrl());
                            break;
                        case STORE_LINK_TYPE:
                            storeLinks.add(link.getUrl());
                            break;
                    }
                }
            }
            // Each link action is shown only when its list holds at least one URL.
            menu.findItem(R.id.action_web).setVisible(webLinks.size() > 0);
            menu.findItem(R.id.action_video).setVisible(videoLinks.size() > 0);
            menu.findItem(R.id.action_store).setVisible(storeLinks.size() > 0);
        }
    }


    @Override
    protected void onDestroy() {
        ViewHelper.dismissDialog();

        // Id 1 is the download progress notification posted by setDownloadProgress.
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
            mNotifyManager.cancel(2);
        }

        // Send close document analytics event
        FirebaseAnalyticsUtil.with(EventContentActivity.this).sendEvent("close_doc");

        if (mcDoc != null) {
            // Delete local document file when returning to main screen if it is not a pinned document and
            // not in the download manager queue

            if (!mcDoc.getPinned()) {
                // A null or empty file name means there is no file to delete; the file is also
                // kept while DownloadManager reports the document as in download. The last viewed
                // page of an unpinned document is reset to 0 either way.
                String fileLocation = mcDoc.getDocumentFileName();
                if(fileLocation != null && !"".equals(fileLocation)){
                    if(!DownloadManager.getInstance().isInDownload(mcDoc)) {
                        mcDoc.deleteFile();
                    }
                }
                mcDoc.setLastViewedPage(0);
            }
        }
        DownloadManager.getInstance().cancel();
        super.onDestroy();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any ADD_NOTE_REQUEST result, including a cancel, clears the note flag; only file chooser
        // results go on to the WebView.
        if (requestCode == ADD_NOTE_REQUEST)
            isAddNoteActivity = false;

        if (requestCode != REQUEST_SELECT_FILE)
            return;
        if (uploadMessage == null)
            return;
        // parseResult turns the chooser's result into an array of URIs, or null when the user
        // cancelled; the callback is then dropped because WebView expects a single answer per
        // chooser request.
        uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        uploadMessage = null;
    }

    /**
     * Loads the web content of the document from the device if it's there. Otherwise, when there's
     * a connection, shows the download progress and requests the download of the document file;
     * without a connection a notification dialog is shown.
     */
    private void checkAndDownloadFile() {

        // Does nothing unless a document is loaded and it is web content; it then loads the
        // content from the device, starts a download, or shows a dialog whose closing finishes the
        // activity.
        if(mcDoc != null && mcDoc.isWebContentType()){
            if (!HelperFunctions.WebContentExists(EventContentActivity.this, mcDoc)) {
                if (HelperFunctions.isInternetConnectionAvailable()) {

                    FirebaseAnalyticsUtil.with(EventContentActivity.this)
                            .sendEvent(FIREBASE_EVENT_START_DOWNLOAD);


                    showProgressDownload();

                    // The download request is posted 300 ms after the progress view is shown;
                    // onDownloadStatusUpdate then reacts to the DownloadStatusEvents for this
                    // document's code.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Logger.debug("Request Download of Evdavia = " + mcDoc.getCode());
                            Logger.debug("File = " + mcDoc.getFileLocation());
                            Logger.debug("Evdavia Download Status = " + mcDoc.getDownloadStatus());
                            mcDoc.requestDownloadFile();
                        }
                    }, 300);
                } else {
                    ViewHelper.showNotificationDialog(EventContentActivity.this, R.string.no_connection_to_load_document_data, EventContentActivity.this);
                }
            } else {
                loadWebDocumentFile(mcDoc);
            }
        }
    }

    /**
     * Updates the download progress bar and notification, only when the progress grows.
     *
     * @param progress a definite progress status, from 0 to 100.
     */
    private void setDownloadProgress(int progress) {
        // Because onDownloadStatusUpdate resets the bar to 0 just before calling this, any
        // progress above 0 passes: an event with 35 sets both the bar and the notification to 35
        // of 100, while 0 changes nothing.
        if (progress > progressBar.getProgress() ) {
            progressBar.setProgress(progress);

            mDownloadBuilder.setProgress(100, progress, false);
            mNotifyManager.notify(1, mDownloadBuilder.build());
        }
    }

    /**
     * Helper method to hide the progress dialog and cancel the download notification, once
     * onDocumentRetrieve has made mNotifyManager; a download event can arrive before that.
     */
    private void dismissProgressDialog() {
        // Safe to call for a finished or failed download even when the view was never shown.
        if (progressDialog.getVisibility() == View.VISIBLE) {
            progressDialog.setVisibility(View.GONE);
        }

        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }
    }

    /**
     * Helper method to check for current screen mode.
     * @return true if we have a landscape view, returns false otherwise.
     */
    private boolean isLandscape() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Loads the locally stored web content of a document in the WebView.
     *
     * @param mcDoc EvdaviaDocument to be loaded.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebDocumentFile(final EvdaviaDocument mcDoc) {

        // Enables JavaScript, DOM storage and file and content access for the local web content,
        // with pinch zoom but no on-screen zoom buttons.
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);
        // The JavaScript interface is added before loadUrl so the page being loaded can call it;
        // each call of this method adds a new WebAppInterface for the document passed in.
        mWebView.addJavascriptInterface(new WebAppInterface(EventContentActivity.this, mcDoc), "Evdavia");

        try {
            mWebView.setWebViewClient(new WebFormViewClient(this));
            mWebView.setWebChromeClient(new WebFormChromeClient());
            // documentOrigin is set before loading so WebAppInterface's origin check compares
            // against this page; any exception here is printed and the load is skipped.
            String indexLocation = mcDoc.getWebFileIndexLocation(getApplication());
            documentOrigin = originOf(indexLocation);
            mWebView.loadUrl(indexLocation);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets pages in the document WebView open a file picker; the chosen files reach the page
     * through uploadMessage in onActivityResult.
     */
    private class WebFormChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Double check that we don't have any existing callbacks
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;

            // The chooser intent comes from the WebView's own parameters; when no app can handle
            // it the callback is dropped, and false tells the WebView that no chooser was opened.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                uploadMessage = null;
                Toast.makeText(EventContentActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }
    }

    /**
     * Callback for the download progress status.
     *
     * @param event the DownloadStatusEvent containing the download status information.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStatusUpdate(DownloadStatusEvent event) {
        if (event.docCode.equals(docCode)) {
            switch (event.status) {
                // The file location is refreshed before loading so loadWebDocumentFile uses the
                // location of the finished download.
                case DownloadManager.STATUS_DONE:
                    if(mcDoc != null) {
                        mcDoc.fileLocationUpdate();
                        loadWebDocumentFile(mcDoc);
                    }
                    dismissProgressDialog();
                    break;
                case DownloadManager.STATUS_IN_PROGRESS:
                    progressBar.setProgress(0);
                    if (progressDialog.getVisibility() == View.VISIBLE) {
                        setDownloadProgress((int) event.progress);
                    }
                    break;
                case DownloadManager.STATUS_QUEUED:
                    break;
                // A failure hides the progress and shows the event's message; closing that dialog
                // finishes the activity.
                case DownloadManager.STATUS_FAILED:
                    dismissProgressDialog();
                    ViewHelper.showNotificationDialog(EventContentActivity.this, event.failureMessage, EventContentActivity.this);
                    break;
            }
        }

    }

    /**
     * Opens the document content. When online, a web form is loaded with the user's token, any
     * other document is loaded from its file location after a copy of its HTML is saved on the
     * device. When offline, the saved copy is shown for pinned documents.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void openDocumentContent() {
        // Online, the WebView gets the same settings as in loadWebDocumentFile; offline, only a
        // pinned document can be shown, from its saved copy.
        if(HelperFunctions.isInternetConnectionAvailable()) {
            mWebView.setFocusable(true);
            mWebView.setFocusableInTouchMode(true);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowContentAccess(true);
            mWebView.addJavascriptInterface(new WebAppInterface(EventContentActivity.this, mcDoc), "Evdavia");

            try
            {
                // Web forms get the user's API token in the Authorization header; the progress bar
                // shown here is hidden by WebFormViewClient.onPageFinished.
                if(mcDoc.isWebForm()) {
                    mWebViewProgressBar.setVisibility(View.VISIBLE);

                    Log.d(TAG, "Webform URL " + mcDoc.getDocumentWebformURI());

                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Authorization", "Token " + User.getData("user_api_token_v2"));

                    // Ask for a fresh response instead of a cached one
                    extraHeaders.put("Pragma", "no-cache"); // HTTP 1.0.
                    extraHeaders.put("Cache-Control","no-cache");

                    mWebView.setWebViewClient(new WebFormViewClient(this));
                    mWebView.setWebChromeClient(new WebFormChromeClient());

                    // Keep the WebView app cache minimal
                    mWebView.getSettings().setAppCacheMaxSize(1);

                    // The origin comes from the same URI that is loaded, so the form's scripts
                    // pass the isDocumentPage check.
                    documentOrigin = originOf(mcDoc.getDocumentWebformURI());
                    mWebView.loadUrl(mcDoc.getDocumentWebformURI(), extraHeaders);

                } else {

                    mWebView.setWebViewClient(new WebFormViewClient(this));
                    mWebView.setWebChromeClient(new WebFormChromeClient());

                    // Save a copy of the page for offline use, once it has been fetched off the
                    // main thread; a failed fetch keeps the copy saved before
                    new getHTML() {
                        @Override
                        protected void onPostExecute(String html) {
                            if(html != null) {
                                // The copy is stored in app-private storage as "<code>.html",
                                // replacing any earlier copy; the offline branch below reads this
                                // file.
                                String indexLocation = mcDoc.code + ".html";
                                try {
                                    FileOutputStream fos = openFileOutput(indexLocation, Context.MODE_PRIVATE);
                                    fos.write(html.getBytes());
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.execute(mcDoc.getFileLocation());
                    // The page loads straight from its location while the copy is fetched
                    // separately, so both requests go to the network.
                    documentOrigin = originOf(mcDoc.getFileLocation());
                    mWebView.loadUrl(mcDoc.getFileLocation());
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

        } else {
            if(mcDoc.getPinned()) {
                // Load offline HTML
                mWebView.getSettings().setJavaScriptEnabled(true);
                mWebView.getSettings().setBuiltInZoomControls(true);
                mWebView.getSettings().setDisplayZoomControls(false);
                // A missing or unreadable copy makes getFileAsString return an empty string, so a
                // blank page is shown rather than an error.
                String indexLocation = mcDoc.code + ".html";
                mWebView.loadData(getFileAsString(indexLocation), "text/html; charset=utf-8", "UTF-8");
            } else {
                ViewHelper.showNotificationDialog(EventContentActivity.this, R.string.no_connection_to_load_document_data, EventContentActivity.this);
            }
        }
    }

    /**
     * Reads an app-private file line by line and ends each line with '\n', so "\r\n" line ends
     * become "\n"; on IOException, including a missing file, whatever was read so far is returned.
     */
    @NonNull
    private String getFileAsString(String indexLocation) {
        StringBuilder returnString = new StringBuilder();
        InputStream fis = null;
        try {
            fis = openFileInput(indexLocation);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            String line = null;
            while ((line = br.readLine()) != null) {
                returnString.append(line).append('\n');
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnString.toString();
    }


    /**
     * Requests the document's contact so it can be added to the phone's contacts. If the document
     * isn't a contact, a dialog tells the user so.
     */
    private void exportContact() {

        // Only contact documents can be exported, and the request needs a connection; a
        // non-contact document gets a dialog whose OK button only closes it.
        if(mcDoc.isContact()){
            if(HelperFunctions.isInternetConnectionAvailable()) {
                new ContactGetRequest(mcDoc.code).execute(); // Request profile
            } else {
                Snackbar.make(layout, R.string.export_internet_error, Snackbar.LENGTH_LONG).show();
            }
        } else {
            EvdaviaAlertDialog dialog = EvdaviaAlertDialog.create(this);
            dialog.setTitle(R.string.dialog_not_contact_title)
                    .setMessage(R.string.dialog_not_contact_message)
                    .setPositiveButton(R.string.ok, new EvdaviaAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(EvdaviaAlertDialog dialog, View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }

    }


    /**
     * Handles GetProfileEvent on the main thread while registered: success adds the event's
     * profile to the phone's contacts, and failure shows a snackbar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetContactResult(GetProfileEvent event){

        if (event.isSuccess) {
            addContact(event.profile);
        } else {
            Snackbar.make(layout, R.string.export_error, Snackbar.LENGTH_LONG).show();
        }

    }





    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause; EventBus throws when the same object registers
        // twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);

        // On the first resume the fetch is still pending and mcDoc is null, so loading happens in
        // onDocumentRetrieve; on later resumes, such as returning from the note screen, web
        // content is reloaded unless it is still downloading.
        if (mcDoc != null) {
            if (!DownloadManager.getInstance().isInDownload(mcDoc)){
                if(!mcDoc.getDocumentFileName().equals(pdfDocumentName)) {
                    if(mcDoc.isWebContentType()) {
                        loadWebDocumentFile(mcDoc);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, DownloadStatusEvents and GetProfileEvents are not delivered to this
        // activity.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_CONTACTS:
                // An empty result array means the request was interrupted, and it is handled like
                // a denial, with an informational dialog.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportContact();
                } else {
                    AlertDialog.Builder builder = ViewHelper.newDialogBuilder(this);
                    builder.setTitle(R.string.camera_permission_need_title).setMessage(R.string.camera_permission_need_message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    ViewHelper.showAlertDialog(builder);
                }

                break;
            default:
                // Any other request code goes to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void addContact(@NonNull Profile profile) {
        contactActivityHelper.addContact(profile, layout);
    }




    /**
     * A helper to show a profile validation toast, call this when you need to show the user
     * that their profile needs validation.
     */
    public void showProfileValidationToast() {
        Toast.makeText(this, R.string.profile_validation, Toast.LENGTH_LONG).show();
    }


    /**
     * Encodes the document's URI as a square QR code sized from the window and stores it on the
     * activity for ShowQRCodeAsync. It holds the activity only through a weak reference, so it
     * does nothing once the activity has been collected.
     */
    protected static class GenerateQRCodeAsync extends AsyncTask<Void, Void, Void> {

        WeakReference<EventContentActivity> activityReference;
        EvdaviaDocument mcDoc;

        GenerateQRCodeAsync(EventContentActivity context, EvdaviaDocument mcDoc) {
            this.activityReference = new WeakReference<>(context);
            this.mcDoc = mcDoc;
        }

        @Override
        protected Void doInBackground(Void... params) {

            EventContentActivity activity = activityReference.get();

            if (activity == null) return null;
            Bitmap shareImage = null;
            com.google.zxing.Writer writer = new QRCodeWriter();

            // Wait until the window has been laid out
            while (Math.min(activity.getWindow().getDecorView().getHeight(), activity.getWindow().getDecorView().getWidth()) == 0);
            // Example: a 1080 by 1920 decor view gives 864 pixels; a shorter side of 1 gives
            // (int)0.8 = 0, and the check below falls back to 1.
            int size =        (int) (Math.min(activity.getWindow().getDecorView().getHeight(), activity.getWindow().getDecorView().getWidth()) *QRCODE_FACTOR);

            if (size <= 0)
                size = Math.min(activity.getWindow().getDecorView().getHeight(), activity.getWindow().getDecorView().getWidth());

            try {
                // Each matrix cell becomes one pixel, black where the module is set; the matrix is
                // asked for exactly size by size, so both loops stay within it.
                BitMatrix bitMatrix = writer.encode(mcDoc.getDocumentURI(), BarcodeFormat.QR_CODE, size, size);
                shareImage = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        shareImage.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
            } catch (com.google.zxing.WriterException e) {
                e.printStackTrace();
            }
            // The image is stored before the flag is set, and both are volatile, so a reader that
            // sees the flag true also sees the image.
            activity.qrcodeImage = shareImage;
            activity.qrcodeGenerated = true;

            return null;
        }
    }

    /**
     * Shows a square dialog with a spinner at once and waits in the background for
     * GenerateQRCodeAsync. It then shows the image in the same dialog, or closes the dialog when
     * no image was made.
     */
    protected static class ShowQRCodeAsync extends AsyncTask<Void, Void, Void> {
        int width, height;
        AlertDialog dialog;
        EvdaviaDocument mcDoc;

        WeakReference<EventContentActivity> activityReference;

        protected ShowQRCodeAsync(EventContentActivity activity, EvdaviaDocument mcDoc) {
            this.activityReference = new WeakReference<>(activity);
            this.mcDoc = mcDoc;
        }

        @Override
        protected void onPreExecute() {
            Activity activity = activityReference.get();
            if (activity == null) return;
            // Width and height match the size GenerateQRCodeAsync uses: the shorter window side
            // times QRCODE_FACTOR.
            width =  height = (int) ((Math.min(activity.getWindow().getDecorView().getHeight(), activity.getWindow().getDecorView().getWidth()))*QRCODE_FACTOR);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(new ProgressBar(activity));
            dialog = builder.create();
            dialog.show();
            // Without a window, the dialog keeps its default size and background.
            if (dialog.getWindow() == null) return;
            dialog.getWindow().setLayout(width,height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Void doInBackground(Void... params) {
            EventContentActivity activity = activityReference.get();
            // Wait until the QR code has been generated, or its generation has failed
            while (((activity != null) && (activity.qrcodeImage == null) && !activity.qrcodeGenerated)) ;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            EventContentActivity activity = activityReference.get();
            if (activity == null) return;
            // Without an image the progress dialog closes.
            if (activity.qrcodeImage == null) {
                dialog.dismiss();
                return;
            }
            if (!mcDoc.isShareEnabled()) return;

            // The image view replaces the spinner as the dialog's content and keeps the size set
            // in onPreExecute.
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(activity.qrcodeImage);
            dialog.setContentView(imageView);
        }
    }




    /**
     * Converts the calendar payload to an Event and records it with the analytics helper;
     * addToCalendar calls this after starting the calendar intent.
     */
    private void trackingAddToCalendarEvent(LinkedTreeMap event_data) {

        Analytics.from(this).sendAddToCalendarEvent(Event.parseLinkedTreeMapToEvent(event_data));

    }

    /**
     * The pending file chooser callback: set by WebFormChromeClient, then answered and cleared in
     * onActivityResult, so at most one is held at a time.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;


    /**
     * Interface exposed to the document's JavaScript as "Evdavia".
     */
    public class WebAppInterface {
        Context mContext;
        EvdaviaDocument mDoc;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c, EvdaviaDocument doc) {
            mContext = c;
            mDoc = doc;
        }


        /**
         * True only when a document page has been loaded and the page now shown has the same
         * scheme and authority, ignoring case; before any page starts, or after navigating to
         * another host, it is false.
         */
        private boolean isDocumentPage() {
            String origin = documentOrigin;
            String pageOrigin = originOf(currentPageUrl);
            return origin != null && origin.equalsIgnoreCase(pageOrigin);
        }

        @JavascriptInterface
        public String getToken() {
            // Pages outside the document's origin get null instead of the API token.
            if (!isDocumentPage()) {
                return null;
            }
            return User.getData("user_api_token_v2");
        }

        @JavascriptInterface
        public String getDocumentID() {
            // Appending "" returns the id in its string form.
            return mDoc.id + "";
        }

        @JavascriptInterface @SuppressWarnings("unused")
        public void callAction(String jsonStr) {
            Gson gson = new Gson();
            LinkedTreeMap data = gson.fromJson(jsonStr, LinkedTreeMap.class);

            Log.d(TAG, jsonStr);

            String action = data.get("action").toString();
            switch (action) {
                case "add-to-calendar":
                    // The payload must be a JSON object, so that Gson yields the LinkedTreeMap
                    // that addToCalendar reads.
                    addToCalendar((LinkedTreeMap) data.get("payload"));
                    break;
                default:
                    Toast.makeText(mContext, "Ação não reconhecida por este aplicativo", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public String getProfile() {
            if (!isDocumentPage()) {
                return "";
            }
            // Starts a profile request, then reads the stored profile at once without waiting for
            // that request.
            new ProfileGetRequest().execute(); // Request profile
            String jsonData = "";
            try {
                // getString throws JSONException when a key is missing, so a profile lacking any
                // of the seven keys read here comes back as an empty string; a complete one comes
                // back as its JSON text.
                JSONObject profile = Profile.getFullData();

                // Validate profile
                String profile_emailStr = profile.getString("email");
                String profile_full_nameStr = profile.getString("full_name");
                String profile_companyStr = profile.getString("company");
                String profile_business_areasStr = profile.getString("business_areas");
                String profile_cityStr = profile.getString("city");
                String profile_state_nameStr = profile.getString("state_name");
                String profile_document_contact_codeStr = profile.getString("document_contact_code");

                if(profile_emailStr.isEmpty() || profile_full_nameStr.isEmpty() || profile_companyStr.isEmpty() ||
                        profile_business_areasStr.isEmpty() || profile_cityStr.isEmpty() || profile_state_nameStr.isEmpty() ||
                        profile_document_contact_codeStr.isEmpty()) {
                    // An incomplete profile is returned as it is
                }


                jsonData = profile.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonData;
        }


        /**
         * @return the base URL of the API
         */
        @JavascriptInterface @SuppressWarnings("unused")
        public String getBaseUrl() {
            // Reads the API address from the string resources, so the page calls the same server
            // the app uses.
            return mContext.getString(R.string.settings_api_v2_url);
        }


        /**
         * Reads date, start, end, title, event_title and room from the payload and opens the
         * calendar's insert screen for a busy event.
         */
        private void addToCalendar(LinkedTreeMap event_data) {
            Log.d(TAG, "addToCalendar");

            TimeZone myTimeZone = Calendar.getInstance().getTimeZone();

            // Parses "date time" as year, month and day, then the time, in the device's default
            // time zone; the single M accepts a month with one or two digits.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");

            Date start = new Date();
            Date end = start;

            // If the start fails to parse, both times stay at the current moment; if only the end
            // fails, the event ends at the moment parsing began.
            try {
                start = sdf.parse(event_data.get("date") + " " + event_data.get("start"));
                end = sdf.parse(event_data.get("date") + " " + event_data.get("end"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The calendar title joins title and event_title with " | ", and the description holds
            // title alone.
            String title = event_data.get("title").toString()+" | "+event_data.get("event_title").toString();

            Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start.getTime())
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTime())
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, event_data.get("title").toString())
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, event_data.get("room").toString())
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            mContext.startActivity(calendarIntent);

            // Send tracking event
            trackingAddToCalendarEvent(event_data);
        }
    }


    /**
     * Fetches a URL's body as text with OkHttp's blocking call on the background thread. It yields
     * null when no URL is passed or on an IOException, and openDocumentContent then skips saving.
     */
    private class getHTML extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            if(params.length > 0) {
                String url = params[0];
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                StringBuilder returnString = new StringBuilder();
                InputStream is = null;
                try {
                    Response response = client.newCall(request).execute();
                    is = response.body().byteStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        returnString.append(line).append('\n');
                    }
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                return returnString.toString();
            }
            return null;
        }
    }

    /**
     * Shared by both load paths of the document WebView: it records the current page for the
     * origin check and controls page visibility and the web form progress bar.
     */
    public class WebFormViewClient extends WebViewClient {
        private Context context;

        public WebFormViewClient(Context context) {
            super();
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Intercept and determine what to do with this URL
            Logger.debug(TAG + " URL intercepted-> " + url);

            // Returning true stops the WebView from loading the URL itself, so
            // HelperFunctions.handleUrl decides which links stay in the page.
            return HelperFunctions.handleUrl(context, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Only logs; the resource is loaded as usual.
            if (url.startsWith("https://links.example")) {
                Logger.debug(TAG + " App link MC " + url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before the page's scripts run, so WebAppInterface checks the page that is
            // being loaded.
            currentPageUrl = url;
            if (ShowOrHideWebViewInitialUse.equals("show")) {
                // When the page is not fully loaded we will hide the whole
                // layout and show a ProgressBar
                view.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Also hides the web form spinner from openDocumentContent and makes sure the page is
            // visible.
            ShowOrHideWebViewInitialUse = "hide";
            mWebViewProgressBar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
            super.onPageFinished(view, url);
        }
    }


    /**
     * Chrome client of the video WebView, showing full screen videos over the window's decor view.
     */
    private class MyChrome extends WebChromeClient {
        /**
         * Non-null while a full-screen video view is attached; it decides the poster and whether
         * onShowCustomView shows a view or hides the current one.
         */
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {}

        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster while no full-screen view is attached; otherwise a bitmap decoded from the
            // app's resources by id.
            return mCustomView == null ? null : BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Removes the full-screen view and restores the saved UI visibility and orientation, then
         * tells the WebView the view is gone and drops the callback.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second request while one view is showing closes the current one instead of
            // stacking views.
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // Saves the current UI flags and requested orientation before changing them, so
            // onHideCustomView can put them back.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }

    }

    /**
     * Default page handling for the video WebView; setting any WebViewClient makes links open
     * inside that WebView instead of in an external browser.
     */
    private class Browser_Home extends WebViewClient {

        Browser_Home() {}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

}
