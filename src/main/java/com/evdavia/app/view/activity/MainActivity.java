/*
 * Hosts the main screen. It swaps document, category, explore and QR-code fragments into one
 * container, and shows a horizontal carousel plus a second drawer of channel documents. It routes
 * scanned or incoming codes to the right handler. onCreate wires anonymous auth, a Firestore
 * snapshot listener on the user's documents, a location settings check and both drawers; onResume
 * registers EventBus, the shake listener and a connectivity receiver, and onPause must undo them
 * as a set. Scanned text flows through processEvdavia to a document lookup, a web-link prompt, a
 * vCard dialog or a plain-text dialog. Shared state such as mcChannelsDocs, currentFragment,
 * mCurrentView, totalDocumentsCounter and currentRequestCode ties those paths together.
 */
package com.evdavia.app.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.evdavia.app.R;
import com.evdavia.app.analytics.Analytics;
import com.evdavia.app.event.AllResumeEvent;
import com.evdavia.app.event.DeleteDocumentEvent;
import com.evdavia.app.event.GetChannelEvent;
import com.evdavia.app.event.GetDocumentInfoFailureEvent;
import com.evdavia.app.event.GetUserDataEvent;
import com.evdavia.app.event.OfflineResumeEvent;
import com.evdavia.app.event.RecentResumeEvent;
import com.evdavia.app.event.SavedQrCodeEvent;
import com.evdavia.app.event.SyncUserDocumentsEvent;
import com.evdavia.app.helpers.AccelerometerManager;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.helpers.RemoteConfigFacade;
import com.evdavia.app.model.QrCodeItem;
import com.evdavia.app.model.User;
import com.evdavia.app.network.request.GetPageTitleRequest;
import com.evdavia.app.network.request.NotifyEventHub;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.service.SyncUserDocumentsService;
import com.evdavia.app.view.adapter.FSChannelAdapter;
import com.evdavia.app.view.component.EvdaviaAlertDialog;
import com.evdavia.app.view.component.EvdaviaNotificationDialog;
import com.evdavia.app.view.dto.DocumentCategory;
import com.evdavia.app.view.fragment.CategoriesFragment;
import com.evdavia.app.view.fragment.ChannelNavigationDrawerFragment;
import com.evdavia.app.view.fragment.DialogQrCodeText;
import com.evdavia.app.view.fragment.DialogQrCodeVCard;
import com.evdavia.app.view.fragment.DocumentsFragment;
import com.evdavia.app.view.fragment.ExploreFragment;
import com.evdavia.app.view.fragment.NavigationDrawerFragment;
import com.evdavia.app.view.fragment.QrCodesFragment;
import com.evdavia.app.view.util.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the callbacks of both drawers, the shake detector, every hosted fragment and the
 * bottom bar, so all navigation ends in this activity. The drawer positions handled in
 * onNavigationDrawerItemSelected are the common vocabulary that the bottom bar, back handling and
 * the channels result reuse.
 */
