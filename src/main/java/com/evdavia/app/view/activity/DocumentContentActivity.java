/*
 * Shows one stored document as a PDF reader screen, with a toolbar of link, share, pin and note
 * actions, a search field, a strip of page thumbnails and an optional embedded video. onCreate
 * closes any PDF left open, then reads the document record from Firestore. onDocumentRead builds
 * the model, the notifications and the menu state, then calls checkAndLoadEvdavia, which either
 * opens the local file through loadPDFFile or requests a download. Download progress comes back as
 * DownloadStatusEvent on the EventBus, which is registered only between onResume and onPause, and
 * a finished download calls loadPDFFile again. The menu and the Firestore result can arrive in
 * either order, so both paths run updateDocActions, loadDocumentLinks and loadWebViewVideo once
 * both exist.
 */
package com.evdavia.app.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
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
import com.radaee.reader.PDFLayoutView;
import com.radaee.util.PDFThumbView;
import com.radaee.util.RadaeePluginCallback;
import com.radaee.view.ILayoutView;
import com.radaee.view.PDFViewThumb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for its own split toolbar, the notification dialog, the PDF layout view and the
 * thumbnail strip, so every reader callback below lands on this one instance.
 */
public class DocumentContentActivity extends BaseEvdaviaActivity implements
        Toolbar.OnMenuItemClickListener, EvdaviaNotificationDialog.ActionsListener,
        ILayoutView.PDFLayoutListener, PDFViewThumb.PDFThumbListener {

    private final static String TAG = "DocumentContentActivity";

    /**
     * Request code passed to requestPermissions for contacts access; onRequestPermissionsResult
     * matches it to retry exportContact.
     */
    private static final int REQUEST_WRITE_CONTACTS = 79;
    /**
     * Adds a fetched profile to the device contacts; addContact passes it the content layout.
     */
    private final ContactActivityHelper contactActivityHelper = new ContactActivityHelper(this);

    private static final String SCREEN_NAME = "Evdavia content screen";
    /**
     * Type strings compared with Link.getType() in loadDocumentLinks and sent with click
     * analytics; mc1 tags links that handleUrl opens as another document inside the app.
     */
    private static final String EVDAVIA_LINK_TYPE = "mc1";
    private static final String WEB_LINK_TYPE = "web";
    private static final String VIDEO_LINK_TYPE = "vid";
    private static final String STORE_LINK_TYPE = "sto";

    /**
     * Request code for AddNoteActivity; onActivityResult uses it only to clear isAddNoteActivity.
     */
    private static final int ADD_NOTE_REQUEST = 32;

    /**
     * Model read from Firestore in onDocumentRead; it stays null until that read succeeds, so
     * callbacks that can run earlier check it first.
     */
    private EvdaviaDocument mcDoc = null;
    /**
     * Code taken from the launching intent; it is the Firestore key and the filter for download
     * events.
     */
    private String docCode = null;
    /**
     * File name of the PDF on screen. It is set only after an open with no download running, and
     * it is compared with the model's file name to decide whether to load again.
     */
    private String pdfDocumentName = null;

    /**
     * URLs sorted by link type in loadDocumentLinks; openLinks and the video player only ever use
     * the first entry of a list.
     */
    private ArrayList<String> webLinks = new ArrayList<>();
    private ArrayList<String> videoLinks = new ArrayList<>();
    private ArrayList<String> storeLinks = new ArrayList<>();

    // Notification
    private NotificationCompat.Builder mNewPDFBuilder;
    /**
     * Builders for the download progress notification (id 1) and the update-available notification
     * (id 2). Both are created in onDocumentRead, so code that posts them assumes the document has
     * loaded.
     */
    private NotificationCompat.Builder mDownloadBuilder;
    NotificationManager mNotifyManager;

    @Bind(R.id.document_actions) SplitToolbar mDocActions;
    @Bind(R.id.pdfview) PDFLayoutView mReaderView;
    @Bind(R.id.thumbs) PDFThumbView mThumbView;

    @Bind(R.id.progress_dialog) View progressDialog;
    @Bind(R.id.progress_bar) ProgressBar progressBar;

    @Bind(R.id.layout_document_content)
    LinearLayout layout;

    // Internal Variables
    private int mLastViewedPage = 0;
    private boolean mDidShowReader = false;

    /**
     * Written by GenerateQRCodeAsync on a pool thread and read by ShowQRCodeAsync on another
     * thread, so it is volatile.
     */
    private volatile Bitmap qrcodeImage = null;
    /**
     * Set by GenerateQRCodeAsync once it has finished, with or without an image, so that
     * ShowQRCodeAsync stops waiting even when encoding failed.
     */
    private volatile boolean qrcodeGenerated = false;
    /**
     * Lock held while onCreate and onDestroy close the PDF handle.
     */
    private static final Object locker = new Object();
    /**
     * Held by this instance alone, so a second reader of the same document (opened from the
     * update notification) neither closes this one's document nor has its own closed by it;
     * onDestroy closes it.
     */
    private Document mPDFDoc = null;
    /**
     * Share of the window's shorter side used for the QR code's side; a 1080x1920 window gives 0.8
     * * 1080 = 864 px.
     */
    private static double QRCODE_FACTOR = 0.8;
    /**
     * True from the moment AddNoteActivity is launched until its result comes back.
     */
    private boolean isAddNoteActivity = false;

    /**
     * Set from EVDAVIA_DOCUMENT_UPDATE, which the update-available notification puts in its
     * intent. It forces a file location refresh and one reload in onDocumentRead, which then
     * clears it.
     */
    private Boolean mUpdateDocument;
    /**
     * Makes the read-document analytics event fire only once per activity instance.
     */
    private Boolean readEventSent = false;

    /**
     * Menu of the split toolbar, not of the action bar; null until onCreateOptionsMenu runs.
     */
    private Menu menu;
    public MenuItem searchItem;
    public SearchView searchView;
    /**
     * True when no search step is pending. The next, previous and submit handlers call PDFFind
     * only while it is set and clear it, and OnPDFSearchFinished sets it again.
     */
    private boolean searchFinished;

    @Bind(R.id.myWebView) WebView mWebView;

    /**
     * Registered in onResume and removed in onPause; on a connectivity change with a connection
     * available it calls getDocumentInformationFromService for this document.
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
     * When loadWebViewVideo could not build an embedded player, the first video URL is handed to
     * an external app. Otherwise the inline WebView is shown or hidden, and the toolbar icon is
     * swapped to match.
     */
    private void toggleWebViewVisibility() {
        if (videoIsNotVimeoYoutubeOrMp4) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoLinks.get(0))));
        } else {
            if (mWebView.getVisibility() == View.GONE) {
                mWebView.setVisibility(View.VISIBLE);
                menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_video_show));
            } else {
                mWebView.setVisibility(View.GONE);
                menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_video_hide));
            }
        }
    }

    /**
     * Converts dp to pixels with the system display density, cutting off the fraction; 200 dp at
     * density 2.0 gives 400 px.
     */
    public static int dpToPx(int dp) {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    /**
     * Sets the video WebView height to 100 dp in landscape and 200 dp otherwise; it runs when a
     * video loads and on every configuration change.
     */
    private void checkWebViewVideoOrientation() {
        if (isLandscape()) {
            mWebView.getLayoutParams().height = dpToPx(100);
        } else {
            mWebView.getLayoutParams().height = dpToPx(200);
        }
    }

    /**
     * Set once VideoView returns no embed HTML for the first video link; toggleWebViewVisibility
     * then opens the link externally.
     */
    private boolean videoIsNotVimeoYoutubeOrMp4 = false;

    /**
     * Turns on JavaScript and file access, then loads embed HTML for the first video link into the
     * WebView. If no HTML can be built, the view is hidden and the video action gets a plain icon.
     * With no video links the view is hidden and loads a placeholder page. It uses menu, so both
     * callers run it only once the menu exists.
     */
    private void loadWebViewVideo() {
        mWebView.setWebViewClient(new Browser_Home());
        mWebView.setWebChromeClient(new MyChrome());
        mWebView.getSettings().setJavaScriptEnabled(true);
        final WebSettings s = mWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setAllowFileAccess(true);
        s.setAppCacheEnabled(true);
        // Placeholder page, kept when there are no video links.
        String data = "<h1>No data found</h1>";
        if (videoLinks.size() > 0) {
            String url = videoLinks.get(0);
            checkWebViewVideoOrientation();
            data = VideoView.getVideoHTMLWithoutSets(url);
            if (data == null) {
                menu.findItem(R.id.action_video).setIcon(getDrawable(R.drawable.ic_action_video));
                mWebView.setVisibility(View.GONE);
                videoIsNotVimeoYoutubeOrMp4 = true;
            }
        } else {
            mWebView.setVisibility(View.GONE);
        }
        mWebView.loadData(data, "text/html", "UTF-8");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_evdavia_content);

        // In landscape the window goes full screen; onDestroy clears this in landscape.
        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The PDF library is set up before any reader view is bound or any Document is opened.
        initPDFLibrary();
        ButterKnife.bind(this);
        RadaeePluginCallback.getInstance().willShowReader();

        // Closes the thumbnail strip and any document this instance's handle holds, under the same
        // lock that onDestroy uses.
        synchronized (locker) {
            if (mThumbView != null) {
                mThumbView.thumbClose();
            }
            if (mPDFDoc != null) {
                mReaderView.PDFClose();
                mPDFDoc.Close();
                mPDFDoc = null;
            }
        }

        setupToolbar().withBackAction().setBackButtonIcon(R.drawable.close_icon);

        // The progress view is hidden when the library's cache is off.
        if (!Global.cacheEnabled) {
            findViewById(R.id.progress).setVisibility(View.GONE);
        }

        // Reads the document code and the update flag; without an intent the update flag defaults
        // to false.
        if (getIntent() != null) {
            docCode = getIntent().getStringExtra("EVDAVIA_DOCUMENT_CODE");
            mUpdateDocument = getIntent().getBooleanExtra("EVDAVIA_DOCUMENT_UPDATE", false);
        } else {
            mUpdateDocument = false;
        }
        FirebaseAnalyticsUtil.with(this).sendEvent("open_doc");
        // Reads the document record. The listener is tied to this activity, so the Tasks API drops
        // it if the activity stops before the read completes.
        FirebaseFacade.getFirestoreEvdaviaDocRef(docCode).get()
                .addOnCompleteListener(this, onDocumentRead);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reruns the orientation-dependent layout: thumbnails appear only in portrait, and the
        // video height depends on orientation.
        super.onConfigurationChanged(newConfig);
        setThumbView();
        checkWebViewVideoOrientation();
    }

    private void initPDFLibrary() {
        Global.Init(this);
        Global.debug_mode = false;
        Global.setAnnotTransparency(0);
    }

    @Override
    protected void onResume() {
        // Subscribes to EventBus, so download and profile events reach this screen only while it
        // is in the foreground. If the document is known, is not downloading and differs from the
        // file on screen, it is loaded now; this covers a download that finished while the screen
        // was paused.
        super.onResume();
        EventBus.getDefault().register(this);
        if (mcDoc != null && !DownloadManager.getInstance().isInDownload(mcDoc)) {
            if (!mcDoc.getDocumentFileName().equals(pdfDocumentName)) {
                loadPDFFile(mcDoc.getDocumentFileName());
            }
        }
        this.registerReceiver(this.connectivityChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        this.getDocumentInformationFromService(docCode);
    }

    /**
     * Undoes both registrations from onResume, so the next onResume does not register twice.
     */
    @Override protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        this.unregisterReceiver(this.connectivityChangeReceiver);
    }

    //OPTIONS MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Search items go on the action bar menu, while the document actions are inflated into the
        // split toolbar, whose menu is kept in this.menu. If the document has already loaded, the
        // menu-dependent setup runs here; otherwise onDocumentRead runs it.
        initializeSearch(menu);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the reader.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onMenuItemClick(MenuItem item) {
        // Handles the split toolbar actions. Pin and unpin swap which of the two items is visible
        // and store the choice on the document; in onDestroy that choice decides whether the file
        // is kept.
        switch (item.getItemId()) {
            case R.id.action_share:
                if (mcDoc != null) {
                    ViewHelper.shareDocument(DocumentContentActivity.this, mcDoc, true);
                }
                break;
            case R.id.action_store:
                openLinks(STORE_LINK_TYPE, storeLinks);
                FirebaseAnalyticsUtil.with(this).sendEvent("click_store_link_from_reader");
                break;
            case R.id.action_video:
                toggleWebViewVisibility();
                FirebaseAnalyticsUtil.with(this).sendEvent("click_video_link_from_reader");
                break;
            case R.id.action_pin:
                menu.findItem(R.id.action_unpin).setVisible(true);
                menu.findItem(R.id.action_pin).setVisible(false);
                mcDoc.keepOnDevice(true);
                FirebaseAnalyticsUtil.with(this).sendEvent("offline_enabled_from_reader");
                break;
            case R.id.action_unpin:
                menu.findItem(R.id.action_pin).setVisible(true);
                menu.findItem(R.id.action_unpin).setVisible(false);
                mcDoc.keepOnDevice(false);
                FirebaseAnalyticsUtil.with(this).sendEvent("offline_disabled_from_reader");
                break;
            case R.id.action_web:
                openLinks(WEB_LINK_TYPE, webLinks);
                FirebaseAnalyticsUtil.with(this).sendEvent("click_web_link_from_reader");
                break;
            case R.id.action_more:
                // Builds the overflow menu anchored on the more button; the QR code item appears
                // only when sharing is enabled, and before the read completes it keeps the
                // visibility set in the menu resource.
                PopupMenu popup = new PopupMenu(this, findViewById(R.id.action_more));
                popup.inflate(R.menu.document_popup_menu);
                if (mcDoc != null) {
                    popup.getMenu().findItem(R.id.action_qrcode).setVisible(mcDoc.isShareEnabled());
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every item but home acts on the document record, so until the Firestore
                        // read has succeeded they do nothing.
                        if (mcDoc == null && item.getItemId() != R.id.action_home) {
                            return true;
                        }
                        if (item.getItemId() == R.id.action_home) {
                            mReaderView.PDFGotoPage(0);
                            FirebaseAnalyticsUtil.with(DocumentContentActivity.this)
                                    .sendEvent("home_button");
                        } else if (item.getItemId() == R.id.action_export) {
                            FirebaseAnalyticsUtil.with(DocumentContentActivity.this)
                                    .sendEvent("click_export_phone_contact");
                            // Exports right away when contacts permission is held; otherwise the
                            // export resumes in onRequestPermissionsResult.
                            if (ActivityCompat.checkSelfPermission(DocumentContentActivity.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                exportContact();
                            } else {
                                ActivityCompat.requestPermissions(DocumentContentActivity.this,
                                        new String[]{Manifest.permission.WRITE_CONTACTS},
                                        REQUEST_WRITE_CONTACTS);
                            }
                        } else if (item.getItemId() == R.id.action_remove) {
                            ViewHelper.showRemoveDocumentDialog(
                                    DocumentContentActivity.this, mcDoc, true, true);
                        } else if (item.getItemId() == R.id.action_report) {
                            ViewHelper.showReportDocumentDialog(DocumentContentActivity.this,
                                    mcDoc, User.getData("user_email"), true);
                        } else if (item.getItemId() == R.id.action_save) {
                            // Bookmarks the current page; the analytics event is sent only if
                            // savePage reports success.
                            if (mcDoc.savePage(mLastViewedPage,
                                    DocumentContentActivity.this, false)) {
                                FirebaseAnalyticsUtil.with(DocumentContentActivity.this)
                                        .sendEvent("bookmark_button");
                            }
                        } else if (item.getItemId() == R.id.action_qrcode) {
                            // Runs on the thread pool instead of the default serial executor, so
                            // it can run alongside GenerateQRCodeAsync, whose result it waits for.
                            new ShowQRCodeAsync(DocumentContentActivity.this, mcDoc).
                                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (item.getItemId() == R.id.action_note) {
                            isAddNoteActivity = true;
                            FirebaseAnalyticsUtil.with(DocumentContentActivity.this)
                                    .setId(mcDoc.code)
                                    .setName("evdavia")
                                    .sendEvent("open_notes_from_reader");
                            // Passes the document's relationship id, code, title and notes; the
                            // result comes back to onActivityResult under ADD_NOTE_REQUEST.
                            Intent i = new Intent(DocumentContentActivity.this,
                                    AddNoteActivity.class);
                            i.putExtra("EVDAVIA_DOCUMENT_ID", mcDoc.getRelationshipId());
                            i.putExtra("EVDAVIA_DOCUMENT_CODE", mcDoc.getCode());
                            i.putExtra("EVDAVIA_DOCUMENT_TITLE", mcDoc.getTitle());
                            i.putExtra("EVDAVIA_DOCUMENT_NOTES", mcDoc.getNotes());
                            startActivityForResult(i, ADD_NOTE_REQUEST);
                        }
                        return true;
                    }
                });
                // MenuPopupHelper is used so that setForceShowIcon can show the item icons; the
                // restricted-API lint warning is suppressed on this method for that reason.
                MenuPopupHelper menuHelper = new MenuPopupHelper(this,
                        (MenuBuilder) popup.getMenu(), findViewById(R.id.action_more));

                menuHelper.setForceShowIcon(true);

                menuHelper.show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //OPEN LINKS
    private void openLinks(String type, List<String> links) {
        if (links.size() > 0) {
            String url = links.get(0);
            if (!url.contains("http")) {
                url = "http://" + url;
            }
            if (VideoView.checkForVideo(url)) {
                VideoView vd = new VideoView(DocumentContentActivity.this);
                vd.showVideo(url);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
            Analytics.from(this, mcDoc).sendClickLinkEvent(type, url);
        }
    }

    private OnCompleteListener<DocumentSnapshot> onDocumentRead
            = new OnCompleteListener<DocumentSnapshot>() {
        @Override
        public void onComplete(@NonNull final Task<DocumentSnapshot> task) {
            // Runs when the Firestore read finishes; a failed read or a missing record is only
            // logged, and mcDoc stays null.
            if (task.isSuccessful() && Objects.requireNonNull(task.getResult()).exists()) {
                mcDoc = task.getResult().toObject(EvdaviaDocument.class);

                // Opened from the update notification, so the stored file location is refreshed
                // before it is used.
                if(mUpdateDocument) {
                    mcDoc.fileLocationUpdate();
                }

                // QR code generation starts as soon as the URI is known, so the image can be ready
                // before the user asks for it.
                new GenerateQRCodeAsync(DocumentContentActivity.this, mcDoc.getDocumentURI()).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                mcDoc.unsetIsNewDocument();
                mcDoc.updateReadTime();

                // Set the title of the document
                if (mcDoc.title == null || mcDoc.title.isEmpty()) {
                    // Falls back to the document code when the title is missing or empty.
                    setTitle(mcDoc.getCode());
                } else {
                    setTitle(mcDoc.getTitle());
                }

                // Init of download notification
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The title set above becomes the notification title, so this must run after
                // setTitle.
                mDownloadBuilder = new NotificationCompat.Builder(DocumentContentActivity.this);

                mDownloadBuilder.setContentTitle(getTitle())
                        .setOngoing(true)
                        .setContentText(getResources().getString(R.string.notification_download_text))
                        .setSmallIcon(R.drawable.ic_notification);

                // Init of the "update available" notification
                Intent notificationIntent = new Intent(DocumentContentActivity.this, DocumentContentActivity.class);
                notificationIntent.putExtra("EVDAVIA_DOCUMENT_CODE", mcDoc.getCode());
                notificationIntent.putExtra("EVDAVIA_DOCUMENT_UPDATE", true);

                // Tapping the update notification reopens this activity with the update flag set;
                // FLAG_ONE_SHOT lets the PendingIntent be used only once.
                PendingIntent contentIntent = PendingIntent.getActivity(DocumentContentActivity.this,
                        mcDoc.getCode().hashCode(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);

                mNewPDFBuilder = new NotificationCompat.Builder(DocumentContentActivity.this);

                mNewPDFBuilder.setContentTitle(getResources().getString(R.string.notification_update_available))
                        .setContentText(getTitle()).setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_notification);

                // With the menu already built, the document state is applied now; otherwise
                // onCreateOptionsMenu applies it later.
                if (menu != null) {
                    updateDocActions();
                    loadDocumentLinks();
                    loadWebViewVideo();
                }

                // Loads only when the file differs from the one on screen or an update was
                // requested; the flag is cleared first, so later reads do not force another
                // reload.
                if (!mcDoc.getDocumentFileName().equals(pdfDocumentName) || mUpdateDocument) {
                    mUpdateDocument = false;
                    Logger.debug("Loading PDF Document = " +mcDoc.getDocumentFileName());
                    checkAndLoadEvdavia();
                }

            } else {
                Log.d(TAG, "Cant load document");
            }
        }
    };

    protected void getDocumentInformationFromService(String code) {
        if (HelperFunctions.isInternetConnectionAvailable()) {
        }
    }

    /**
     * Matches the pin, unpin and share items to the document. Maps hide both pin items whatever
     * their pinned state. Nothing happens until both the document and the menu exist.
     */
    private void updateDocActions() {
        if (mcDoc != null && menu != null) {
            //pin/unpin
            if (mcDoc.getPinned()) {
                menu.findItem(R.id.action_unpin).setVisible(true);
                menu.findItem(R.id.action_pin).setVisible(false);
            } else {
                menu.findItem(R.id.action_pin).setVisible(true);
                menu.findItem(R.id.action_unpin).setVisible(false);
            }

            //maps cannot be pinned
            if (mcDoc.isMap()) {
                menu.findItem(R.id.action_pin).setVisible(false);
                menu.findItem(R.id.action_unpin).setVisible(false);
            }

            //share only when sharing is enabled
            if (mcDoc.isShareEnabled()) {
                menu.findItem(R.id.action_share).setVisible(true);
            } else {
                menu.findItem(R.id.action_share).setVisible(false);
            }
        }
    }

    /**
     * Rebuilds the three link lists from scratch, so repeated calls do not duplicate entries, then
     * shows each toolbar action only when its list is not empty. Types other than web, vid and sto
     * are ignored.
     */
    private void loadDocumentLinks() {
        if (mcDoc != null && menu != null) {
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

            menu.findItem(R.id.action_web).setVisible(webLinks.size() > 0);
            menu.findItem(R.id.action_video).setVisible(videoLinks.size() > 0);
            menu.findItem(R.id.action_store).setVisible(storeLinks.size() > 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the code and the current file, and marks whether the activity is being recreated
        // rather than finishing.
        outState.putString("EVDAVIA_DOCUMENT_CODE", docCode);
        outState.putString("CURRENT_PDF_DOCUMENT", pdfDocumentName);
        outState.putBoolean("FROM_ORIENTATION", !this.isFinishing());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: dialogs and notifications, the full-screen flag, the PDF under
        // the lock, and then the document's file and page.
        ViewHelper.dismissDialog();

        if (mNotifyManager != null) {
            mNotifyManager.cancel(1); //cancel download notification;
            mNotifyManager.cancel(2); //cancel new content notification;
        }

        RadaeePluginCallback.getInstance().willCloseReader();
        if (isLandscape()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        synchronized (locker) {
            if (mThumbView != null) mThumbView.thumbClose();
            if (mPDFDoc != null) {
                mReaderView.PDFClose();
                mPDFDoc.Close();
                mPDFDoc = null;
            }
        }

        FirebaseAnalyticsUtil.with(this).sendEvent("close_doc");

        // Unpinned documents have their file deleted, unless a download is running, and their last
        // page reset to 0. Pinned documents save the current page instead.
        if (mcDoc != null) {
            if (!mcDoc.getPinned()) {
                if (pdfDocumentName != null && !"".equals(pdfDocumentName)) {
                    if (!DownloadManager.getInstance().isInDownload(mcDoc)) {
                        mcDoc.deleteFile();
                    }
                }
                mcDoc.setLastViewedPage(0);
            } else {
                if (mcDoc.savePage(mLastViewedPage, this, false)) {
                    FirebaseAnalyticsUtil.with(this).sendEvent("bookmark_auto");
                }
            }
        }

        // Any pending download is cancelled and the PDF library's temporary files are removed.
        DownloadManager.getInstance().cancel();
        Global.RemoveTmp();
        super.onDestroy();

        // Reported after super.onDestroy, so the plugin callback hears of the close only once
        // teardown has finished.
        RadaeePluginCallback.getInstance().didCloseReader();
    }

    private void checkAndLoadEvdavia()
    {
        // While the document is still downloading, this goes back to the download path; otherwise
        // it tries the local file, and loadPDFFile requests a download itself if opening fails
        // with -3 or -10.
        if (mcDoc == null || DownloadManager.getInstance().isInDownload(mcDoc)) {
            checkAndDownloadFile();
        } else {
            loadPDFFile(mcDoc.getDocumentFileName());
        }
    }

    /**
     * Opens the PDF from the app's private docs directory into the handle, closing the document it
     * held first, and acts on the library's return code. 0 shows the file unless a download is
     * running. -1 and -2 show a problem dialog that finishes the screen when it closes. -3 and -10
     * start a download. Any other code finishes the activity.
     */
    private synchronized void loadPDFFile(final String pdfDocument) {
        // The update notice needs mNotifyManager from onDocumentRead.
        if(mcDoc.isPDFOutdated()) {
            mNotifyManager.notify(2, mNewPDFBuilder.build());
        }

        // A document still open, such as the one a finished download replaces, is closed, so the
        // file is read again.
        if(mPDFDoc != null) {
            mReaderView.PDFClose();
            mPDFDoc.Close();
        }

        String tmp_path = getDir("docs", MODE_PRIVATE).getAbsolutePath() + '/';
        mPDFDoc = new Document();
        int ret = mPDFDoc.Open(tmp_path + pdfDocument, null);
        // A failed open releases the handle, so nothing is left for the reader or the search to
        // use.
        if (ret != 0) {
            mReaderView.PDFClose();
            mPDFDoc.Close();
            mPDFDoc = null;
        }
        switch (ret) {
            case 0:
                // While the document is still downloading, the progress overlay stays up instead
                // of the file being shown.
                if (DownloadManager.getInstance().isInDownload(mcDoc)) {
                    showProgressDownload();
                } else {
                    dismissProgressDialog();
                    // Recorded only when the file is actually shown, so onResume and
                    // onDocumentRead keep trying until it is on screen.
                    pdfDocumentName = pdfDocument;
                    showPDFFileOnScreen();
                }
                break;
            case -1:
            case -2:
                ViewHelper.showNotificationDialog(this, R.string.document_with_problem, this);
                break;
            case -3:
                checkAndDownloadFile();
                break;
            case -10:
                checkAndDownloadFile();
                break;
            default:
                Logger.error("Open Document - Unknown error !!!");
                finish();
                break;
        }
    }

    private void showProgressDownload() {
        if (progressDialog.getVisibility() != View.VISIBLE) {
            progressDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the bar and the download notification only when the value exceeds the bar's current
     * value; the notification's maximum is 100.
     */
    private void setDownloadProgress(int progress) {
        if (progress > progressBar.getProgress()) {
            progressBar.setProgress(progress);
            mDownloadBuilder.setProgress(100, progress, false);
            mNotifyManager.notify(1, mDownloadBuilder.build());
        }
    }

    /**
     * Also cancels the download notification, id 1, once onDocumentRead has made mNotifyManager;
     * a download event can arrive before that.
     */
    private void dismissProgressDialog() {
        if (progressDialog.getVisibility() == View.VISIBLE) {
            progressDialog.setVisibility(View.GONE);
        }
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }
    }

    /**
     * Closing any notification dialog shown with this activity as listener finishes the reader:
     * the problem, no-connection and download-failure dialogs.
     */
    @Override public void onNotificationDialogBackPressed() {
        finish();
    }

    @Override public void onNotificationDialogDismissed() {
        finish();
    }

    /**
     * Shows the progress overlay, then asks the document to download after 300 ms on the main
     * thread. Progress and completion arrive later as DownloadStatusEvent. Without a connection, a
     * dialog is shown instead, and closing it finishes the screen.
     */
    private void checkAndDownloadFile() {
        if(HelperFunctions.isInternetConnectionAvailable()) {
            FirebaseAnalyticsUtil.with(this).sendEvent("start_download");
            showProgressDownload();
            // Start the download.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Logger.debug("Request Download of Evdavia = " +mcDoc.getCode());
                    Logger.debug("File = " +mcDoc.getFileLocation());
                    Logger.debug("Evdavia Download Status = " +mcDoc.getDownloadStatus());

                    mcDoc.requestDownloadFile();
                }
            }, 300);

        } else {
            ViewHelper.showNotificationDialog(this, R.string.no_connection_to_load_document_data, this);
        }
    }

    private void exportContact() {
        // For contact documents the profile is fetched through ContactGetRequest, and its
        // GetProfileEvent is handled in onGetContactResult; other documents get an explanatory
        // dialog.
        if (mcDoc.isContact()) {
            if (HelperFunctions.isInternetConnectionAvailable()) {
                new ContactGetRequest(mcDoc.code).execute();
            } else {
                Snackbar.make(layout, R.string.export_internet_error, Snackbar.LENGTH_SHORT).show();
            }
        } else {
            final EvdaviaAlertDialog dialog = EvdaviaAlertDialog.create(DocumentContentActivity.this);
            dialog.setTitle(R.string.dialog_not_contact_title)
                    .setMessage(R.string.dialog_not_contact_message)
                    .setPositiveButton(R.string.ok, new EvdaviaAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(EvdaviaAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ADD_NOTE_REQUEST) {
            isAddNoteActivity = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A grant retries the export; a denial or a cancelled request, which has an empty result
        // array, shows an alert dialog.
        switch (requestCode) {
            case REQUEST_WRITE_CONTACTS: {
                // If request is cancelled,
                // the result arrays are empty.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportContact();
                } else {
                    AlertDialog.Builder builder = ViewHelper.newDialogBuilder(this);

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
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the reader through OpenTask, which measures the pages off the main thread before
     * attaching the document. The read event is sent once per activity, and the screen-view event
     * on every call.
     */
    private void showPDFFileOnScreen() {
        if (searchItem != null) {
            searchItem.setVisible(true);
        }

        new OpenTask().execute();

        if(!readEventSent) {
            Analytics.from(DocumentContentActivity.this, mcDoc).sendReadDocumentEvent();
            readEventSent = true;
        }

        FirebaseAnalyticsUtil.with(this)
                .setScreenName(SCREEN_NAME)
                .setId(mcDoc.code)
                .setName(mcDoc.title)
                .sendSelectContent();
    }

    /**
     * Shows the thumbnail strip only in portrait and only for documents with more than one page,
     * opening it on the reader's document at the current page; in every other case it is hidden.
     */
    private void setThumbView(){
        if(mThumbView == null){
            return;
        }
        if(mPDFDoc != null && mReaderView != null && mPDFDoc.GetPageCount() > 1 && isPortrait()) {
            mThumbView.setVisibility(View.VISIBLE);
            mThumbView.thumbOpen(mReaderView.PDFGetDoc(), this, false);
            mThumbView.getLayoutParams().height = (int)getResources().getDimension(R.dimen.thumbview_height);
            mThumbView.thumbGotoPage(mReaderView.PDFGetCurrPage());
        }else{
            mThumbView.setVisibility(View.GONE);
        }
    }

    /**
     * A content update event starts a new download of the document once its record has loaded;
     * before that, onDocumentRead loads the document itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpdated(UpdateDocumentContentEvent event) {
        if (mcDoc != null) {
            checkAndDownloadFile();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetContactResult(GetProfileEvent event) {
        // A fetched profile is added to the contacts; a failed fetch shows a short error message.
        if (event.isSuccess) {
            addContact(event.profile);
        } else {
            Snackbar.make(layout, R.string.export_error, Snackbar.LENGTH_SHORT).show();
        }
    }

    private void addContact(@NonNull Profile profile) {
        contactActivityHelper.addContact(profile, layout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadStatusUpdate(DownloadStatusEvent event) {
        // Ignores events for other documents. In progress updates the progress only while the overlay
        // is visible. Done refreshes the file location and loads the PDF. Failed hides the overlay
        // and shows the failure message, and closing that dialog finishes the screen.
        if (event.docCode.equals(docCode)) {
            switch (event.status) {
                case DownloadManager.STATUS_IN_PROGRESS:
                    // The bar is reset before each update, so setDownloadProgress applies any
                    // positive value from the event.
                    progressBar.setProgress(0);
                    if (progressDialog.getVisibility() == View.VISIBLE) {
                        setDownloadProgress((int) event.progress);
                    }
                    break;
                case DownloadManager.STATUS_DONE:
                    if (mcDoc != null) {
                        mcDoc.fileLocationUpdate();
                        loadPDFFile(mcDoc.getDocumentFileName());
                    }
                    dismissProgressDialog();
                    break;
                case DownloadManager.STATUS_FAILED:
                    dismissProgressDialog();
                    ViewHelper.showNotificationDialog(DocumentContentActivity.this,
                            event.failureMessage, DocumentContentActivity.this);
                    break;
            }
        }
    }

    /**
     * Adds the search and cancel items to the given menu and puts previous and next buttons inside
     * the SearchView's first child layout. The search item stays hidden until a PDF is open.
     */
    public void initializeSearch(Menu menu) {
        getMenuInflater().inflate(R.menu.document_search, menu);
        searchItem = menu.findItem(R.id.document_search_start);
        searchView = (SearchView) searchItem.getActionView();
        searchItem.setVisible(false);
        if (mReaderView != null && mReaderView.PDFIsOpen()) {
            searchItem.setVisible(true);
        }

        final MenuItem cancelSearch = menu.findItem(R.id.document_search_cancel);
        cancelSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Cancel clears the query, collapses the field and removes the search highlights.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                mReaderView.PDFFindEnd();
                return true;
            }
        });

        final ImageButton previousSearch = new ImageButton(DocumentContentActivity.this);
        previousSearch.setBackgroundColor(Color.TRANSPARENT);
        previousSearch.setImageDrawable(ContextCompat.getDrawable(DocumentContentActivity.this, R.drawable.ic_search_previous));
        previousSearch.setVisibility(View.GONE);
        previousSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PDFFind(-1) steps backwards and PDFFind(1) forwards; clearing the flag blocks a
                // new step until OnPDFSearchFinished.
                if (searchFinished) {
                    searchFinished = false;
                    mReaderView.PDFFind(-1);
                }
            }
        });
        ((LinearLayout) searchView.getChildAt(0)).addView(previousSearch);

        final ImageButton nextSearch = new ImageButton(DocumentContentActivity.this);
        nextSearch.setBackgroundColor(Color.TRANSPARENT);
        nextSearch.setImageDrawable(ContextCompat.getDrawable(DocumentContentActivity.this, R.drawable.ic_search_next));
        nextSearch.setVisibility(View.GONE);
        nextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchFinished) {
                    searchFinished = false;
                    mReaderView.PDFFind(1);
                }
            }
        });
        ((LinearLayout) searchView.getChildAt(0)).addView(nextSearch);

        searchView.setQueryHint(getString(R.string.search_document_hint));
        // Lets the expanded field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // The text field is restyled, and the close button loses its icon and is disabled, so the
        // cancel item is the way to clear a search.
        searchView.findViewById(R.id.search_src_text).setBackgroundColor(Color.WHITE);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.GRAY);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.BLACK);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageDrawable(null);
        searchView.findViewById(R.id.search_close_btn).setEnabled(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returns false, so the SearchView still does its own submit handling.
                if (searchFinished) {
                    searchFinished = false;
                    mReaderView.PDFFind(1);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchStr) {
                // Every change ends the current search and starts a new one, passing null for an
                // empty query, and marks the search ready so the next submit or arrow runs
                // PDFFind.
                mReaderView.PDFFindEnd();
                searchFinished = true;
                if (searchStr != null && !searchStr.equals("")) {
                    mReaderView.PDFFindStart(searchStr, false, false);
                } else {
                    mReaderView.PDFFindStart(null, false, false);
                }
                return true;
            }

        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens only on an open document: it hides the up button, thumbnails and
                // document toolbar and shows the search controls. On a closed document the field
                // collapses again, and with no document nothing happens.
                if (mPDFDoc != null) {
                    if (mPDFDoc.IsOpened()) {
                        if (getSupportActionBar() != null) {
                            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                            getSupportActionBar().setDisplayShowHomeEnabled(false);
                        }
                        mThumbView.setVisibility(View.GONE);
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

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing restores the up button, thumbnails and toolbar, hides the search
                // controls and clears the highlights of an open document.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
                mThumbView.setVisibility(View.VISIBLE);
                mDocActions.setVisibility(View.VISIBLE);
                cancelSearch.setVisible(false);
                nextSearch.setVisibility(View.GONE);
                previousSearch.setVisibility(View.GONE);
                if (mPDFDoc != null && mPDFDoc.IsOpened()) {
                    mReaderView.PDFFindStart(null, false, false);
                }
                return false;
            }
        });
    }

    /**
     * URLs that HelperFunctions accepts as document links open MainActivity with the extracted
     * code; other valid URLs open through ViewHelper. Anything else is ignored, and both handled
     * cases send link analytics.
     */
    public void handleUrl(String uri) {
        if (HelperFunctions.isValidMCUrl(uri)) {
            Analytics.from(this, mcDoc).sendClickLinkEvent(EVDAVIA_LINK_TYPE, uri);
            String mcCode = HelperFunctions.getMCCode(uri);
            Intent i = new Intent(DocumentContentActivity.this, MainActivity.class);
            i.putExtra("evdavia", mcCode);
            startActivity(i);
        } else if (HelperFunctions.isValidURL(uri)) {
            Analytics.from(this, mcDoc).sendClickLinkEvent(WEB_LINK_TYPE, uri);
            ViewHelper.showExternalLink(this, uri);
        }
    }

    /**
     * Zoom, page-modified and page-drawn callbacks need no handling in this screen.
     */
    @Override
    public void OnPDFZoomEnd() {
    }

    @Override
    public void OnPDFZoomStart() {
    }

    @Override
    public void OnPDFPageModified(int pageno) {

    }

    @Override
    public void OnPDFPageDisplayed(Canvas canvas, ILayoutView.IVPage pageObj) {
    }

    /**
     * Tapping a thumbnail moves the reader to that page.
     */
    @Override
    public void OnPageClicked(int pageno) {
        mReaderView.PDFGotoPage(pageno);
    }

    @Override
    public boolean OnPDFDoubleTapped(float x, float y) {
        return false;
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Neither check holds for an undefined orientation; setThumbView then hides the strip.
     */
    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Keeps the thumbnail strip in step with the reader and records the page, which is then used
     * for bookmarks, saved in onDestroy and passed to the plugin callback.
     */
    @Override
    public void OnPDFPageChanged(int pageno) {
        mThumbView.thumbGotoPage(pageno);
        mLastViewedPage = pageno;
        RadaeePluginCallback.getInstance().didChangePage(mLastViewedPage);
    }

    @Override
    public void OnPDFAnnotTapped(int pageno, Page.Annotation annot) {
        // Only link annotations that carry a URI reach handleUrl, which ignores invalid ones.
        if (annot != null) {
            handleUrl(annot.GetURI());
        }
    }

    @Override
    public void OnPDFLongPressed(float x, float y) {
    }

    /**
     * A tap on an empty area bookmarks the current page, passing true as the third argument to
     * savePage, unlike the menu and onDestroy calls.
     */
    @Override
    public void OnPDFBlankTapped() {
        if (mcDoc.savePage(mLastViewedPage, this, true)) {
            FirebaseAnalyticsUtil.with(this).sendEvent("bookmark_tap");
        }
    }

    /**
     * Movie, sound, attachment, 3D and script actions from the PDF are ignored.
     */
    @Override
    public void OnPDFOpenMovie(String path) {
    }

    @Override
    public void OnPDFOpenSound(int[] arr_int, String path) {
    }

    @Override
    public void OnPDFOpenAttachment(String path) {
    }

    @Override
    public void OnPDFOpenURI(String path) {
        handleUrl(path);
    }

    @Override
    public void OnPDFOpen3D(String path) {
    }

    @Override
    public void OnPDFOpenJS(String js) {
    }

    /**
     * Makes the search controls usable again whether or not a match was found.
     */
    @Override
    public void OnPDFSearchFinished(boolean found) {
        searchFinished = true;
    }

    @Override
    public void OnPDFPageRendered(ILayoutView.IVPage pageObj) {
        // didShowReader is reported only for the first rendered page.
        if (!mDidShowReader) {
            RadaeePluginCallback.getInstance().didShowReader();
            mDidShowReader = true;
        }
    }

    @Override
    public void OnPDFSelectEnd(String text) {
    }

    /**
     * Measures the page sizes off the main thread, then, back on the main thread, attaches the
     * document to the reader, applies read-only mode from the intent and restores the saved page.
     */
    private class OpenTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... arg0) {
            if (mPDFDoc != null) {
                mPDFDoc.GetPagesMaxSize();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mReaderView.PDFOpen(mPDFDoc, DocumentContentActivity.this);
            mReaderView.setReadOnly(getIntent().getBooleanExtra("READ_ONLY", false));
            if (searchItem != null) {
                searchItem.setVisible(true);
            }
            // Restores the page saved on the document; for unpinned documents onDestroy resets it
            // to 0.
            mLastViewedPage = mcDoc.getLastViewedPage();
            mReaderView.PDFGotoPage(mLastViewedPage);
            setThumbView();
        }
    }

    /**
     * Handles full-screen video from the WebView by laying the player view over the whole window
     * and restoring the UI visibility and orientation when the player is hidden. A show request
     * while a view is already up hides that view instead.
     */
    private class MyChrome extends WebChromeClient {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        protected FrameLayout mFullscreenContainer;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        MyChrome() {
        }

        /**
         * Returns null until a custom view is showing; after that it decodes a bitmap from a fixed
         * resource id.
         */
        public Bitmap getDefaultVideoPoster() {
            if (mCustomView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(DocumentContentActivity.this.getApplicationContext().getResources(), 2130837573);
        }

        /**
         * Undoes onShowCustomView in reverse order and tells the WebView through its callback that
         * the view is gone.
         */
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);
            setRequestedOrientation(this.mOriginalOrientation);
            this.mCustomViewCallback.onCustomViewHidden();
            this.mCustomViewCallback = null;
        }

        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (this.mCustomView != null) {
                onHideCustomView();
                return;
            }
            // The current visibility and orientation are saved first, so onHideCustomView can
            // restore them.
            this.mCustomView = view;
            this.mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            this.mOriginalOrientation = getRequestedOrientation();
            // The player view is added to the decor view with MATCH_PARENT (-1) on both sides, so
            // it covers the whole window.
            this.mCustomViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }

    /**
     * Installed as the video WebView's client, so pages load inside the view; its overrides only
     * call through to the base class.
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
     * Encodes the document URI as a square QR code sized from the window and stores it in the
     * activity's qrcodeImage for ShowQRCodeAsync. It holds the activity weakly and skips the work
     * if the activity is already gone.
     */
    protected static class GenerateQRCodeAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<DocumentContentActivity> activityReference;
        String documentUri;

        GenerateQRCodeAsync(DocumentContentActivity context, String documentUri) {
            this.activityReference = new WeakReference<>(context);
            this.documentUri = documentUri;
        }

        @Override
        protected Void doInBackground(Void... params) {
            DocumentContentActivity activity = activityReference.get();
            if (activity == null) {
                return null;
            }

            QRCodeWriter writer = new QRCodeWriter();

            while(Math.min(activity.getWindow().getDecorView().getHeight(),
                                activity.getWindow().getDecorView().getWidth()) == 0) {
                ; // wait until the view is laid out
            }

            // For example, a 720x1280 window gives 0.8 * 720 = 576 px a side.
            int qrCodeMinSize = (int) (QRCODE_FACTOR * Math.min(activity.getWindow().getDecorView().getHeight(),
                                                            activity.getWindow().getDecorView().getWidth()));

            // If the factor makes the size 0, the shorter side itself is used, so a window 1 px
            // wide gives a 1 px code instead of 0.
            if(qrCodeMinSize <= 0) {
                qrCodeMinSize = Math.min(activity.getWindow().getDecorView().getHeight(),
                                         activity.getWindow().getDecorView().getWidth());
            }

            try {

                BitMatrix bitmatrix = writer.encode(documentUri, BarcodeFormat.QR_CODE, qrCodeMinSize, qrCodeMinSize);
                Bitmap qrCode = Bitmap.createBitmap(qrCodeMinSize, qrCodeMinSize, Bitmap.Config.RGB_565); // another configuration for Bitmap (8888) if you need more quality

                // Paints each matrix cell black or white into the bitmap, one pixel per cell.
                for (int i = 0; i < qrCodeMinSize; i++) {
                    for (int j = 0; j < qrCodeMinSize; j++)
                        qrCode.setPixel(i, j, bitmatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
                activity.qrcodeImage = qrCode;

            } catch (WriterException e) {
                e.printStackTrace();
                activity.qrcodeImage = null;
            }
            activity.qrcodeGenerated = true;

            return null;
        }
    }

    /**
     * Shows a spinner dialog sized like the QR code at once, waits in the background until
     * GenerateQRCodeAsync has finished, then swaps the spinner for the image. If the activity is
     * gone or sharing is disabled, the image is not set; if encoding failed, the spinner closes.
     */
    protected static class ShowQRCodeAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<DocumentContentActivity>  activityReference;
        EvdaviaDocument mcDoc;
        AlertDialog dialog;
        int width, height;

        private ShowQRCodeAsync(DocumentContentActivity context, EvdaviaDocument doc) {
            this.activityReference = new WeakReference<>(context);
            this.mcDoc = doc;
        }

        @Override
        protected void onPreExecute() {
            Activity activity = activityReference.get();
            if (activity == null) {
                return;
            }

            // Uses the same size rule as GenerateQRCodeAsync, so the dialog matches the bitmap's
            // size.
            width = height = (int) (
                    Math.min(activity.getWindow().getDecorView().getHeight(),
                             activity.getWindow().getDecorView().getWidth()) * QRCODE_FACTOR);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(new ProgressBar(activity));
            dialog = builder.create();
            dialog.show();//it's important to show it before setLayout() and setBackgroundDrawable()

            // if window is shown late, then this may be null, so lets not crash, and not take it further...
            if (dialog.getWindow() == null)
                return;

            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        @Override
        protected Void doInBackground(Void... params) {
            DocumentContentActivity activity = activityReference.get();
            while (activity != null && activity.qrcodeImage == null && !activity.qrcodeGenerated) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            DocumentContentActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            // Encoding failed, so there is no image to show and the spinner is closed.
            if (activity.qrcodeImage == null) {
                dialog.dismiss();
                return;
            }

            if (!mcDoc.isShareEnabled()) {
                return;
            }

            ImageView image = new ImageView(activity);
            image.setImageBitmap(activity.qrcodeImage);
            dialog.setContentView(image);
        }
    }
}
