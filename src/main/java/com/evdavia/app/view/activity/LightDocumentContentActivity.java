/*
 * Shows one document as a PDF reader: onCreate reads the document record from Firestore using the
 * code in the launch intent, and onDocumentRead fills mcDoc, the toolbar actions, the link lists
 * and the notifications. It then either opens a local copy of the file or requests a download, and
 * reloads once a DownloadStatusEvent for the same code reports that the download finished. The PDF
 * is copied into the cache directory and handed to PDFView, whose page, load, error and link
 * callbacks come back to this instance. A QR code for the document URI is built in the background
 * into a volatile field that the QR dialog task waits on. EventBus and connectivity-receiver
 * registrations are paired in onResume and onPause, and onDestroy keeps or deletes the file
 * depending on whether the document is pinned.
 */
package com.evdavia.app.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.event.DownloadStatusEvent;
import com.evdavia.app.event.GetProfileEvent;
import com.evdavia.app.event.UpdateDocumentContentEvent;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.Profile;
import com.evdavia.app.model.User;
import com.evdavia.app.network.download.DownloadManager;
import com.evdavia.app.network.request.ContactGetRequest;
import com.evdavia.app.newmodel.Link;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.component.EvdaviaAlertDialog;
import com.evdavia.app.view.component.EvdaviaNotificationDialog;
import com.evdavia.app.view.component.SplitToolbar;
import com.evdavia.app.view.component.VideoView;
import com.evdavia.app.view.util.ViewHelper;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Page;
import com.radaee.util.RadaeePluginCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own toolbar listener, notification-dialog listener and PDFView listener for page
 * changes, load completion, page errors and link taps, so every reader callback arrives on this
 * instance.
 */