public class MainActivity extends BaseEvdaviaActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        ChannelNavigationDrawerFragment.NavigationDrawerCallbacks,
        CategoriesFragment.OnFragmentInteractionListener,
        AccelerometerManager.AccelerometerListener,
        DocumentsFragment.OnFragmentInteractionListener,
        ExploreFragment.OnFragmentInteractionListener,
        QrCodesFragment.OnFragmentInteractionListener,
        INavigationDrawerLocker,
        BottomNavigationView.OnNavigationItemSelectedListener {
  private static final String TAG = "MainActivity";

  /**
   * Analytics event names passed to FirebaseAnalyticsUtil.sendEvent when the matching screen or
   * action is opened; a few other event names are passed as string literals at their call sites.
   */
  private static final String FIREBASE_EVENT_OPEN_RECENTS = "open_recents";
  private static final String FIREBASE_EVENT_OPEN_OFFLINE = "open_offline";
  private static final String FIREBASE_EVENT_OPEN_ALL = "open_all";
  private static final String FIREBASE_EVENT_OPEN_CONTACT = "open_my_contact";
  private static final String FIREBASE_EVENT_OPEN_EXPLORE = "open_explore";
  private static final String FIREBASE_EVENT_OPEN_CATEGORY = "open_category";
  private static final String FIREBASE_EVENT_OPEN_CAPTURED_QR_CODES = "open_qrcode_history";
  private static final String FIREBASE_EVENT_OPEN_ABOUT = "open_about";
  private static final String FIREBASE_EVENT_CONFIRM_LOGOUT = "confirm_close_session";
  private static final String FIREBASE_EVENT_OPEN_SEARCH = "open_search";

  /**
   * Scan-flow events: the start event is sent on every scan attempt, the generic scan event for
   * any non-null result, and one of the three captured events once the result is classified.
   */
  private static final String FIREBASE_EVENT_START_SCAN_QRCODE = "start_scan_qrcode";
  private static final String FIREBASE_EVENT_SCAN_QRCODE = "scan_qrcode";
  private static final String FIREBASE_EVENT_CAPTURED_TEXT_QRCODE = "scan_qrcode_text";
  private static final String FIREBASE_EVENT_CAPTURED_URL_QRCODE = "scan_qrcode_url";
  private static final String FIREBASE_EVENT_CAPTURED_VCARD_QRCODE = "scan_qrcode_vcard";

  private static final String FIREBASE_EVENT_OPEN_CHANNEL = "tap_open_channel";

  /**
   * Tags serve two purposes: findFragmentByTag uses them to skip reloading the screen already
   * shown, and they are the mCurrentView values saved under CURRENT_VIEW. Document screens use
   * their view name ("Recent", "All", "Offline") as the tag instead.
   */
  private static final String CATEGORIES_FRAGMENT_TAG = "CATEGORIES";
  private static final String EXPLORE_FRAGMENT_TAG = "EXPLORE";
  private static final String QR_CODES_FRAGMENT_TAG = "QR_CODES";

  /**
   * Static, so it is shared by every instance of the activity. It is set when the scanner is
   * launched and cleared 500 ms after the scanner result reaches onActivityResult, so repeated FAB
   * taps or shakes meanwhile cannot launch a second scanner.
   */
  private static boolean isScanScreenOpening = false;

  private NavigationDrawerFragment mNavigationDrawerFragment;
  private ChannelNavigationDrawerFragment mChannelNavigationDrawerFragment;
  /**
   * Last position passed to onNavigationDrawerItemSelected; onChannelsLoaded compares it with 7,
   * the Recent entry, to decide whether freshly loaded channels should show in the carousel.
   */
  private int currentFragmentItem;

  /**
   * Fragment most recently placed in R.id.container by a load*View method; callers test it with
   * instanceof before calling DocumentsFragment-only methods, so it may be any of the four
   * fragment types or null.
   */
  private Fragment currentFragment;
  /**
   * Number of non-channel documents reported as ADDED by the snapshot listener, lowered by one on
   * each REMOVED change of a non-channel while above zero. The All title shows it as "All (n)", e.g. 12 gives "All
   * (12)".
   */
  private int totalDocumentsCounter = 0;
  private boolean doubleBackToExitPressedOnce = false;
  /**
   * Name of the visible view, set by the fragments' attach callbacks and written to the bundle
   * under CURRENT_VIEW so onRestoreInstanceState can rebuild the same screen.
   */
  private String mCurrentView;
  /**
   * Code of a document just created from a scan. When the snapshot listener sees a MODIFIED change
   * for this code, it opens the document and clears the field, so only the first matching
   * modification triggers an opening.
   */
  private String currentRequestCode;

  /**
   * Clears doubleBackToExitPressedOnce 2 s after the first back press on Recent; onDestroy removes
   * any pending run so it cannot fire after the activity is gone.
   */
  private Handler doubleBackHandler = new Handler();
  private final Runnable doubleBackRunnable = new Runnable() {
    @Override
    public void run() {
      doubleBackToExitPressedOnce = false;
    }
  };

  /**
   * Request codes matched in onRequestPermissionsResult. The location request in onCreate uses 0,
   * which matches neither, so its result goes to the superclass.
   */
  private static final int REQUEST_CODE_CAMERA_PERMISSION = 102;
  private static final int REQUEST_WRITE_CONTACTS = 79;

  private ActionBarDrawerToggle mDrawerToggle;

  /**
   * These fields are set by MainActivity$$ViewBinder when ButterKnife.bind runs in onCreate, and
   * are null before that call. They are public so the binder in the same package can assign them.
   */
  @Bind(R.id.drawer_layout)
  public DrawerLayout mNavigationDrawerLayout;

  @Bind(R.id.bottom_navigation)
  public BottomNavigationView mBottomNavigationView;

  @Bind(R.id.appbar)
  public AppBarLayout appBarLayout;

  @Bind(R.id.menu_layout_channel)
  public FrameLayout mChannelNavigationFrameLayout;

  private FirebaseFirestore mFirestore;
  /**
   * Registration of the snapshot listener that initiateFirestore adds; onDestroy removes it.
   */
  private ListenerRegistration mDocumentsListener;
  private FirebaseAuth mAuth;

  /**
   * Channel documents from the latest channels query. The carousel adapter and the channel drawer
   * are given this same list instance, so onChannelsLoaded clears and refills it in place rather
   * than replacing it.
   */
  private ArrayList<EvdaviaDocument> mcChannelsDocs = new ArrayList<>();
  /**
   * Used by sendScanCodeEvent to request and later remove location updates around each scan
   * analytics event.
   */
  private FusedLocationProviderClient mFusedLocationClient;
  /**
   * Built in askForLocationServices during onCreate, before checkIntent can trigger a scan event,
   * and reused for every location request in sendScanCodeEvent.
   */
  private LocationRequest mLocationRequest;

  /**
   * Holds the last channels query issued by loadChannels; its result is delivered to
   * onChannelsLoaded.
   */
  private Query mQuery;

  private FSChannelAdapter adapter;

  /**
   * With at least one channel, this shows the channel drawer container, attaches the channel
   * drawer to the toolbar and drawer layout, and hands it the list. With an empty list it clears
   * the drawer's items and hides its container. It runs again from every checkCarouselVisibility
   * call, so setUp can be called many times.
   */
  private void setupChannelNavigationDrawerFragment () {
    if ((mcChannelsDocs != null) && (mcChannelsDocs.size() > 0)) {
      setDrawerEnabled(true);
      mChannelNavigationDrawerFragment.setUp(
              R.id.menu_layout,
              mToolbar, mNavigationDrawerLayout);

      mChannelNavigationDrawerFragment.loadItems(mcChannelsDocs);
    } else {
      if (mChannelNavigationDrawerFragment != null) {
        mChannelNavigationDrawerFragment.clearItems();
        setDrawerEnabled(false);
      }
    }
  }

  private RecyclerView mRvCarousel;
  /**
   * Hides the carousel without touching its adapter; callers that want it back set visibility
   * through checkCarouselVisibility.
   */
  private void hideCarouselView() {
    mRvCarousel.setVisibility(View.GONE);
  }

  /**
   * Builds the horizontal carousel over mcChannelsDocs. Tapping an item opens ChannelActivity with
   * the channel code and title extras, the same extras openChannelDocument sends. It must run
   * before onChannelsLoaded or hideCarouselView use mRvCarousel, which is why onCreate calls it
   * before checkIntent.
   */
  private void setupChannelRecyclerView() {
    mRvCarousel = findViewById(R.id.pager);
    mRvCarousel.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    adapter = new FSChannelAdapter(this, mcChannelsDocs);
    adapter.setListener(new FSChannelAdapter.AdapterClickListener() {
      @Override
      public void onItemClickListener(EvdaviaDocument evdaviaDocument) {
        FirebaseAnalyticsUtil.with(MainActivity.this).sendEvent(FIREBASE_EVENT_OPEN_CHANNEL);
        final Intent intent = new Intent(MainActivity.this, ChannelActivity.class);
        intent.putExtra("EVDAVIA_CHANNEL_CODE", evdaviaDocument.code);
        intent.putExtra("EVDAVIA_CHANNEL_TITLE", evdaviaDocument.title);
        startActivity(intent);
      }
    });

    mRvCarousel.setAdapter(adapter);
  }

  /**
   * Called from onCreate only when HelperFunctions.hasLoginWithoutAccount() is true. The sign-in
   * task is started but its result is not observed here.
   */
  private void initFirebaseAuth() {
    mAuth =FirebaseAuth.getInstance();
    mAuth.signInAnonymously();
  }

  /**
   * Handles the result of the channels query issued by loadChannels. On success it empties
   * mcChannelsDocs and refills it in query order. With channels present, it shows the carousel
   * when Recent is the active drawer entry, re-sets the adapter and refreshes the channel drawer.
   * With none, it detaches the adapter and hides both carousel and drawer. A failed query only
   * logs, so the previous list stays as it was.
   */
  private OnCompleteListener<QuerySnapshot> onChannelsLoaded = new OnCompleteListener<QuerySnapshot>() {
    @Override
    public void onComplete(@NonNull Task<QuerySnapshot> task) {
      if (task.isSuccessful()) {
        int size = Objects.requireNonNull(task.getResult()).size();
        Log.d(TAG, "Channels size: " + size);
        // The list is cleared before the size test so that an empty result also drops channels
        // left from an earlier load.
        mcChannelsDocs.clear();

        if (size > 0) {
          for (QueryDocumentSnapshot document : Objects.requireNonNull(task.getResult())) {

            EvdaviaDocument mcDoc = document.toObject(EvdaviaDocument.class);

            Log.d(TAG, "Has pending writes ->"+Boolean.toString(document.getMetadata().hasPendingWrites()));
            Log.d(TAG, mcDoc.getId() + " => " + mcDoc.getPriority());

            mcChannelsDocs.add(mcDoc);
          }

          // Recent is the only view where the carousel may appear.
          if (currentFragmentItem == NavigationDrawerFragment.RECENT_ITEM) {
            checkCarouselVisibility("Recent");
          }

          // Setting the same adapter again forces the RecyclerView to rebind every item from the
          // refilled list.
          mRvCarousel.setAdapter(adapter);
          setupChannelNavigationDrawerFragment();
        } else {
          // Detaching the adapter stops the carousel from binding against the now empty shared
          // list.
          mRvCarousel.setAdapter(null);
          hideCarouselView();
          checkCarouselVisibility("All");
        }
      } else {
        Log.d(TAG, "Error getting documents: ", task.getException());
      }
    }
  };

  /**
   * Order matters here. Firestore, auth and the location request are prepared before
   * ButterKnife.bind. Views and drawers are wired after binding. checkIntent comes after the
   * carousel exists, because a code in the launch intent leads to handleEvdaviaDocumentURL,
   * which uses the drawer fragment, the location request and possibly the carousel.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    FirebaseAnalyticsUtil.setUserProperties(this);

    // Asks for fine location with request code 0 without checking first. The answer is not handled
    // here; sendScanCodeEvent checks the permission again at each scan.
    ActivityCompat.requestPermissions(MainActivity.this,
            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
            0);

    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    // Anonymous sign-in is only attempted for users who chose to log in without an account.
    if (HelperFunctions.hasLoginWithoutAccount()) {
      this.initFirebaseAuth();
    }
    RemoteConfigFacade.init(this);

    this.initiateFirestore();

    handleFirstRun();
    askForLocationServices();

    ButterKnife.bind(this);

    setupToolbar().withBackAction();

    mNavigationDrawerFragment = (NavigationDrawerFragment)
            getFragmentManager().findFragmentById(R.id.navigation_drawer);

    // In a fresh instance mCurrentView is still null here, so a saved CURRENT_VIEW is copied in.
    // onRestoreInstanceState reads the same key later and actually loads the matching fragment.
    if (savedInstanceState != null) {
     if (mCurrentView == null || "".equals(mCurrentView)) {
       mCurrentView = savedInstanceState.getString("CURRENT_VIEW");
     }
    }

    // The main drawer is attached to the toolbar and the shared drawer layout; the channel drawer
    // is attached later, only once channels exist.
    mNavigationDrawerFragment.setUp(R.id.menu_layout, mToolbar, mNavigationDrawerLayout);

    mChannelNavigationDrawerFragment = (ChannelNavigationDrawerFragment)
            getFragmentManager().findFragmentById(R.id.navigation_drawer_channel);

    // Toggle whose open and close callbacks only log the drawer state.
    mDrawerToggle = new ActionBarDrawerToggle(
            this,                               /* host Activity */
            mNavigationDrawerLayout,            /* DrawerLayout object */
            R.string.navigation_drawer_open,    /* "open drawer" description */
            R.string.navigation_drawer_close) { /* "close drawer" description */

      @Override
      public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        Logger.debug("Drawer closed");
      }

      @Override
      public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        Logger.debug("Drawer opened");
      }
    };

    // The carousel adapter is created over the still empty shared list; the channels query fills
    // it later.
    setupChannelRecyclerView();
    checkIntent(getIntent());
    checkContactPermission();

    // Set default selected to Bottom menu
    mBottomNavigationView.setSelectedItemId(R.id.fab_read_evdavia);
    // Set bottom navigation menu listener
    mBottomNavigationView.setOnNavigationItemSelectedListener(this);
  }

  /**
   * Listens to the whole user document collection until onDestroy removes the registration. The
   * first snapshot reports every existing document as ADDED, which is how totalDocumentsCounter
   * starts.
   * ADDED subscribes ready documents to push topics and counts non-channels. MODIFIED redraws the
   * list, opens a document awaited through currentRequestCode and reloads channels. REMOVED
   * unsubscribes ready documents and lowers the counter.
   */
  private void initiateFirestore() {
    FirebaseFirestore.setLoggingEnabled(true);

    mFirestore =  FirebaseFirestore.getInstance();

    User.getData("user_email");
    mDocumentsListener = mFirestore
      .collection(FirebaseFacade.getEvdaviaDocumentPath())
      .addSnapshotListener(new EventListener<QuerySnapshot>() {
      @Override
      public void onEvent(@Nullable QuerySnapshot snapshot,
                          @Nullable FirebaseFirestoreException e) {
        // On a listen error the listener returns without touching any state; a null snapshot is
        // skipped the same way below.
        if (e != null) {
          Log.w(TAG, "Listen failed.", e);
          return;
        }

        if (snapshot != null) {
          // hasPendingWrites is true when the snapshot reflects local writes not yet confirmed by
          // the server; it only feeds the log line.
          String source = snapshot.getMetadata().hasPendingWrites() ? "Local" : "Server";
          Log.d(TAG, "Source modifications: " + source);
          // Codes of documents that have a name are collected only for the debug log below.
          List<String> mcCodes = new ArrayList<>();

          for (QueryDocumentSnapshot document : snapshot) {
            if (document.get("name") != null) {
              mcCodes.add(document.getString("code"));
            }
          }

          Log.d(TAG, "Current docs for user: "+mcCodes);
          for (DocumentChange dc : snapshot.getDocumentChanges()) {

            EvdaviaDocument mcDoc = dc.getDocument().toObject(EvdaviaDocument.class);

            switch (dc.getType()) {
              case ADDED:
                Log.d(TAG, "New doc: " + dc.getDocument().getData());
                // Only documents reporting ready are subscribed for push messages, matching the
                // unsubscribe rule in the REMOVED case.
                if (mcDoc.isReady()) {
                  Log.i(TAG, "Subscribe on FCM -> " + mcDoc.getCode());
                  mcDoc.subscribeOnFirebase();
                }

                if (!mcDoc.isChannel()) {
                  // Channels are left out of the count, so the All title shows only ordinary
                  // documents.
                  totalDocumentsCounter += 1;
                }
                break;
              case MODIFIED:
                Log.d(TAG, "Modified doc: " + dc.getDocument().getData());
                redrawList();

                // Opens the document the user just scanned once the server has filled it in;
                // clearing the code afterwards means later modifications of the same document do
                // not reopen it.
                if (currentRequestCode != null) {
                  if (mcDoc.getCode().equals(currentRequestCode)) {
                    handleEvdaviaDocumentOpening(mcDoc);
                    currentRequestCode = null;
                  }
                }

                // A modified channel may change the carousel and channel drawer, so the channel
                // list is queried again; loadChannels does nothing unless a document screen is
                // shown.
                if (mcDoc.isChannel()) {
                  loadChannels();
                }

                break;
              case REMOVED:
                Log.d(TAG, "Removed doc: " + dc.getDocument().getData());
                if (mcDoc.isReady()) {
                  Log.i(TAG, "Unsubscribe on FCM -> " + mcDoc.getCode());
                  mcDoc.unsubscribeOnFirebase();
                }

                // Channels were never counted. Prevents a negative count; with the counter at 0,
                // a removal leaves it at 0.
                if (!mcDoc.isChannel() && totalDocumentsCounter > 0) {
                  totalDocumentsCounter -= 1;
                }
                break;
            }
          }
        }
      }
    });
  }

  /**
   * Thin wrapper so callbacks and other classes can show a snackbar through the activity.
   */
  public void showSnack(String message, int duration) {
    ViewHelper.showSnack(this, message, duration);
  }

  /**
   * Queries channels only while a DocumentsFragment is shown; from any other screen the call does
   * nothing and mcChannelsDocs keeps its old content. The result arrives asynchronously in
   * onChannelsLoaded.
   */
  public void loadChannels() {
    if (currentFragment instanceof DocumentsFragment) {
      mQuery = FirebaseFacade.getChannelsQuery();
      mQuery.get().addOnCompleteListener(onChannelsLoaded);
    }
  }

  /**
   * Compares the stored lastVersion with the installed versionCode and stores the newer one. With
   * a fresh install, stored 0 and versionCode 42, the check logs and stores 42, so the branch runs
   * once per upgrade. A missing package name only prints the stack trace.
   */
  private void handleFirstRun() {
    final SharedPreferences prefs = getSharedPreferences("com.evdavia.app", MODE_PRIVATE);
    try {
      if (prefs.getInt("lastVersion", 0) < getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
        Logger.verbose("First run after update");
        prefs.edit().putInt("lastVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).apply();
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the location request that sendScanCodeEvent reuses: 10 s interval, 5 s fastest
   * interval, balanced accuracy. Then it asks Play services whether the device settings satisfy
   * it. If a resolution is possible, a non-cancelable dialog lets the user start the system
   * settings flow with request code 1. onActivityResult does not act on that code.
   */
  private void askForLocationServices() {

    mLocationRequest = new LocationRequest();
    mLocationRequest.setInterval(10000);
    mLocationRequest.setFastestInterval(5000);
    mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest);

    SettingsClient client = LocationServices.getSettingsClient(this);

    Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

    task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
      @Override
      public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        Logger.info("Current GPS configuration is good to go");
      }
    });

    task.addOnFailureListener(this, new OnFailureListener() {
      @Override
      public void onFailure(@NonNull Exception e) {
        Logger.info("Current GPS configuration is not enough");

        // Only RESOLUTION_REQUIRED leads to a dialog; SETTINGS_CHANGE_UNAVAILABLE only logs, and
        // any other status code does nothing.
        int statusCode = ((ApiException) e).getStatusCode();
        switch (statusCode) {
          case CommonStatusCodes.RESOLUTION_REQUIRED:
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            // The listener receives the resolvable exception through a setter that returns the
            // listener itself, so onClick can start the resolution after the dialog closes.
            builder.setPositiveButton("ok",  new DialogInterface.OnClickListener() {
              ResolvableApiException resolvableException;

              private DialogInterface.OnClickListener setResolvableApiException (ResolvableApiException resolvableException) {
                this.resolvableException = resolvableException;
                return this;
              }

              @Override
              public void onClick(DialogInterface dialog, int i) {
              dialog.dismiss();
              try {
                resolvableException.startResolutionForResult(MainActivity.this, 1);
              } catch (IntentSender.SendIntentException ignored) {}
              }

            }.setResolvableApiException((ResolvableApiException) e));

            builder.setNegativeButton("cancel",  new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
              }
            });

            builder.setMessage(R.string.ask_for_location_message);
            builder.setTitle(R.string.ask_for_location_title);

            AlertDialog dialog = builder.create();
            // Not cancelable, so the user must choose ok or cancel.
            dialog.setCancelable(false);
            dialog.show();

            break;
          case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
            Logger.info("Current device configuration doesn't allow such location request");
            break;
        }
      }
    });
  }


  /**
   * A code delivered to an already running instance takes the same path as the launch intent.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    checkIntent(intent);
  }

  /**
   * Reads the "evdavia" string extra, prefixes it with the short-link base URL and passes it
   * down the same path as a scanned code. Intents without extras or without that key are ignored.
   */
  private void checkIntent(Intent intent) {
    if ((intent != null) && (intent.getExtras() != null)) {
      String code = intent.getExtras().getString("evdavia");
      if (code != null) {
        processEvdavia("https://1mc.co/" + code);
      }
    }
  }

  /**
   * Each registration here has a matching removal in onPause. EventBus throws if the same
   * subscriber registers twice, and unregisterReceiver throws for a receiver that is not
   * registered, so the pair must stay balanced.
   */
  @Override
  protected void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);

    if (AccelerometerManager.isSupported(this)) {
      AccelerometerManager.startListening(this);
    }

    // Resets the back-to-exit state so a press from before the pause does not count as the first
    // of two.
    doubleBackToExitPressedOnce = false;

    // A document screen kept across a pause reloads its data here.
    if (currentFragment instanceof DocumentsFragment) {
      ((DocumentsFragment) currentFragment).startLoadingData();
      startService(new Intent(this, SyncUserDocumentsService.class));
    }

    registerReceiver(connectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    getUserInformation();

    // Shows the partner-ads dialog only when the stored value is exactly an empty string; a null
    // value does not match.
    if ("".equals(User.getData("ads_from_partner"))) {
      ViewHelper.showAdsFromPartnerDialog(this);
    }

    // Channels are queried on every resume, so the carousel and channel drawer reflect changes
    // made in other screens.
    loadChannels();

    FirebaseAnalyticsUtil.with(this).sendAppOpen();
  }

  /**
   * Stops the subscriptions started in onResume, so EventBus events, shakes and connectivity
   * broadcasts are only handled while the activity is in front.
   */
  @Override
  protected void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);

    if (AccelerometerManager.isListening()) {
      AccelerometerManager.stopListening();
    }

    unregisterReceiver(connectivityChangeReceiver);
  }

  /**
   * Closes the channel drawer first, then opens the chosen channel through the common channel
   * path, which also sends a scan event.
   */
  @Override
  public void onChannelNavigationDrawerItemSelected(EvdaviaDocument mcDoc) {
    mChannelNavigationDrawerFragment.closeDrawer();
    this.openChannelDocument(mcDoc);
  }

  /**
   * Dispatches drawer positions; the bottom bar (7, 8, 9) and back handling (7) reuse the same
   * numbers. Positions 0–3, 7 and 8 swap the container fragment. 4, 5 and 9 open another activity
   * or show a message. 6 asks to log out. The position is stored before dispatch, so even
   * non-fragment entries overwrite currentFragmentItem. Unknown positions do nothing.
   */
  @Override
  public void onNavigationDrawerItemSelected(int position) {
    currentFragmentItem = position;
    switch (position) {
      case NavigationDrawerFragment.EXPLORE_ITEM:
        this.loadExploreView();
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_EXPLORE);
        break;
      case NavigationDrawerFragment.CATEGORIES_ITEM:
        this.loadCategoriesView();
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_CATEGORY);
        break;
      case NavigationDrawerFragment.ALL_ITEM:
        this.loadEvdaviaView("All");
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_ALL);
        break;
      case NavigationDrawerFragment.QR_CODES_ITEM:
        this.loadQRCodesView();
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_CAPTURED_QR_CODES);
        break;
      case NavigationDrawerFragment.SETTINGS_ITEM:
        this.startSettingsScreen();
        break;
      case NavigationDrawerFragment.ABOUT_ITEM:
        startActivity(new Intent(this, AboutActivity.class));
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_ABOUT);
        break;
      case NavigationDrawerFragment.LOGOUT_ITEM:
        this.handleLogoutAction();
        break;
      case NavigationDrawerFragment.RECENT_ITEM:
        this.loadEvdaviaView("Recent");
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_RECENTS);
        break;
      case NavigationDrawerFragment.OFFLINE_ITEM:
        this.loadEvdaviaView("Offline");
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_OFFLINE);
        break;
      case NavigationDrawerFragment.CONTACT_ITEM:
        this.loadMyContactView();
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_CONTACT);
        break;
    }
  }

  /**
   * Bound to the scan button by MainActivity$$ViewBinder; the same scan path is reached by shaking
   * the device.
   */
  @OnClick(R.id.fab_read_evdavia)
  public void onReadEvdaviaFabClick() {
    this.startEvdaviaScan();
  }

  /**
   * The message depends on whether the stored email contains the anonymous-account marker string,
   * so anonymous users see a warning text. On ok, doLogout runs 200 ms after the dialog is
   * dismissed, posted on a new main-thread Handler.
   */
  private void handleLogoutAction() {

    FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_CONFIRM_LOGOUT);

    final EvdaviaAlertDialog dialog = EvdaviaAlertDialog.create(this);
    dialog.setTitle(R.string.dialog_logout_title)
            .setMessage(User.getData("user_email").contains(getString(R.string.anonymous_account_email)) ?
                    R.string.dialog_logout_message_without_account :
                    R.string.dialog_logout_message)
            .setPositiveButton(R.string.ok, new EvdaviaAlertDialog.OnClickListener() {
              @Override
              public void onClick(EvdaviaAlertDialog dialog, View view) {
                dialog.dismiss();
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    doLogout();
                  }
                }, 200L);
              }
            })
            .setNegativeButton(R.string.cancel, new EvdaviaAlertDialog.OnClickListener() {
              @Override
              public void onClick(EvdaviaAlertDialog dialog, View view) {
                dialog.dismiss();
              }
            });
    dialog.show();
  }

  /**
   * Shown from loadMyContactView when no v2 API token is stored; it only informs the user and
   * offers a single ok button.
   */
  private void handleTokenV2Action() {

    final EvdaviaAlertDialog dialog = EvdaviaAlertDialog.create(this);
    dialog.setTitle(R.string.dialog_token_v2_title)
            .setMessage(R.string.dialog_token_v2_message)
            .setPositiveButton(R.string.ok, new EvdaviaAlertDialog.OnClickListener() {
              @Override
              public void onClick(EvdaviaAlertDialog dialog, View view) {
                dialog.dismiss();
              }
            });
    dialog.show();
  }

  /**
   * Only a DocumentsFragment has a refresh animation to stop; for other fragments or null this
   * does nothing.
   */
  private void stopCurrentFragmentProcess() {
    if (currentFragment instanceof DocumentsFragment) {
      ((DocumentsFragment) currentFragment).stopRefreshAnimation();
    }
  }

  /**
   * Only the Recent view can show the carousel, and only with at least one channel loaded; every
   * other name hides it. For example, "Recent" with 3 channels shows it, while "All" with 3 hides
   * it. The channel drawer is refreshed on every call, even when mRvCarousel is not set up yet.
   */
  public void checkCarouselVisibility(String viewName) {
    if (mRvCarousel != null) {
      if (viewName.equals("Recent")) {
        if (mcChannelsDocs.size() > 0) {
          mRvCarousel.setVisibility(View.VISIBLE);
        } else {
          mRvCarousel.setVisibility(View.GONE);
        }
      } else {
        mRvCarousel.setVisibility(View.GONE);
      }
    }

    setupChannelNavigationDrawerFragment();
  }

  /**
   * Puts a DocumentsFragment tagged with the view name into the container, unless a fragment with
   * that tag already exists, so choosing the visible view again does not recreate it. The app bar
   * is expanded first, without animation. With no channels loaded, the carousel check uses "All",
   * which hides it whatever the view.
   */
  private void loadEvdaviaView(String viewName) {

    if (appBarLayout != null) {
      appBarLayout.setExpanded(true, false);
    }

    FragmentManager fragmentManager = getFragmentManager();

    Fragment existingFragment = fragmentManager.findFragmentByTag(viewName);

    if (existingFragment == null) {
      stopCurrentFragmentProcess();

      // The new fragment becomes currentFragment right away, before the asynchronous commit has
      // attached it.
      currentFragment = DocumentsFragment.newInstance(viewName);

      fragmentManager.beginTransaction()
              .replace(R.id.container, currentFragment, viewName)
              .commit();

      if (mcChannelsDocs != null) {
        if (mcChannelsDocs.size() > 0) {
          checkCarouselVisibility(viewName);
        } else {
          checkCarouselVisibility("All");
        }
      } else {
        checkCarouselVisibility("All");
      }
    }
  }

  /**
   * Same replace-unless-present pattern as loadEvdaviaView, tagged CATEGORIES; the carousel is
   * always hidden on this screen.
   */
  private void loadCategoriesView() {

    FragmentManager fragmentManager = getFragmentManager();
    Fragment existingFragment = fragmentManager.findFragmentByTag(CATEGORIES_FRAGMENT_TAG);

    if (existingFragment == null) {
      stopCurrentFragmentProcess();

      currentFragment = new CategoriesFragment();

      fragmentManager.beginTransaction()
              .replace(R.id.container, currentFragment, CATEGORIES_FRAGMENT_TAG)
              .commit();

      checkCarouselVisibility("All");
    }
  }

  /**
   * Same pattern, tagged EXPLORE, with the carousel hidden.
   */
  private void loadExploreView() {

    FragmentManager fragmentManager = getFragmentManager();
    Fragment existingFragment = fragmentManager.findFragmentByTag(EXPLORE_FRAGMENT_TAG);

    if (existingFragment == null) {
      stopCurrentFragmentProcess();

      currentFragment = new ExploreFragment();

      fragmentManager.beginTransaction()
              .replace(R.id.container, currentFragment, EXPLORE_FRAGMENT_TAG)
              .commit();

      checkCarouselVisibility("All");
    }
  }

  /**
   * Same pattern, tagged QR_CODES, with the carousel hidden.
   */
  private void loadQRCodesView() {

    FragmentManager fragmentManager = getFragmentManager();
    Fragment existingFragment = fragmentManager.findFragmentByTag(QR_CODES_FRAGMENT_TAG);

    if (existingFragment == null) {
      stopCurrentFragmentProcess();

      currentFragment = new QrCodesFragment();

      fragmentManager.beginTransaction()
              .replace(R.id.container, currentFragment, QR_CODES_FRAGMENT_TAG)
              .commit();

      checkCarouselVisibility("All");
    }
  }

  /**
   * A missing v2 token is checked before the anonymous check, so anonymous users without a token
   * see the token dialog rather than the toast. Only signed-in users with a token reach
   * ContactActivity.
   */
  private void loadMyContactView() {

    if (User.getData("user_api_token_v2") == null) {
      handleTokenV2Action();
      return;
    }

    if (User.getData("user_email").contains(getString(R.string.anonymous_account_email))) {
      Toast.makeText(this, getString(R.string.need_account_message), Toast.LENGTH_SHORT).show();
    } else {
      startActivity(new Intent(this, ContactActivity.class));
    }
  }

  /**
   * Runtime camera permission applies from API 23 (M). Below that, or once granted, the scanner
   * opens at once. Otherwise the answer comes back in onRequestPermissionsResult under
   * REQUEST_CODE_CAMERA_PERMISSION, which opens the scanner on a grant.
   */
  private void startEvdaviaScan() {

    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
      requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
    } else {
      this.startScanScreen();
    }
  }

  /**
   * The start event is sent on every call, even when the isScanScreenOpening guard then skips the
   * launch. IntentIntegrator starts EvdaviaCaptureActivity limited to QR codes, with rotation
   * allowed and an empty prompt. The result comes back in onActivityResult under
   * IntentIntegrator.REQUEST_CODE.
   */
  private void startScanScreen() {
    FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_START_SCAN_QRCODE);

    if (!isScanScreenOpening) {
      isScanScreenOpening = true;
      IntentIntegrator integrator = new IntentIntegrator(this);
      integrator.setCaptureActivity(EvdaviaCaptureActivity.class);
      integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
      integrator.setOrientationLocked(false);
      integrator.setPrompt("");
      integrator.initiateScan();
    }
  }

  /**
   * Anonymous accounts get a toast instead of SettingsActivity, using the same email test as
   * logout and contact.
   */
  private void startSettingsScreen() {
    if (User.getData("user_email").contains(getString(R.string.anonymous_account_email))) {
      Toast.makeText(this, getString(R.string.need_account_message), Toast.LENGTH_SHORT).show();
    } else {
      startActivity(new Intent(this, SettingsActivity.class));
    }
  }

  /**
   * Requests contact-write access at startup only when it is not granted yet; the result is only
   * printed in onRequestPermissionsResult.
   */
  private void checkContactPermission() {
    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS}, MainActivity.REQUEST_WRITE_CONTACTS);
    }
  }

  /**
   * An empty grantResults array, which happens when the request is interrupted, counts as denied.
   * The camera branch returns early. The contacts branch breaks and still reaches the superclass
   * call, as does any other request code, such as the location request's 0.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {

    switch (requestCode) {
      case MainActivity.REQUEST_WRITE_CONTACTS:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          System.out.println("OK");
        } else {
          System.out.println("Erro");
        }
        break;
      case REQUEST_CODE_CAMERA_PERMISSION:
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          this.startScanScreen();
        } else {
          AlertDialog.Builder builder = ViewHelper.newDialogBuilder(this);
          builder.setTitle(R.string.camera_permission_need_title)
                  .setMessage(R.string.camera_permission_need_message)
                  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                    }
                  });

          ViewHelper.showAlertDialog(builder);
        }
        return;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * The main menu is inflated only while the main drawer is closed; with it open, the superclass
   * decides.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (!mNavigationDrawerFragment.isDrawerOpen()) {
      getMenuInflater().inflate(R.menu.main, menu);
      return true;
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Both handled items still fall through to the superclass, which decides the returned value.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    switch (id) {
      case R.id.action_menu:
        if (mNavigationDrawerFragment != null) {
          mNavigationDrawerFragment.openDrawer();
        }
        break;
      case R.id.action_search:
        startActivity(new Intent(this, SearchActivity.class));
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_SEARCH);
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Asks a shown document list to redraw; called on every MODIFIED change from the snapshot
   * listener.
   */
  protected void redrawList() {
    if (currentFragment instanceof DocumentsFragment) {
      ((DocumentsFragment) currentFragment).reDrawDocumentsList();
    }
  }

  /**
   * Maps the saved view name to a number local to this method, then loads that view and sets its
   * title. These numbers differ from the drawer positions; for example, "Recent" is 0 here but 7
   * in the drawer. An unknown saved name leaves the screen as is, and a missing name falls back to
   * Recent.
   */
  @Override
  protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    mCurrentView = savedInstanceState.getString("CURRENT_VIEW");
    if (mCurrentView != null) {
      int view = -1;
      switch (mCurrentView) {
        case "Offline":
          view = 1;
          break;
        case "All":
          view = 2;
          break;
        case CATEGORIES_FRAGMENT_TAG:
          view = 3;
          break;
        case "Recent":
          view = 0;
          break;
        case EXPLORE_FRAGMENT_TAG:
          view = 4;
          break;
        case QR_CODES_FRAGMENT_TAG:
          view = 5;
          break;
      }

      switch (view) {
        case 1:
          this.loadEvdaviaView("Offline");
          this.setTitle(R.string.on_device);
          break;
        case 2:
          this.loadEvdaviaView("All");
          // With the counter at 5 the title reads "All (5)"; at 0 it is the plain All string.
          if (totalDocumentsCounter > 0) {
            this.setTitle(getString(R.string.all) + " (" + totalDocumentsCounter + ")");
          } else {
            this.setTitle(R.string.all);
          }
          break;
        case 3:
          this.loadCategoriesView();
          this.setTitle(R.string.categories);
          break;
        case 4:
          this.loadExploreView();
          this.setTitle(R.string.explore);
          break;
        case 5:
          this.loadQRCodesView();
          this.setTitle(R.string.qr_codes);
          break;
        case 0:
          this.loadEvdaviaView("Recent");
          this.setTitle(R.string.recent);
          break;
        default:
          break;
      }
    } else {
      this.loadEvdaviaView("Recent");
      this.setTitle(R.string.recent);
    }
  }

  /**
   * The view name is saved before calling the superclass, so it is part of the bundle that
   * onCreate and onRestoreInstanceState read back.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("CURRENT_VIEW", mCurrentView);
    super.onSaveInstanceState(outState);
  }

  /**
   * Only the scanner's request code is handled. The re-entry guard is cleared 500 ms later on the
   * main thread, not at once. parseActivityResult returns a result for this request code; a
   * cancelled scan gives null contents, which processEvdavia then stops on.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (requestCode == IntentIntegrator.REQUEST_CODE) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          isScanScreenOpening = false;
        }
      }, 500);

      IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

      if (result != null) {
        processEvdavia(result.getContents());
      }
    }
  }

  /**
   * Routes text by its shape. A valid URL containing the short-link host path goes to the document
   * lookup, and any other valid URL goes to the web-link prompt. Null or empty text stops here.
   * MECARD, BIZCARD or vCard text goes to the contact dialog, and anything else to the plain-text
   * dialog. The scan analytics event is sent for any non-null input, including empty text.
   */
  private void processEvdavia (String evdavia) {

    Logger.debug("Evdavia Captured: \"" + evdavia + "\"");
    if (evdavia != null) {
      FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_SCAN_QRCODE);
    }

    if (HelperFunctions.isValidURL(evdavia)) {
      if (evdavia.contains("://1mc.co/")) {
        this.handleEvdaviaDocumentURL(evdavia);
      } else {
        this.openWebLink(evdavia);
      }
    } else if ((evdavia == null) || ("".equals(evdavia))) {
      return;
    } else if (evdavia.matches("(MECARD:|BIZCARD:|BEGIN:VCARD)(\n|\r|.)*")) {
      this.handleVCardCaptured(evdavia);
    } else {
      this.handleOtherQRCodeV2(evdavia);
    }
  }

  /**
   * Shows a not-supported notice and classifies the text into a short type tag by prefix; the
   * tests run in order and the first match wins. For example, "tel:123" gives "pho", while text
   * with an @ and no earlier match gives "eml". The tag is sent through
   * Analytics.sendUnrecognizedCode.
   */
  @Deprecated
  private void handleOtherQRCode(String evdavia) {
    String type;

    ViewHelper.showNotificationDialog(this, R.string.qrcode_not_supported);

    if (evdavia.matches("(URLTO:|HTTP|http).*")) {
      type = "url";
    } else if (evdavia.matches("(MECARD:|BIZCARD:|BEGIN:VCARD)(\n|\r|.)*")) {
      type = "vcd";
    } else if (evdavia.matches("BEGIN:(VEVENT|VCALENDAR)(\n|\r|.)*")) {
      type = "cal";
    } else if (evdavia.matches("(mailto:|MAILTO:|MATMSG:)?.*@(\n|\r|.)*")) {
      type = "eml";
    } else if (evdavia.matches("tel:.*")) {
      type = "pho";
    } else if (evdavia.matches("(sms(to)?|SMS(TO)?):(\n|\r|.)*")) {
      type = "sms";
    } else if (evdavia.matches("(mms(to)?|MMS(TO)?):(\n|\r|.)*")) {
      type = "mms";
    } else if (evdavia.matches("(geo|GEO):.*")) {
      type = "geo";
    } else if (evdavia.matches("(WIFI|wifi):.*")) {
      type = "wifi";
    } else {
      type = "txt";
    }

    Analytics.from(this, type).sendUnrecognizedCode();
  }

  /**
   * Saves the raw text as a TEXT QrCodeItem titled by HelperFunctions.getTruncatedUrlIfNeeded with
   * a limit of 20. It then posts a sticky SavedQrCodeEvent, so a QR-code list that subscribes
   * later still receives the item, and shows DialogQrCodeText through the support fragment
   * manager.
   */
  private void handleOtherQRCodeV2(String evdavia) {
    FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_CAPTURED_TEXT_QRCODE);

    String title = HelperFunctions.getTruncatedUrlIfNeeded(evdavia, 20);
    QrCodeItem item = new QrCodeItem("TEXT", title, evdavia);
    item.saveAsync();

    EventBus.getDefault().postSticky(new SavedQrCodeEvent(item));

    FirebaseAnalyticsUtil.with(this).sendEvent("open_qrcode_text");
    android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
    DialogQrCodeText dialog = DialogQrCodeText.newInstance(item);
    dialog.show(manager, "dialog_qr_code_item");
  }

  private void openWebLink(final String url) {

    String rUrl = url;
    Analytics.from(this, rUrl).sendScanOtherLinks();
    FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_CAPTURED_URL_QRCODE);

    if (rUrl.startsWith("www.")) {
      rUrl = "http://" + rUrl;
    }

    final QrCodeItem item = new QrCodeItem("URL", HelperFunctions.getTruncatedUrlIfNeeded(rUrl, 100), rUrl);
    item.saveAsync();
    EventBus.getDefault().postSticky(new SavedQrCodeEvent(item));

    if (HelperFunctions.isInternetConnectionAvailable()) {
      new GetPageTitleRequest().execute(rUrl, new GetPageTitleRequest.Callback() {
        @Override
        public void OnSuccess(String title) {
          item.setTitle(title);
          item.saveAsync();
          EventBus.getDefault().postSticky(new SavedQrCodeEvent(item));
        }

      });
    }

    this.handleUrlCaptured(rUrl);
  }

  /**
   * The prompt shows the URL truncated with a limit of 50. On ok, the ACTION_VIEW intent starts
   * 200 ms after the dialog is dismissed; cancel only closes it.
   */
  private void handleUrlCaptured(final String url) {
    final EvdaviaAlertDialog dialog = EvdaviaAlertDialog.create(this);
    String message = getString(R.string.dialog_open_external_url_message, HelperFunctions.getTruncatedUrlIfNeeded(url, 50));
    dialog.setTitle(R.string.dialog_open_external_url_title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, new EvdaviaAlertDialog.OnClickListener() {
              @Override
              public void onClick(EvdaviaAlertDialog dialog, View view) {
                dialog.dismiss();
                FirebaseAnalyticsUtil.with(MainActivity.this).sendEvent("open_qrcode_url");
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                  }
                }, 200L);
              }
            })
            .setNegativeButton(R.string.cancel, new EvdaviaAlertDialog.OnClickListener() {
              @Override
              public void onClick(EvdaviaAlertDialog dialog, View view) {
                dialog.dismiss();
              }
            });
    dialog.show();
  }

  /**
   * Parses the text with HelperFunctions.parseVCardString and titles the saved VCARD item with the
   * contact's names joined by spaces. The raw text is kept as the item's content for
   * DialogQrCodeVCard.
   */
  private void handleVCardCaptured(String vcard) {

    FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_CAPTURED_VCARD_QRCODE);

    AddressBookParsedResult vCardResult = HelperFunctions.parseVCardString(vcard);

    QrCodeItem item = new QrCodeItem("VCARD", HelperFunctions.joinString(vCardResult.getNames(), " "), vcard);
    item.saveAsync();
    EventBus.getDefault().postSticky(new SavedQrCodeEvent(item));

    FirebaseAnalyticsUtil.with(this).sendEvent("open_qrcode_vcard");
    android.support.v4.app.FragmentManager manager = getSupportFragmentManager();
    DialogQrCodeVCard dialog = DialogQrCodeVCard.newInstance(item);
    dialog.show(manager, "dialog_qr_code_v_card");
  }

  public void openMCLink(String url) {

    String rUrl = url;

    if (!rUrl.startsWith("http")) {
      rUrl = "http://" + rUrl;
    }

    if (HelperFunctions.isValidMCUrl(rUrl)) {
      this.handleEvdaviaDocumentURL(rUrl);
    }
  }

  private String generateUUID() {
    return UUID.randomUUID().toString();
  }

  /**
   * Ignores null and non-channel documents. Otherwise it opens ChannelActivity with the code and
   * title extras and records a scan event for the document's URI, which may wait up to 10 s for a
   * location fix.
   */
  public void openChannelDocument(EvdaviaDocument mcDoc) {
    if ((mcDoc != null) && mcDoc.isChannel()) {

      FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_CHANNEL);

      final Intent intent = new Intent(this, ChannelActivity.class);
      intent.putExtra("EVDAVIA_CHANNEL_CODE", mcDoc.code);
      intent.putExtra("EVDAVIA_CHANNEL_TITLE", mcDoc.title);
      startActivity(intent);
      this.sendScanCodeEvent(mcDoc.getDocumentURI());

    }
  }

  /**
   * A ready channel opens ChannelActivity and returns. Other ready documents go to
   * ViewHelper.showDocument. Every path except the channel one then checks connectivity: online
   * only logs, offline shows the no-connection notice.
   */
  public void handleEvdaviaDocumentOpening(final EvdaviaDocument mcDoc) {

    if (mcDoc.isReady()) {
      if (mcDoc.isChannel()) {
        openChannelDocument(mcDoc);
        return;
      }

      String[] typeParts = mcDoc.getType().split("/");
      final String contentTypeFormatted = typeParts[typeParts.length - 1];

      ViewHelper.showDocument(this, mcDoc);
    }

    if (HelperFunctions.isInternetConnectionAvailable()) {
      Log.d(TAG, "Dispatching request to obtain document data for-> " + mcDoc.getCode());
    } else {
      ViewHelper.showNotificationDialog(this, R.string.no_connection_to_get_document_data);
    }
  }

  /**
   * Looks the scanned code up in Firestore, and opens the document if it exists. An unknown code
   * is built from the URL, saved if absent and recorded as a capture. Once that write succeeds,
   * currentRequestCode is set and an "NC" notification follows 2 s later, so the snapshot listener
   * opens the document when its MODIFIED change arrives. A failed read while offline saves the
   * document and capture locally instead.
   */
  private void handleEvdaviaDocumentURL(final String evdavia) {
    final String code = HelperFunctions.getMCCode(evdavia);

    FirebaseFacade.getFirestoreEvdaviaDocRef(code)
            .get()
            .addOnCompleteListener(this, new OnCompleteListener<DocumentSnapshot>() {
              @Override
              public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                  DocumentSnapshot snapshot = task.getResult();

                  if (snapshot.exists()) {
                    EvdaviaDocument mcDoc = snapshot.toObject(EvdaviaDocument.class);

                    handleEvdaviaDocumentOpening(mcDoc);
                  } else {
                    EvdaviaDocument mcDoc = EvdaviaDocument.buildFromURL(getApplicationContext(), evdavia);
                    FirebaseFacade.saveDocumentIfNotExists(mcDoc);
                    FirebaseFacade.saveNewCaptureEvent(code, new OnSuccessListener<Void>() {
                      @Override
                      public void onSuccess(Void aVoid) {
                        // A second scan before the MODIFIED change arrives overwrites this, so
                        // only the latest new code is opened automatically.
                        currentRequestCode = code;
                        new Handler().postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            // This capture's own code is sent, even if the MODIFIED change has
                            // cleared the field or a newer capture has replaced it within those 2 s.
                            HashMap<String, String> parameters = new HashMap<>();
                            parameters.put("code", code);
                            new NotifyEventHub("NC", parameters, true, true, MainActivity.this).execute();
                          }
                        }, 2000L);
                      }
                    });
                  }
                } else {
                  // A failed read while a connection is available saves nothing.
                  if (!HelperFunctions.isInternetConnectionAvailable()) {
                    EvdaviaDocument mcDoc = EvdaviaDocument.buildFromURL(getApplicationContext(), evdavia);
                    FirebaseFacade.saveDocument(mcDoc);
                    FirebaseFacade.saveNewCaptureEvent(code);
                  }
                }
              }
            });

    // The following steps run right away, without waiting for the lookup. Only loadEvdaviaView
    // tags a fragment "Recent", and it always creates a DocumentsFragment, which keeps this cast
    // valid.
    DocumentsFragment fragment = (DocumentsFragment) getFragmentManager()
            .findFragmentByTag("Recent");

    if (fragment == null) {
      // When Recent is already shown, its list is scrolled to the top so the
      // new capture is visible.
      mNavigationDrawerFragment.selectItem(NavigationDrawerFragment.RECENT_ITEM);
    } else {
      fragment.scrollToFirstElement();
    }

    // Reloads channels and records the scan event for the scanned URL whatever the lookup result
    // turns out to be.
    this.loadChannels();
    this.sendScanCodeEvent(evdavia);
  }

  /**
   * After 2 s, shows the string resource resId as a short snackbar and sends an "NR" notification
   * with empty parameters.
   */
  private void notifyAPI(final int resId) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        MainActivity.this.showSnack(getString(resId), Snackbar.LENGTH_SHORT);
        new NotifyEventHub("NR", "", true, true, MainActivity.this).execute();
      }
    }, 2000L);
  }

  /**
   * Sends the scan analytics event, with a location when one can be obtained. With fine or coarse
   * permission, it requests updates and takes the first of three outcomes. A location result sends
   * the event with the location; a "not available" report sends it without; a 10 s timer sends it
   * without when nothing arrives. Each outcome cancels the timer and removes the updates. Without
   * permission, the event is sent at once.
   */
  private void sendScanCodeEvent(final String documentUri) {

      if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
              (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
        // initialize() starts the timer and returns the callback itself, so the timer already
        // exists when requestLocationUpdates starts delivering.
        final LocationCallback mLocationCallback = new LocationCallback() {

          CountDownTimer mTimer;
          final long TIMEOUT = 10 * 1000;

          private LocationCallback initialize () {
            // The tick interval equals the total length, so onTick does no work and only onFinish
            // matters, after 10,000 ms.
            mTimer = new CountDownTimer(TIMEOUT, TIMEOUT) {
              private LocationCallback locationCallback;

              // Inside the timer's body "this" is the timer, so the outer callback is handed in
              // through this chained setter for onFinish to remove.
              private CountDownTimer setLocationCallback(LocationCallback locationCallback) {
                this.locationCallback = locationCallback;
                return this;
              }

              @Override
              public void onTick(long millisUntilFinished) {}

              @Override
              public void onFinish() {
                try {
                  mFusedLocationClient.removeLocationUpdates(locationCallback);
                  Analytics.from(MainActivity.this, documentUri).sendScanEvent();
                } catch (Exception ignored) {}
              }
            }.setLocationCallback(this);
            mTimer.start();
            return this;
          }

          @Override
            public void onLocationResult(LocationResult locationResult) {
            // Cancelling first stops the timeout from sending a second, location-less event for
            // the same scan.
            mTimer.cancel();

              Location location = locationResult.getLastLocation();
              Logger.info("Location new result ("+location.getAccuracy()+"): " + location.getLatitude() + ", " + location.getLongitude());

            try {
              // Removal and sending share one try block; any exception is swallowed, so a failure
              // here drops the event.
              mFusedLocationClient.removeLocationUpdates(this);
              Analytics.from(MainActivity.this, documentUri).sendScanEvent(location);
            } catch (Exception ignored) {}
          }

          @Override
          public void onLocationAvailability(LocationAvailability locationAvailability) {
            // Only an unavailable report ends the wait; an available report keeps waiting for a
            // result or the timeout.
            if (!locationAvailability.isLocationAvailable()) {
              mTimer.cancel();
              Logger.info("Location is not available");
              try {
                mFusedLocationClient.removeLocationUpdates(this);
                Analytics.from(MainActivity.this, documentUri).sendScanEvent();
              } catch (Exception ignored) {}
            }
          }
        }.initialize();

        // A null Looper makes the callbacks run on the calling thread's looper, here the main
        // thread, which the CountDownTimer also uses.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
      } else {
        Logger.info("Access to location was denied");
        Analytics.from(MainActivity.this, documentUri).sendScanEvent();
      }
  }

  /**
   * Same location-then-event flow as the String overload, for the model-package EvdaviaDocument
   * type, whose Analytics.from overload receives the document itself.
   */
  private void sendScanCodeEvent(final com.evdavia.app.model.EvdaviaDocument mcDoc) {

    if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
            (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
      final LocationCallback mLocationCallback = new LocationCallback() {

        CountDownTimer mTimer;
        final long TIMEOUT = 10 * 1000;

        private LocationCallback initialize () {
          mTimer = new CountDownTimer(TIMEOUT, TIMEOUT) {
            private LocationCallback locationCallback;

            private CountDownTimer setLocationCallback(LocationCallback locationCallback) {
              this.locationCallback = locationCallback;
              return this;
            }

            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
              try {
                mFusedLocationClient.removeLocationUpdates(locationCallback);
                Analytics.from(MainActivity.this, mcDoc).sendScanEvent();
              } catch (Exception ignored) {}
            }
          }.setLocationCallback(this);
          mTimer.start();
          return this;
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
          mTimer.cancel();

          Location location = locationResult.getLastLocation();
          Logger.info("Location new result ("+location.getAccuracy()+"): " + location.getLatitude() + ", " + location.getLongitude());

          try {
            mFusedLocationClient.removeLocationUpdates(this);
            Analytics.from(MainActivity.this, mcDoc).sendScanEvent(location);
          } catch (Exception ignored) {}
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
          if (!locationAvailability.isLocationAvailable()) {
            mTimer.cancel();
            Logger.info("Location is not available");
            try {
              mFusedLocationClient.removeLocationUpdates(this);
              Analytics.from(MainActivity.this, mcDoc).sendScanEvent();
            } catch (Exception ignored) {}
          }
        }
      }.initialize();

      mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    } else {
      Logger.info("Access to location was denied");
      Analytics.from(MainActivity.this, mcDoc).sendScanEvent();
    }
  }

  /**
   * Called when a DocumentsFragment attaches with its view name. The name is stored for state
   * saving and decides the title. For All, the counter is added only when above zero, e.g. 5 gives
   * "All (5)". Names outside these three leave the title unchanged.
   */
  @Override
  public void onDocumentsFragmentAttach(String view) {
    mCurrentView = view;
    switch (mCurrentView) {
      case "Offline":
        this.setTitle(R.string.on_device);
        break;
      case "All":
        if (totalDocumentsCounter > 0) {
          this.setTitle(getString(R.string.all) + " (" + totalDocumentsCounter + ")");
        } else {
          this.setTitle(R.string.all);
        }
        break;
      case "Recent": {
        this.setTitle(R.string.recent);
      }
    }
  }

  /**
   * Resume events from the document screens re-check the carousel; Offline and All always hide it,
   * and Recent shows it only with channels loaded.
   */
  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onDocumentsResume (OfflineResumeEvent event) {
    checkCarouselVisibility("Offline");
  }

  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onDocumentsResume (RecentResumeEvent event) {
    checkCarouselVisibility("Recent");
  }

  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onDocumentsResume (AllResumeEvent event) {
    checkCarouselVisibility("All");
  }

  /**
   * Fetches the document by code, shows a removed message and removes it from the user's account.
   * For a channel, the channel container is hidden when the deleted channel is the only one in the
   * list, and channels are queried again. A null code, a missing document or a null conversion
   * does nothing.
   */
  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onDocumentDelete (DeleteDocumentEvent event) {
    if (event.documentCode != null) {
      FirebaseFacade.getEvdaviaDocumentRef(event.documentCode)
              .get()
              .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                  if (documentSnapshot.exists()) {
                    EvdaviaDocument mcDoc = documentSnapshot.toObject(EvdaviaDocument.class);
                    if (mcDoc != null) {
                      boolean isChannel = mcDoc.isChannel();

                      String message = getString(R.string.content_removed, mcDoc.getCode());
                      showSnack(message, Snackbar.LENGTH_SHORT);
                      mcDoc.removeFromUserAccount();

                      if (isChannel) {
                        if (mcChannelsDocs.contains(mcDoc)) {
                          if (mcChannelsDocs.size() == 1) {
                            setDrawerEnabled(false);
                          }
                        }
                      }

                      if (isChannel) {
                        loadChannels();
                      }
                    }
                  }
                }
              });

    }
  }

  /**
   * Only the All view shows a count in its title; a count of 0 leaves whatever title is already
   * set.
   */
  @Override
  public void onDocumentsLoaded(int count) {
    if ("All".equals(mCurrentView)) {
      if (count > 0) {
        this.setTitle(getString(R.string.all) + " (" + count + ")");
      }
    }
  }

  /**
   * Storing the fragment tag in mCurrentView lets onRestoreInstanceState map it back to the same
   * screen; the explore and QR-code callbacks below do the same.
   */
  @Override
  public void onCategoryFragmentAttach() {
    mCurrentView = CATEGORIES_FRAGMENT_TAG;
    this.setTitle(R.string.categories);
  }

  @Override
  public void onExploreFragmentAttach() {
    mCurrentView = EXPLORE_FRAGMENT_TAG;
    this.setTitle(R.string.explore);
  }

  @Override
  public void onQrCodeFragmentAttach() {
    mCurrentView = QR_CODES_FRAGMENT_TAG;
    this.setTitle(R.string.qr_codes);
  }

  /**
   * Opens the category's content screen, passing only the category id as an extra.
   */
  @Override
  public void onCategoryItemClicked(DocumentCategory category) {
    Intent intent = new Intent(this, CategoryContentActivity.class);
    intent.putExtra("EVDAVIA_CATEGORY_ID", category.getId());
    startActivity(intent);
  }

  /**
   * Stops any refresh animation and lets a shown document list display its empty-state message now
   * that syncing is over.
   */
  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onSyncDocumentsFinish(SyncUserDocumentsEvent event) {
    this.stopCurrentFragmentProcess();

    if (currentFragment instanceof DocumentsFragment) {
      ((DocumentsFragment) currentFragment).setCanShowEmptyMessage(true);
    }
  }

  /**
   * A successful channel fetch triggers a fresh channels query, which still only runs while a
   * document screen is shown.
   */
  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onGetChannel(GetChannelEvent event) {
    if (event.isSuccess) {
      loadChannels();
    }
  }

  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onGetDocumentInfoFailure(GetDocumentInfoFailureEvent event) {
    Log.d("Evdavia", "onGetDocumentInfoFailure message = "+event.message);
    ViewHelper.showNotificationDialog(this, event.message);
  }

  /**
   * State "sus" shows a notice whose back press or dismissal both log the user out. Otherwise, a
   * successful fetch stops the document list's refresh animation.
   */
  @Subscribe (threadMode = ThreadMode.MAIN)
  public void onUserGetData(GetUserDataEvent event) {
    if ("sus".equals(event.state)) {
      ViewHelper.showNotificationDialog(this, R.string.suspended_user_account, suspendedAccountListener);
    } else {
      if (event.isSuccess) {
        if (currentFragment instanceof DocumentsFragment) {
          ((DocumentsFragment) currentFragment).stopRefreshAnimation();
        }
      }
    }
  }

  /**
   * Both ways of leaving the suspended-account notice end in doLogout, so the user cannot return
   * to the app while signed in.
   */
  private EvdaviaNotificationDialog.ActionsListener suspendedAccountListener = new EvdaviaNotificationDialog.ActionsListener() {
    @Override
    public void onNotificationDialogBackPressed() {
      doLogout();
    }

    @Override
    public void onNotificationDialogDismissed() {
      doLogout();
    }
  };

  /**
   * Registered only between onResume and onPause; on each connectivity change that leaves a
   * connection available, the user information is requested again.
   */
  private BroadcastReceiver connectivityChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {
      if (HelperFunctions.isInternetConnectionAvailable()) {
        getUserInformation();
      }
    }
  };

  /**
   * A force above 35 starts a scan; for example, 40 does and 35 does not. The isScanScreenOpening
   * guard keeps repeated shakes from opening several scanners.
   */
  @Override
  public void onShake(float force) {
    if (force > 35) {
      this.startEvdaviaScan();
    }
  }

  /**
   * Back first closes an open drawer. From any screen other than Recent, it switches to Recent. On
   * Recent, the first press shows a toast and opens a 2 s window; a second press within that
   * window performs the normal back.
   */
  @Override
  public void onBackPressed() {
    if (mNavigationDrawerFragment.isDrawerOpen()) {
      mNavigationDrawerFragment.closeDrawer();
    } else if (mChannelNavigationDrawerFragment.isDrawerOpen()) {
      mChannelNavigationDrawerFragment.closeDrawer();
    } else  {
      FragmentManager fragmentManager = getFragmentManager();
      Fragment existingFragment = fragmentManager.findFragmentByTag("Recent");
      if (existingFragment == null) {
        mNavigationDrawerFragment.selectItem(NavigationDrawerFragment.RECENT_ITEM);
      } else {
        if (doubleBackToExitPressedOnce) {
          super.onBackPressed();
        } else {
          this.doubleBackToExitPressedOnce = true;
          Toast.makeText(this, getString(R.string.two_backs_to_close_message), Toast.LENGTH_SHORT).show();
          doubleBackHandler.postDelayed(doubleBackRunnable, 2000);
        }
      }
    }
  }

  /**
   * The pending reset and the documents listener are removed before the activity is destroyed,
   * and any dialog held by ViewHelper is dismissed afterwards.
   */
  @Override
  protected void onDestroy() {
    if (doubleBackHandler != null) {
      doubleBackHandler.removeCallbacks(doubleBackRunnable);
    }
    if (mDocumentsListener != null) {
      mDocumentsListener.remove();
    }

    super.onDestroy();
    ViewHelper.dismissDialog();
  }

  /**
   * True only when the stored value equals the string "true"; null or any other text gives false.
   */
  public boolean isAutomaticOfflineSet() {
    return Boolean.TRUE.toString().equals(User.getData("automatic_offline_contents"));
  }

  /**
   * Shows or hides only the channel drawer's container; the drawer fragment and its items are not
   * changed.
   */
  @Override
  public void setDrawerEnabled(boolean enabled) {
    if (mChannelNavigationFrameLayout != null) {
      mChannelNavigationFrameLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Bottom bar items map to drawer positions 8 (Offline), 9 (contact) and 7 (Recent); search opens
   * SearchActivity directly. Returning false tells BottomNavigationView not to mark the tapped
   * item as selected.
   */
  @Override
  public boolean onNavigationItemSelected(@NonNull MenuItem item) {
    switch(item.getItemId()) {
      case R.id.action_captured:
        this.onNavigationDrawerItemSelected(NavigationDrawerFragment.OFFLINE_ITEM);
        break;
      case R.id.action_contact:
        this.onNavigationDrawerItemSelected(NavigationDrawerFragment.CONTACT_ITEM);
        break;
      case R.id.action_recents:
        this.onNavigationDrawerItemSelected(NavigationDrawerFragment.RECENT_ITEM);
        break;
      case R.id.action_search:
        startActivity(new Intent(this, SearchActivity.class));
        FirebaseAnalyticsUtil.with(this).sendEvent(FIREBASE_EVENT_OPEN_SEARCH);
        break;
    }

    return false;
  }
}