public class LightDocumentContentActivity extends BaseEvdaviaActivity
        implements Toolbar.OnMenuItemClickListener, EvdaviaNotificationDialog.ActionsListener,
        OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, LinkHandler {
    /**
     * Set only by initializeSearch; showPDFFileOnScreen checks for null before using it.
     */
    public MenuItem searchItem;
    public SearchView searchView;
    /**
     * Assigned in onDocumentRead, so it stays null until the first successful read; onDestroy
     * checks for null before cancelling notifications 1 and 2.
     */
    NotificationManager mNotifyManager;
    /**
     * These link type codes are matched against Link.getType() in loadDocumentLinks and are passed
     * as the link type to the analytics click events.
     */
    private static final String EVDAVIA_LINK_TYPE = "mc1";
    private static final String WEB_LINK_TYPE = "web";
    private static final String STORE_LINK_TYPE = "sto";
    private static final String VIDEO_LINK_TYPE = "vid";
    private static final String FIREBASE_EVENT_OPEN_DOC = "open_doc";
    private static final String FIREBASE_EVENT_CLOSE_DOC = "close_doc";
    private static final String FIREBASE_EVENT_HOME_BUTTON = "home_button";
    private static final String FIREBASE_EVENT_BOOKMARK_BUTTON = "bookmark_button";
    private static final String FIREBASE_EVENT_CLICK_EXPORT = "click_export_phone_contact";
    private static final String FIREBASE_EVENT_PIN_FROM_READER = "offline_enabled_from_reader";
    private static final String FIREBASE_EVENT_UNPIN_FROM_READER = "offline_disabled_from_reader";
    private static final String FIREBASE_EVENT_WEB_FROM_READER = "click_web_link_from_reader";
    private static final String FIREBASE_EVENT_VIDEO_FROM_READER = "click_video_link_from_reader";
    private static final String FIREBASE_EVENT_STORE_FROM_READER = "click_store_link_from_reader";
    private static final String FIREBASE_EVENT_EXPORT_DONE = "export_phone_contact";
    private static final String FIREBASE_EVENT_BOOKMARK_TAP = "bookmark_tap";
    /**
     * Request code that onRequestPermissionsResult matches to continue the contact export.
     */
    private static final int REQUEST_WRITE_CONTACTS = 79;
    private static final String FIREBASE_EVENT_BOOKMARK_AUTOMATIC = "bookmark_auto";
    private static final String FIREBASE_EVENT_CLICK_NOTES = "open_notes_from_reader";
    private static final String FIREBASE_EVENT_START_DOWNLOAD = "start_download";
    private static final String TAG = "LightDocumentContentActivity";
    private static final String SCREEN_NAME = "Evdavia content screen";
    /**
     * Request code for the notes screen; onActivityResult clears isAddNoteActivity when it
     * returns.
     */
    private static final int ADD_NOTE_REQUEST = 32;
    private static final Object locker = new Object();

    private final ContactActivityHelper contactActivityHelper = new ContactActivityHelper(this);
    /**
     * Static, so it is shared by every instance of this activity; loadPDFFile opens a file only
     * while it is null, and the search opener needs it non-null and opened.
     */
    private static Document mPDFDoc = null;
    /**
     * Null until the Firestore read succeeds; the pin and unpin actions dereference it without a
     * check, as they show only once it has loaded, and the more popup's items wait for it.
     */
    private EvdaviaDocument mcDoc = null;
    /**
     * Taken from the launch intent; used for the Firestore lookup and to drop download events for
     * other documents.
     */
    private String docCode = null;
    /**
     * Name of the file currently handed to the reader; compared with mcDoc.getDocumentFileName()
     * to decide whether to reload, and checked for null or empty in onDestroy before the file is
     * deleted.
     */
    private String pdfDocumentName = null;
    /**
     * Rebuilt by loadDocumentLinks from mcDoc's links; openLinks and loadWebViewVideo only ever
     * use the first entry.
     */
    private ArrayList<String> webLinks = new ArrayList<>();
    private ArrayList<String> videoLinks = new ArrayList<>();
    private ArrayList<String> storeLinks = new ArrayList<>();
    /**
     * Updated by onPageChanged and by OpenTask; saved as the bookmark by the save action and, for
     * pinned documents, in onDestroy.
     */
    private int mLastViewedPage = 0;
    /**
     * The SplitToolbar menu, set in onCreateOptionsMenu; whichever of the menu creation and the
     * document read finishes second fills in the actions.
     */
    private Menu menu;
    private boolean mDidShowReader = false;

    /**
     * Written by GenerateQRCodeAsync on a pool thread and polled by ShowQRCodeAsync on another
     * thread; volatile makes the write visible to the polling loop.
     */
    private volatile Bitmap qrcodeImage = null;
    /**
     * Set by GenerateQRCodeAsync once it has finished, with or without an image, so that
     * ShowQRCodeAsync stops waiting even when encoding failed.
     */
    private volatile boolean qrcodeGenerated = false;
    /**
     * Ongoing download-progress notification, posted and cancelled under id 1.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Update-available notification, posted under id 2 when mcDoc reports the PDF as outdated.
     */
    private NotificationCompat.Builder mPDFBuilder;

    private boolean isAddNoteActivity = false;

    /**
     * Set when the first video link cannot be embedded; toggleWebViewVisibility then opens the
     * link externally instead of toggling the web view.
     */
    private boolean videoIsNotVimeoYoutubeOrMp4 = false;

    /**
     * Registered in onResume and unregistered in onPause, so it only receives connectivity changes
     * while the activity is in the foreground.
     */
    private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(@NonNull Context context, @NonNull Intent intent) {
            if (HelperFunctions.isInternetConnectionAvailable()) {
                getDocumentInformationFromService(docCode);
            }
        }
    };

    /**
     * Completion of the Firestore read started in onCreate; because the listener is registered
     * with the activity as its scope, it is dropped once the activity stops.
     */
    private OnCompleteListener<DocumentSnapshot> onDocumentRead = new OnCompleteListener<DocumentSnapshot>() {
        @Override
        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
            // Objects.requireNonNull throws if the task succeeded with a null result; a failed
            // read or a missing record only logs.
            if (task.isSuccessful() && (Objects.requireNonNull(task.getResult()).exists())) {
                mcDoc = task.getResult().toObject(EvdaviaDocument.class);
                // mUpdateDocument is a Boolean set in onCreate before the read starts, so unboxing
                // it here cannot meet null.
                if (mUpdateDocument) {
                    mcDoc.fileLocationUpdate();
                }
                // The QR code is encoded from the document URI on the thread pool, ready before
                // the user opens the QR dialog.
                (new GenerateQRCodeAsync(LightDocumentContentActivity.this, mcDoc.getDocumentURI())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                mcDoc.unsetIsNewDocument();
                mcDoc.updateReadTime();
                // Falls back to the document code as the title when the title is null or empty.
                if (mcDoc.title == null || mcDoc.title.isEmpty())
                    setTitle(mcDoc.getCode());
                else setTitle(mcDoc.getTitle());
                // The notification title is read from getTitle(), so it must be built after
                // setTitle above.
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(LightDocumentContentActivity.this);
                mBuilder.setContentTitle(LightDocumentContentActivity.this.getTitle())
                        .setOngoing(true)
                        .setContentText(getResources().getString(R.string.notification_download_text))
                        .setSmallIcon(R.drawable.ic_notification);

                LightDocumentContentActivity context = LightDocumentContentActivity.this;
                // Tapping the update notification relaunches this activity with
                // EVDAVIA_DOCUMENT_UPDATE set to true, which makes onCreate take the
                // forced-reload path.
                Intent resultIntent = new Intent(LightDocumentContentActivity.this, LightDocumentContentActivity.class);
                resultIntent.putExtra("EVDAVIA_DOCUMENT_CODE", mcDoc.getCode());
                resultIntent.putExtra("EVDAVIA_DOCUMENT_UPDATE", true);
                // FLAG_ONE_SHOT lets the pending intent fire only once.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mcDoc.getCode().hashCode(), resultIntent, PendingIntent.FLAG_ONE_SHOT);
                mPDFBuilder = new NotificationCompat.Builder(context);
                mPDFBuilder.setContentTitle(context.getResources().getString(R.string.notification_update_available))
                        .setContentText(context.getTitle())
                        .setAutoCancel(true)
                        .setContentIntent(resultPendingIntent)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_notification);
                // If the menu does not exist yet, onCreateOptionsMenu makes these same three calls
                // later, once mcDoc is non-null.
                if (menu != null) {
                    updateDocActions();
                    loadDocumentLinks();
                    loadWebViewVideo();
                }
                // Reloads when the file name differs from the one on screen or an update was
                // requested; mUpdateDocument is cleared first so that it forces only one reload.
                if (!mcDoc.getDocumentFileName().equals(pdfDocumentName) || mUpdateDocument) {
                    mUpdateDocument = false;
                    Logger.debug("Loading PDF Document = " + mcDoc.getDocumentFileName());
                    checkAndLoadEvdavia();
                }
            } else {
                Log.d(TAG, "Cant load document");
            }
        }
    };
    private int pageIndex;
    /**
     * Views assigned by ButterKnife.bind in onCreate; they are null until then.
     */
    @Bind(R.id.pdfview)
    PDFView mReaderView;
    @Bind(R.id.document_actions)
    SplitToolbar mDocActions;
    @Bind(R.id.progress_dialog)
    View progressDialog;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.layout_document_content)
    LinearLayout layout;
    @Bind(R.id.myWebView)
    WebView mWebView;
    /**
     * Makes sure the read-document analytics event goes out at most once per activity instance.
     */
    private Boolean readEventSent = false;


    private Boolean mUpdateDocument;

    /**
     * setContentView must come before ButterKnife.bind, which looks the views up in the layout,
     * and the PDF library is set up before the reader is shown.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evdavia_content_light);
        // Fullscreen is applied only if the activity starts in landscape; onDestroy clears it
        // under the same condition.
        if (isLandscape())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initPDFLibrary();

        ButterKnife.bind(this);
        RadaeePluginCallback.getInstance().willShowReader();

        setupToolbar().withBackAction().setBackButtonIcon(R.drawable.close_icon);

        // Hides the progress view when the PDF library's cache is turned off.
        if (!Global.cacheEnabled)
            findViewById(R.id.progress).setVisibility(View.GONE);


        // Without an intent, docCode stays null and the update flag defaults to false.
        if (getIntent() != null) {
            docCode = getIntent().getStringExtra("EVDAVIA_DOCUMENT_CODE");
            mUpdateDocument = getIntent().getBooleanExtra("EVDAVIA_DOCUMENT_UPDATE", false);
        } else {
            mUpdateDocument = false;
        }

        FirebaseAnalyticsUtil.with(this)
                .sendEvent(FIREBASE_EVENT_OPEN_DOC);
        // The Firestore read is asynchronous; everything that depends on mcDoc continues in
        // onDocumentRead.
        FirebaseFacade.getFirestoreEvdaviaDocRef(docCode).get().addOnCompleteListener(this, onDocumentRead);
    }

    /**
     * Re-sizes the video web view for the new orientation without recreating the activity.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setThumbView();
        checkWebViewOrientation();
    }

    /**
     * Global.Init has to run before any other call into the PDF library; onCreate calls this
     * before binding views.
     */
    private void initPDFLibrary() {
        // Init library context
        Global.Init(this);
        Global.debug_mode = false;
        Global.setAnnotTransparency(0);
    }

    /**
     * Registers for EventBus and connectivity broadcasts; onPause undoes both, so the two must
     * stay paired or the unregister calls will fail.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Reopens the file on return only when a record is known, no download is running for it,
        // and a different file is on screen.
        if (mcDoc != null && !DownloadManager.getInstance().isInDownload(mcDoc) && !mcDoc.getDocumentFileName().equals(pdfDocumentName)) {
            loadPDFFile(mcDoc.getDocumentFileName());
        }
        registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        getDocumentInformationFromService(docCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(connectivityChangeReceiver);
    }

    /**
     * Inflates the actions into the SplitToolbar rather than the menu passed in, and returns true
     * so the options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        mDocActions.inflateMenu(R.menu.document_content);
        mDocActions.setOnMenuItemClickListener(this);

        this.menu = mDocActions.getMenu();
        if (mcDoc != null) {
            updateDocActions();
            loadDocumentLinks();
            loadWebViewVideo();
        }

        return true;
    }


    /**
     * The toolbar back arrow closes the reader; onDestroy then does the cleanup.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Handles the SplitToolbar actions; the more action builds a popup whose items are handled in
     * an inner listener.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_more: {
                // The popup is anchored to the more action's view, so the action must be on
                // screen.
                PopupMenu popup = new PopupMenu(this, findViewById(R.id.action_more));
                popup.inflate(R.menu.document_popup_menu);
                if (mcDoc != null) {
                    // The QR entry is shown only for documents that allow sharing; before the read
                    // completes it keeps the visibility set in the menu resource.
                    popup.getMenu().findItem(R.id.action_qrcode).setVisible(mcDoc.isShareEnabled());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(final MenuItem item) {
                        // Every item but home acts on the document record, so until the Firestore
                        // read has succeeded they do nothing.
                        if (mcDoc == null && item.getItemId() != R.id.action_home) {
                            return true;
                        }
                        if (item.getItemId() == R.id.action_home) {
                            // Jumps to the first page with animation.
                            mReaderView.jumpTo(0, true);
                            FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                                    .sendEvent(FIREBASE_EVENT_HOME_BUTTON);
                        } else if (item.getItemId() == R.id.action_export) {
                            FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                                    .sendEvent(FIREBASE_EVENT_CLICK_EXPORT);
                            // Exports at once when WRITE_CONTACTS is granted; otherwise
                            // onRequestPermissionsResult continues after the system dialog.
                            if (ActivityCompat.checkSelfPermission(LightDocumentContentActivity.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                exportContact();
                            } else {
                                //if permission not granted, so we ask the system to show a dialog
                                ActivityCompat.requestPermissions(LightDocumentContentActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS}, REQUEST_WRITE_CONTACTS);
                            }
                        } else if (item.getItemId() == R.id.action_remove) {
                            ViewHelper.showRemoveDocumentDialog(LightDocumentContentActivity.this, mcDoc, true, true);
                        } else if (item.getItemId() == R.id.action_report) {
                            ViewHelper.showReportDocumentDialog(LightDocumentContentActivity.this, mcDoc, User.getData("user_email"), true);
                        } else if (item.getItemId() == R.id.action_save) {
                            // The bookmark event is logged only when savePage reports success.
                            if (mcDoc.savePage(mLastViewedPage, LightDocumentContentActivity.this, false)) {
                                FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                                        .sendEvent(FIREBASE_EVENT_BOOKMARK_BUTTON);
                            }
                        } else if (item.getItemId() == R.id.action_qrcode) {
                            // ShowQRCodeAsync blocks on a pool thread until the generator has
                            // finished, so it runs on THREAD_POOL_EXECUTOR alongside the generator.
                            (new ShowQRCodeAsync(LightDocumentContentActivity.this, mcDoc)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (item.getItemId() == R.id.action_note) {
                            // Notes are opened for result so that onActivityResult can reset
                            // isAddNoteActivity.
                            isAddNoteActivity = true;
                            FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                                    .setId(mcDoc.code)
                                    .setName("evdavia")
                                    .sendEvent(FIREBASE_EVENT_CLICK_NOTES);
                            Intent sendNoteIntent = new Intent(LightDocumentContentActivity.this, AddNoteActivity.class);
                            sendNoteIntent.putExtra("EVDAVIA_DOCUMENT_ID", mcDoc.getRelationshipId());
                            sendNoteIntent.putExtra("EVDAVIA_DOCUMENT_CODE", mcDoc.getCode());
                            sendNoteIntent.putExtra("EVDAVIA_DOCUMENT_TITLE", mcDoc.getTitle());
                            sendNoteIntent.putExtra("EVDAVIA_DOCUMENT_NOTES", mcDoc.getNotes());
                            startActivityForResult(sendNoteIntent, ADD_NOTE_REQUEST);
                        }

                        return true;
                    }
                });
                // MenuPopupHelper with forced icons shows the popup items with their icons.
                MenuPopupHelper menuHelper = new MenuPopupHelper(this, (MenuBuilder) popup.getMenu(), findViewById(R.id.action_more));
                menuHelper.setForceShowIcon(true);
                menuHelper.show();
                break;
            }
            // Store and web buttons open only the first link of their kind, and the click is
            // logged.
            case R.id.action_store:
                openLinks(STORE_LINK_TYPE, storeLinks);
                FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_STORE_FROM_READER);
                break;
            case R.id.action_web:
                openLinks(WEB_LINK_TYPE, webLinks);
                FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_WEB_FROM_READER);
                break;
            // Shows or hides the embedded player, or opens the link externally when it cannot be
            // embedded.
            case R.id.action_video:
                toggleWebViewVisibility();
                FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_VIDEO_FROM_READER);
                break;
            // Swaps which of the pin and unpin actions is visible and stores the keep-on-device
            // choice on the document.
            case R.id.action_pin: {
                this.menu.findItem(R.id.action_unpin).setVisible(true);
                this.menu.findItem(R.id.action_pin).setVisible(false);
                mcDoc.keepOnDevice(true);
                FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_PIN_FROM_READER);
                break;
            }
            case R.id.action_unpin: {
                menu.findItem(R.id.action_unpin).setVisible(false);
                menu.findItem(R.id.action_pin).setVisible(true);
                mcDoc.keepOnDevice(false);
                FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_UNPIN_FROM_READER);
                break;
            }
            // Sharing is skipped while no document record is loaded.
            case R.id.action_share:
                if (mcDoc != null)
                    ViewHelper.shareDocument(this, mcDoc, true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts density-independent pixels with the system display density and truncates; for
     * example, 120 dp at density 1.5 gives 180 px, and 200 dp at 2.0 gives 400 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Landscape gives the player 120 dp of height and portrait 200 dp; only the layout params are
     * changed here.
     */
    private void checkWebViewOrientation() {
        if (isLandscape()) {
            mWebView.getLayoutParams().height = dpToPx(120);
        } else {
            mWebView.getLayoutParams().height = dpToPx(200);
        }
    }

    /**
     * Handles full-screen video from the web view by placing the player's view over the window's
     * decor view and restoring the saved UI state afterwards.
     */
    private class MyChrome extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        /**
         * Returns no poster while no custom view is shown; otherwise it decodes a fixed drawable
         * resource.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Restores the system UI visibility and orientation saved in onShowCustomView, then tells
         * the page that full screen ended.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        /**
         * A second request while a view is already shown hides the current one and returns without
         * showing the new view.
         */
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            this.mCustomView = view;
            // The UI visibility and orientation are saved before anything changes, so that
            // onHideCustomView can restore them.
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            this.mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Setting a WebViewClient keeps page navigation inside the web view; both overrides only call
     * super.
     */
    private class Browser_Home extends WebViewClient {
        Browser_Home() {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    /**
     * Builds the embedded player for the first video link, or hides the web view when there is
     * none; it runs again every time the menu or the document record is refreshed.
     */
    private void loadWebViewVideo() {
        String htmlVideo;
        mWebView.setWebViewClient(new LightDocumentContentActivity.Browser_Home());
        mWebView.setWebChromeClient(new MyChrome());
        mWebView.getSettings().setJavaScriptEnabled(true);

        WebSettings webset = mWebView.getSettings();
        webset.setJavaScriptEnabled(true);
        webset.setAllowFileAccess(true);
        webset.setAppCacheEnabled(true);

        // Only the first video link is played; the web view's height is fixed for the current
        // orientation first.
        if (videoLinks.size() > 0) {
            String baseVideoURL = videoLinks.get(0);
            checkWebViewOrientation();
            htmlVideo = VideoView.getVideoHTMLWithoutSets(baseVideoURL);
            // A null HTML result marks the link as one that cannot be embedded, so the video
            // button opens it externally later.
            if (htmlVideo == null) {
                mWebView.setVisibility(View.GONE);
                menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_action_video));
                videoIsNotVimeoYoutubeOrMp4 = true;
            }
        } else {
            // With no video links the web view is hidden and loaded with a placeholder page.
            mWebView.setVisibility(View.GONE);
            htmlVideo = "<h1>No data found</h1>";
        }
        mWebView.loadData(htmlVideo, "text/html", "UTF-8");
    }

    /**
     * The icon follows the state: the show icon when the player becomes visible, the hide icon
     * when it is hidden.
     */
    private void toggleWebViewVisibility() {
        if (videoIsNotVimeoYoutubeOrMp4) {
            Uri videoURI = Uri.parse(videoLinks.get(0));
            Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
            startActivity(intent);
        } else if (mWebView.getVisibility() == View.GONE) {
            mWebView.setVisibility(View.VISIBLE);
            menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_video_show));
        } else {
            mWebView.setVisibility(View.GONE);
            menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_video_hide));
        }
    }

    /**
     * Opens the first link of a list and does nothing for an empty list.
     */
    private void openLinks(String linkType, List<String> links) {
        if (links.size() > 0) {
            String link = links.get(0);
            if (!link.contains("http"))
                link = "http://" + link;
            // Links that VideoView recognises play in its own viewer; the rest go to whatever app
            // handles ACTION_VIEW.
            if (VideoView.checkForVideo(link)) {
                new VideoView(LightDocumentContentActivity.this).showVideo(link);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
            // The analytics event records the link after the scheme was added.
            Analytics.from(this, mcDoc).sendClickLinkEvent(linkType, link);
        }
    }

    protected void getDocumentInformationFromService(String documentCode) {
        if (HelperFunctions.isInternetConnectionAvailable()) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Syncs the pin, unpin and share actions with the record; it does nothing until both mcDoc and
     * the menu exist.
     */
    private void updateDocActions() {
        if (mcDoc == null || menu == null) return;
        // Download actions
        if (mcDoc.getPinned()) {
            menu.findItem(R.id.action_unpin).setVisible(true);
            menu.findItem(R.id.action_pin).setVisible(false);
        }
        else {
            menu.findItem(R.id.action_pin).setVisible(true);
            menu.findItem(R.id.action_unpin).setVisible(false);
        }
        // Map documents hide both pin actions, overriding the choice above.
        if (mcDoc.isMap()) {
            menu.findItem(R.id.action_pin).setVisible(false);
            menu.findItem(R.id.action_unpin).setVisible(false);

        }

        if (mcDoc.isShareEnabled()) {
            menu.findItem(R.id.action_share).setVisible(true);
        } else {
            menu.findItem(R.id.action_share).setVisible(false);
        }
    }

    /**
     * Sorts the record's links into the web, video and store lists and shows each toolbar button
     * only when its list is non-empty.
     */
    private void loadDocumentLinks() {
        if (mcDoc == null || menu == null) return;
        // The lists are cleared first, so repeated calls from the menu and the read callback do
        // not duplicate entries.
        webLinks.clear();
        videoLinks.clear();
        storeLinks.clear();
        ArrayList<Link> evdaviaLinks = mcDoc.getLinks();
        if (evdaviaLinks != null) {
            for (Link l : mcDoc.getLinks()) {
                // Links whose type is not one of the three known codes are skipped.
                switch (l.getType()) {
                    case WEB_LINK_TYPE:
                        webLinks.add(l.getUrl());
                        break;
                    case VIDEO_LINK_TYPE:
                        videoLinks.add(l.getUrl());
                        break;
                    case STORE_LINK_TYPE:
                        storeLinks.add(l.getUrl());
                        break;
                }
            }
        }
        menu.findItem(R.id.action_web).setVisible(webLinks.size() > 0);
        menu.findItem(R.id.action_video).setVisible(videoLinks.size() > 0);
        menu.findItem(R.id.action_store).setVisible(storeLinks.size() > 0);
    }

    /**
     * Stores the code, the shown file name and whether the activity is being kept rather than
     * finished.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        savedInstanceState.putString("EVDAVIA_DOCUMENT_CODE", docCode);
        savedInstanceState.putString("CURRENT_PDF_DOCUMENT", pdfDocumentName);
        savedInstanceState.putBoolean("FROM_ORIENTATION", !isFinishing());
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Runs the reader shutdown hooks around the cleanup: willCloseReader before, didCloseReader
     * after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        ViewHelper.dismissDialog();
        if (mNotifyManager != null) {
            // Id 1 is the download progress and id 2 is the update-available notice.
            mNotifyManager.cancel(1);
            mNotifyManager.cancel(2);
        }
        RadaeePluginCallback.getInstance().willCloseReader();

        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                .sendEvent(FIREBASE_EVENT_CLOSE_DOC);
        // Unpinned documents lose their file, unless nothing was opened or a download is still
        // running, and restart at page 0; pinned documents keep the page the reader was on.
        if (mcDoc != null) {
            if (!mcDoc.getPinned()) {
                if (pdfDocumentName != null && !"".equals(pdfDocumentName) && !DownloadManager.getInstance().isInDownload(mcDoc)) {
                    mcDoc.deleteFile();
                }
                mcDoc.setLastViewedPage(0);
            } else if (mcDoc.savePage(mLastViewedPage, this, false)) {
                FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                        .sendEvent(FIREBASE_EVENT_BOOKMARK_AUTOMATIC);
            }
        }
        // Pending downloads are cancelled only after the isInDownload checks above have used their
        // state.
        DownloadManager.getInstance().cancel();
        Global.RemoveTmp();
        super.onDestroy();
        RadaeePluginCallback.getInstance().didCloseReader();
    }


    /**
     * Opens the local file when it exists and is not being downloaded; otherwise it starts a
     * download.
     */
    private void checkAndLoadEvdavia() {
        if (mcDoc != null) {
            if (HelperFunctions.PDFExists(this, mcDoc) && !DownloadManager.getInstance().isInDownload(mcDoc)) {
                loadPDFFile(mcDoc.getDocumentFileName());
            } else
                checkAndDownloadFile();

        }
    }

    /**
     * Relies on onDocumentRead having set mcDoc, mNotifyManager and mPDFBuilder, which holds for
     * every caller; synchronized keeps the copy and open from running twice at once.
     */
    private synchronized void loadPDFFile(String pdfFile) {
        if (this.mcDoc.isPDFOutdated()) {
            mNotifyManager.notify(2, mPDFBuilder.build());
        }
        // A file is opened only while the static mPDFDoc is null.
        if (mPDFDoc != null) {
        } else {
            // Downloaded files live in the app's private docs directory; openRenderer takes them
            // from there.
            String docsPath = getDir("docs", MODE_PRIVATE).getAbsolutePath() + "/";
            try {
                openRenderer(getApplicationContext(), docsPath, pdfFile);
                // The name is recorded only after openRenderer succeeds, so after an IOException
                // the old name stays and the next check tries again.
                pdfDocumentName = pdfFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the download progress overlay if it is not already visible.
     */
    private void showProgressDownload() {
        if (progressDialog.getVisibility() != View.VISIBLE) progressDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Applies only progress larger than what the bar shows, and mirrors it into notification 1
     * with a maximum of 100.
     */
    private void setDownloadProgress(int aProgress) {
        if (aProgress > progressBar.getProgress()) {
            progressBar.setProgress(aProgress);
            mBuilder.setProgress(100, aProgress, false);
            mNotifyManager.notify(1, mBuilder.build());
        }

    }

    /**
     * Hides the overlay and removes the progress notification, once onDocumentRead has made
     * mNotifyManager; a download event can arrive before that.
     */
    private void dismissProgressDialog() {
        if (progressDialog.getVisibility() == View.VISIBLE) progressDialog.setVisibility(View.GONE);
        if (mNotifyManager != null) mNotifyManager.cancel(1);
    }


    @Override
    public void onNotificationDialogBackPressed() {
        finish();
    }

    @Override
    public void onNotificationDialogDismissed() {
        finish();
    }

    /**
     * Offline, it shows a notification dialog whose back and dismiss callbacks both finish this
     * activity.
     */
    private void checkAndDownloadFile() {
        if (HelperFunctions.isInternetConnectionAvailable()) {
            FirebaseAnalyticsUtil.with(LightDocumentContentActivity.this)
                    .sendEvent(FIREBASE_EVENT_START_DOWNLOAD);
            showProgressDownload();
            Handler mHandler = new Handler();
            // The download request is posted 300 ms later on the main thread, after the progress
            // overlay has been shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("Request Download of Evdavia = " + mcDoc.code);
                    Logger.debug("File = " + mcDoc.getFileLocation());
                    Logger.debug("Evdavia Download Status = " + mcDoc.getDownloadStatus());
                    mcDoc.requestDownloadFile();
                }
            }, 300);

        } else {
            ViewHelper.showNotificationDialog(this, R.string.no_connection_to_load_document_data, this);
        }
    }

    /**
     * Only contact documents can be exported: online they fetch the profile, and the result
     * arrives as a GetProfileEvent in onGetContactResult.
     */
    private void exportContact() {
        if (mcDoc.isContact()) {
            if (HelperFunctions.isInternetConnectionAvailable()) {
                new ContactGetRequest(mcDoc.code).execute();
            } else {
                Snackbar.make(layout, R.string.export_internet_error, Snackbar.LENGTH_LONG).show();
            }
        } else {
            EvdaviaAlertDialog alertDialog = EvdaviaAlertDialog.create(this);
            alertDialog.setTitle(R.string.dialog_not_contact_title)
                    .setMessage(R.string.dialog_not_contact_message)
                    .setPositiveButton(R.string.ok, new EvdaviaAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(EvdaviaAlertDialog dialog, View which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_NOTE_REQUEST) {
            isAddNoteActivity = false;
        }
    }

    /**
     * Retries the export when WRITE_CONTACTS is granted; on denial it shows a dialog whose only
     * button dismisses it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_CONTACTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportContact();
                } else {
                    final AlertDialog.Builder builder = ViewHelper.newDialogBuilder(this);
                    builder.setTitle(R.string.camera_permission_need_title)
                            .setMessage(R.string.camera_permission_need_message)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                     ViewHelper.showAlertDialog(builder);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reveals search, starts OpenTask, sends the read event once per instance and logs a
     * select-content event on every call.
     */
    private void showPDFFileOnScreen() {
        if (searchItem != null)
            this.searchItem.setVisible(true);
        new OpenTask().execute();
        if (!readEventSent) {
            Analytics.from(this, mcDoc).sendReadDocumentEvent();
            readEventSent = true;
        }
        FirebaseAnalyticsUtil.with(this)
                .setScreenName(SCREEN_NAME)
                .setId(mcDoc.code)
                .setName(mcDoc.title)
                .sendSelectContent();
    }

    /**
     * A content-update event starts a new download for the current document once its record has
     * loaded; before that, onDocumentRead loads the document itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpdated(final UpdateDocumentContentEvent event) {
        if (mcDoc != null)
            checkAndDownloadFile();
    }

    /**
     * On success the fetched profile is written to the device contacts; on failure a snackbar
     * appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetContactResult(GetProfileEvent event) {
        if (event.isSuccess) {
            addContact(event.profile);
        } else {
            Snackbar.make(layout, R.string.export_error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStatusUpdate(DownloadStatusEvent event) {
        // Events for other document codes are ignored, since the download manager reports every
        // download.
        if (event.docCode.equals(docCode)) {
            switch (event.status) {
                // Done refreshes the file location and opens the file, then hides the progress
                // UI.
                case DownloadManager.STATUS_DONE:
                    if (mcDoc != null) {
                        mcDoc.fileLocationUpdate();
                        loadPDFFile(mcDoc.getDocumentFileName());
                    }
                    dismissProgressDialog();
                    break;
                // Failed hides the progress UI and shows the event's failure message; closing
                // that dialog finishes the activity.
                case DownloadManager.STATUS_FAILED:
                    dismissProgressDialog();
                    ViewHelper.showNotificationDialog(this, event.failureMessage , this );
                    break;
                // Because the bar is reset to 0 first, any positive progress passes the check in
                // setDownloadProgress and updates the notification.
                case DownloadManager.STATUS_IN_PROGRESS:
                    progressBar.setProgress(0);
                    if (progressDialog.getVisibility() == View.VISIBLE)
                        setDownloadProgress((int) event.progress);
                    break;
                default:
                    break;
            }
        }
    }

    private void addContact(@NonNull Profile profile) {
        contactActivityHelper.addContact(profile, layout);
    }

    /**
     * Adds the search UI to the given menu, with previous and next buttons placed inside the
     * SearchView's first child layout.
     */
    public void initializeSearch(Menu menu) {
        getMenuInflater().inflate(R.menu.document_search, menu);
        searchItem = menu.findItem(R.id.document_search_start);
        searchView = (SearchView) searchItem.getActionView();
        searchItem.setVisible(false);
        // Search is shown only when the PDF view has been bound.
        if (mReaderView != null)
            searchItem.setVisible(true);

        // Cancel clears the query and collapses the view, which triggers the close listener below.
        final MenuItem cancelSearch = menu.findItem(R.id.document_search_cancel);
        cancelSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
                return true;
            }
        });

        final ImageButton previousSearch = new ImageButton(this);
        previousSearch.setBackgroundColor(Color.TRANSPARENT);
        previousSearch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_previous));
        previousSearch.setVisibility(View.GONE);
        previousSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The previous and next buttons only reset searchFinished.
                if (searchFinished) {
                    searchFinished = false;
                }
            }
        });
        ((LinearLayout) searchView.getChildAt(0)).addView(previousSearch);

        final ImageButton nextSearch = new ImageButton(this);
        nextSearch.setBackgroundColor(Color.TRANSPARENT);
        nextSearch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_next));
        nextSearch.setVisibility(View.GONE);
        nextSearch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (searchFinished) {
                    searchFinished = false;
                }
            }
        });
        ((LinearLayout) searchView.getChildAt(0)).addView(nextSearch);

        searchView.setQueryHint(getString(R.string.search_document_hint));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.findViewById(R.id.search_src_text).setBackgroundColor(Color.WHITE);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.GRAY);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.BLACK);

        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageDrawable(null);
        // The close button is blanked and disabled, so leaving search goes only through the cancel
        // item.
        searchView.findViewById(R.id.search_close_btn).setEnabled(false);

        // Typing sets searchFinished and submitting clears it; returning false from submit leaves
        // the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String query) {
                if (searchFinished) {
                    searchFinished = false;
                }
                return false;
            }

            @Override public boolean onQueryTextChange(String s) {
                searchFinished = true;
                return true;
            }
        });

        // Search opens only on an opened document: it hides the back button and the document
        // actions and shows the search controls, and on an unopened document it collapses again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mPDFDoc != null) {
                    if (mPDFDoc.IsOpened()) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getSupportActionBar().setDisplayShowHomeEnabled(false);
                        }
                        mDocActions.setVisibility(View.GONE);
                        cancelSearch.setVisible(true);
                        nextSearch.setVisibility(View.VISIBLE);
                        previousSearch.setVisibility(View.VISIBLE);
                    } else {
                        searchView.setIconified(true);
                    }
                }
            }
        });

        // Undoes everything the search opener changed; returning false lets the SearchView
        // collapse as usual.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override public boolean onClose() {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }

                mDocActions.setVisibility(View.VISIBLE);
                cancelSearch.setVisible(false);
                nextSearch.setVisibility(View.GONE);
                previousSearch.setVisibility(View.GONE);
                return false;
            }
        });

    }

    /**
     * Evdavia URLs open MainActivity with the extracted code, other valid URLs open as external
     * links, and anything else is ignored; each handled link is logged with its type.
     */
    public void handleUrl(String url) {
        if (HelperFunctions.isValidMCUrl(url)) {
            Analytics.from(this, mcDoc).sendClickLinkEvent(EVDAVIA_LINK_TYPE, url);

            String mcCode = HelperFunctions.getMCCode(url);
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("evdavia", mcCode);
            startActivity(intent);

        } else if (HelperFunctions.isValidURL(url)) {
            Analytics.from(this, mcDoc).sendClickLinkEvent(WEB_LINK_TYPE, url);

            ViewHelper.showExternalLink(this, url);
        }
    }


    private void setThumbView() {
    }

    private boolean isLandscape() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private boolean isPortrait() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public void OnPDFPageModified(int pageno) {
    }

    /**
     * Taps on empty space (null annotation) are ignored; otherwise the annotation's URI goes to
     * handleUrl.
     */
    public void OnPDFAnnotTapped(int pageno, Page.Annotation annot) {
        if (annot != null) {
            handleUrl(annot.GetURI());
        }
    }

    /**
     * Keeps the page the reader is on for bookmarks and for the save in onDestroy.
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
        mLastViewedPage = page;
        Log.d(TAG, "Page: " + Integer.toString(page));
    }

    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onPageError(int page, Throwable t) {

    }

    /**
     * Throws IOException when the docs file cannot be read or the cache copy cannot be written;
     * loadPDFFile catches it.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer(Context context, String docsPath, String filename) throws IOException {
        // Copy the PDF from the docs directory into the cache directory if it is not there yet
        File file = new File(context.getCacheDir(), filename);
        // An existing cache copy is reused as it is; only a missing one is copied from the docs
        // directory in 1 KB chunks, and a copy cut short is removed, so the next open copies again.
        if (!file.exists()) {
            File docsDir = this.getDir("docs", MODE_PRIVATE);
            File sourceLocation = new File(docsDir, filename);
            InputStream is = new FileInputStream(sourceLocation);
            FileOutputStream fos = new FileOutputStream(file);

            int read;
            byte[] buffer = new byte[1024];
            try {
                while ((read = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, read);
                }
            } catch (IOException e) {
                fos.close();
                file.delete();
                throw e;
            }
            is.close();
            fos.close();
        }
        // The reader opens at the document's saved page and sends page changes, link taps, load
        // and page errors back to this activity.
        mReaderView.fromFile(file)

                .defaultPage(mcDoc.getLastViewedPage())
                .onPageChange(this)
                .linkHandler(this)

                .enableAnnotationRendering(true)
                .onLoad(this)
                .scrollHandle(new DefaultScrollHandle(this))
                .spacing(10) // in dp

                .onPageError(this)
                .onPageChange(this)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }


    /**
     * Fraction of the window's shorter side used for the QR image and for the dialog that shows
     * it.
     */
    private static double QRCODE_FACTOR = 0.8;

    /**
     * Link taps inside the PDF are handed to HelperFunctions.handleUrl together with this
     * activity.
     */
    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        String uri = event.getLink().getUri();
        Log.d(TAG, "Link clicked -> " + uri);
        HelperFunctions.handleUrl(this, uri);
    }


    /**
     * Encodes the document URI as a QR bitmap on a pool thread; the weak reference lets the
     * activity be collected while the task is still pending.
     */
    protected static class GenerateQRCodeAsync extends AsyncTask<Void, Void, Void> {

        WeakReference<LightDocumentContentActivity> activityReference;
        String documentUri;

        GenerateQRCodeAsync(LightDocumentContentActivity activity, String documentUri) {
            activityReference = new WeakReference<>(activity);
            this.documentUri = documentUri;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            LightDocumentContentActivity activity = activityReference.get();
            if (activity == null)
                return null;

            QRCodeWriter writer = new QRCodeWriter();
            try {
                // Wait until the decor view has been laid out
                while (Math.min(activity.getWindow().getDecorView().getHeight(),
                        activity.getWindow().getDecorView().getWidth()) == 0) {
                }
                // For example, a 1080 x 1920 decor view gives min 1080, and 0.8 x 1080 = 864
                // pixels per side.
                int size = (int) (QRCODE_FACTOR *
                        Math.min
                                (activity.getWindow().getDecorView().getHeight(),
                                        activity.getWindow().getDecorView().getWidth()));
                // When the scaled size is not positive, the full shorter side is used instead.
                if (size <= 0 || size <= 0) {
                    size = Math.min(
                            activity.getWindow().getDecorView().getHeight(),
                            activity.getWindow().getDecorView().getWidth());
                }
                BitMatrix bitMatrix = writer.encode(documentUri, BarcodeFormat.QR_CODE, size, size);
                Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
                // Writes each module as a black or white pixel, with i as x and j as y, into an
                // RGB_565 bitmap of the same size.
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
                activity.qrcodeImage = bmp;

            } catch (WriterException ex) {
                // An encoding failure leaves qrcodeImage null.
                activity.qrcodeImage = null;
                ex.printStackTrace();
            }
            activity.qrcodeGenerated = true;
            return null;
        }
    }


    /**
     * Shows a progress dialog at once, waits off the main thread for GenerateQRCodeAsync to
     * finish, then replaces the dialog's content with the QR image.
     */
    protected static class ShowQRCodeAsync extends AsyncTask<Void, Void, Void> {

        WeakReference<LightDocumentContentActivity> activityReference;
        EvdaviaDocument mcDoc;
        int height, width;
        AlertDialog dialog;

        private ShowQRCodeAsync(LightDocumentContentActivity activity, EvdaviaDocument mcDoc) {
            activityReference = new WeakReference<>(activity);
            this.mcDoc = mcDoc;
        }

        /**
         * Runs on the main thread before the wait; it sizes the dialog to the same square as the
         * generated image.
         */
        protected void onPreExecute() {
            LightDocumentContentActivity activity = activityReference.get();
            if (activity == null)
                return;

            height = width = (int) (QRCODE_FACTOR *
                    Math.min(activity.getWindow().getDecorView().getHeight(),
                            activity.getWindow().getDecorView().getWidth()));

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(new ProgressBar(activity));
            dialog = builder.create();
            dialog.show();
            // Sizing and the transparent background need the dialog window, so both are skipped
            // when it is null.
            if (dialog.getWindow() == null)
                return;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        /**
         * Returns once GenerateQRCodeAsync has finished, with or without an image.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            LightDocumentContentActivity activity = activityReference.get();

            // Wait until the QR code image has been generated
            while (activity != null && activity.qrcodeImage == null && !activity.qrcodeGenerated){
            }

            return null;
        }

        /**
         * The image is shown only when the bitmap exists and the document still allows sharing;
         * when encoding failed the progress dialog closes, and otherwise it stays.
         */
        protected void onPostExecute(Void result) {
            LightDocumentContentActivity activity = activityReference.get();
            if (activity == null)
                return;

            if (activity.qrcodeImage != null) {
                if (!mcDoc.isShareEnabled()) {
                    return;
                }
                ImageView iv = new ImageView(activity);
                iv.setImageBitmap(this.activityReference.get().qrcodeImage);
                dialog.setContentView(iv);
            } else {
                dialog.dismiss();
            }
        }
    }



    /**
     * Set by typing in the search field and cleared by submit, previous and next.
     */
    private boolean searchFinished;


    /**
     * Fetches the page sizes in the background when mPDFDoc is set, then restores the saved page
     * on the main thread.
     */
    private class OpenTask extends AsyncTask<Void, Integer, Integer> {
        protected Integer doInBackground(Void... param) {
            if (mPDFDoc != null) {
                mPDFDoc.GetPagesMaxSize();
            }
            return null;
        }

        /**
         * Resets mLastViewedPage to the page stored on the record, so a later save without paging
         * keeps that page.
         */
        protected void onPostExecute(Integer result) {
            mLastViewedPage = mcDoc.getLastViewedPage();
            setThumbView();
        }
    }
}
