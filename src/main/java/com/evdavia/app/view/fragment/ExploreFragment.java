/*
 * Drives the Explore list screen. onCreateView wires the RecyclerView, swipe layout and adapter,
 * then calls onRefresh, which empties both adapter lists and, when online, goes through
 * requestDocuments. That method fires the general document request, builds the fused location
 * client, checks location settings and starts a one-shot location fix whose coordinates feed a
 * second, nearby-documents request. Each result lands in its own adapter list and stops the
 * spinner, while the adapter's onChanged observer hides the loading view and shows or hides the
 * empty stub. The scroll listener keeps pull-to-refresh enabled only while the first item is fully
 * in view.
 */
package com.evdavia.app.view.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evdavia.app.R;
import com.evdavia.app.helpers.DeviceUtils;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.network.dto.ExploreDocumentData;
import com.evdavia.app.network.request.ExploreDocumentsRequest;
import com.evdavia.app.view.activity.MainActivity;
import com.evdavia.app.view.adapter.ExploreAdapter;
import com.evdavia.app.view.component.PreCachingLayoutManager;
import com.evdavia.app.view.component.SpacesItemDecoration;
import com.evdavia.app.view.util.ViewHelper;

import java.util.ArrayList;

/**
 * Explore screen: a pull-to-refresh list that loads general documents, then, once location
 * permission is granted, documents near the device. A tap on an item opens MainActivity with its
 * code and leaves this screen; a long press does nothing.
 */
public class ExploreFragment extends Fragment implements ExploreAdapter.OnDocumentListItemListener,
                                                            SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds both the general and the nearby document lists through the adapter set in
     * onCreateView.
     */
    @Bind(R.id.items_list) RecyclerView mRecyclerView;

    /**
     * Pixel gap passed to SpacesItemDecoration between list items.
     */
    @BindDimen(R.dimen.recycler_view_divider) int mRecyclerViewDividerSize;

    /**
     * Bottom padding in pixels, so the last item can scroll clear of the screen edge.
     */
    @BindDimen(R.dimen.recycler_view_padding_bottom) int mRecyclerViewPaddingBottom;

    @Bind(R.id.swipe_container) SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shown while a load runs and the list has no items; hidden again by checkAdapterIsEmpty.
     */
    @Bind(R.id.explore_refresh) View mLoadingView;

    /**
     * A ViewStub, so the explore_no_items layout set in onCreateView is only inflated the first
     * time it is made visible.
     */
    @Bind(R.id.empty_layout) ViewStub mEmptyView;

    private static final String FIREBASE_EVENT_MANUAL_REFRESH = "manual_refresh";

    /**
     * Created anew in each onCreateView; the request callbacks and the scroll listener read it.
     */
    private ExploreAdapter mAdapter;
    /**
     * Rebuilt on every requestDocuments call and used both to request location updates and to
     * remove them.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set by askForLocationServices, which must run before getGeoDocuments reads it.
     */
    private LocationRequest mLocationRequest;
    private OnFragmentInteractionListener mListener;

    /* -------------------------------------------------- FRAGMENT STATE ------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null here because onCreate runs after the fragment is attached, so
        // the cast and the attach callback run once per fragment creation.
        try {
            // cast activity as interaction listener
            mListener = (OnFragmentInteractionListener) getActivity();
            // callback
            mListener.onExploreFragmentAttach();
        } catch (ClassCastException e) {
            // Rethrows with the activity's name, so a host that lacks the interface fails at once
            // rather than later.
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list, container, false);
        // Binding must come before any of the annotated fields below are touched, or they are
        // still null.
        ButterKnife.bind(this, view);

        // configure swipe container
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.evdavia_blue);

        // add space decoration to recycler view
        mRecyclerView.addItemDecoration(new SpacesItemDecoration(mRecyclerViewDividerSize));

        // configure no items view
        mEmptyView.setLayoutResource(R.layout.explore_no_items);
        // enable swipe refresh
        mSwipeRefreshLayout.setEnabled(true);

        // add padding at the end of recycler view
        mRecyclerView.setPadding(0, 0, 0, mRecyclerViewPaddingBottom);
        // ease some internal computations
        mRecyclerView.setHasFixedSize(true);

        // configure layout manager
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
        // The scroll listener casts the layout manager to LinearLayoutManager, so this
        // PreCachingLayoutManager must stay one.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // configure extra space to pre-fetch (one screen height)
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        mRecyclerView.setLayoutManager(layoutManager);

        // configure adapter
        mAdapter = new ExploreAdapter();
        // Any onChanged notification from the adapter re-evaluates the loading, spinner and
        // empty-view state.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterIsEmpty();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // Ensures scrollListener is the only scroll listener on the list.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(scrollListener);

        mAdapter.setDocumentListItemListener(this);

        // Starts the first load on every view creation, so the analytics event in onRefresh is
        // also sent here, not only on a pull.
        onRefresh();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner so it is not left spinning when the screen returns.
        stopRefreshAnimation();
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not hold it.
        mListener = null;
    }


    /* -------------------------------------------------- LISTENERS ------------------------------------------------ */

    @Override
    public void onItemClick(View view, int position, boolean longClick) {
        String code = mAdapter.getItem(position);
        // Only a tap on an item with a non-null code navigates; a long press is ignored.
        if (code != null && !longClick) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // MainActivity receives the item's code under the extra key "evdavia".
            intent.putExtra("evdavia", code);
            startActivity(intent);

            // leave the explore screen
            getActivity().onBackPressed();
        }
    }

    /* -------------------------------------------------- SWIPE REFRESH LAYOUT ------------------------------------- */

    public void stopRefreshAnimation() {
        // Does nothing when no refresh is shown, so the several callers can invoke it without
        // checking first.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
            // workaround to keep refresh the color state
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }


    /* -------------------------------------------------- SWIPE CONTAINER LISTENERS---------------------------------- */

    @Override
    public void onRefresh() {
        // log event
        FirebaseAnalyticsUtil.with(getActivity()).sendEvent(FIREBASE_EVENT_MANUAL_REFRESH);

        // Both lists are emptied before reloading, so stale items vanish at once. Offline, the old
        // items stay, a dialog is shown, and since no load runs, the spinner and the loading view
        // end here.
        if (HelperFunctions.isInternetConnectionAvailable()) {
            // Passing empty lists clears stale items before the new requests reply.
            mAdapter.loadDocuments(new ArrayList<>());
            mAdapter.loadGeoDocuments(new ArrayList<>());

            mSwipeRefreshLayout.setEnabled(true);
            // The general request runs first; the location step inside it may add a nearby list
            // later.
            requestDocuments();
        } else {
            // Offline, the old items stay on screen; checkAdapterIsEmpty still ends the spinner
            // and picks the empty or list view.
            ViewHelper.showNotificationDialog(getActivity(), R.string.explore_no_connection);
            checkAdapterIsEmpty();
            return;
        }
        // begin loading documents indicator
        if (mAdapter.getItemCount() == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }


    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            // Returns RecyclerView.NO_POSITION (-1) when no item is fully visible, which also
            // disables the refresh.
            int firstVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // enable swipe refresh only when the first item is completely visible
            mSwipeRefreshLayout.setEnabled(firstVisibleItemPosition == 0);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };


    /* -------------------------------------------------- COMMUNICATION WITH INTERFACE ----------------------------- */

    private void checkAdapterIsEmpty() {
        // Runs after each adapter change and on the offline path, so a finished or skipped load
        // always drops the loading indicator here.
        mLoadingView.setVisibility(View.GONE);
        stopRefreshAnimation();
        // Example: with 0 items the stub is inflated and shown; with 3 items it is hidden.
        if (mAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }


    /**
     * Asks for one location fix and, once it arrives, requests documents near it; without location
     * permission it only asks for permission, at most.
     */
    private void getGeoDocuments() {
        // Either fine or coarse permission is enough to continue; the method stops only when both
        // are denied.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            Logger.info("Access to location was denied");

            // When a rationale should be shown, no request is made and the method just returns;
            // otherwise fine location is requested with request code 1.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
            return;
        }

        // The timer is created and started inside initialize, before requestLocationUpdates is
        // called below, so the one-minute limit includes waiting for the first fix.
        LocationCallback mLocationCallback = new LocationCallback() {
            // 60000 ms, i.e. one minute before the location request is abandoned.
            final long TIMEOUT = 60000;

            CountDownTimer mTimer;

            private LocationCallback initialize() {
                // Both countdown and tick intervals are TIMEOUT, so onTick has nothing to do and
                // only onFinish matters, 60 seconds after start.
                mTimer = new CountDownTimer(TIMEOUT, TIMEOUT) {
                    private LocationCallback locationCallback;

                    // Hands the enclosing callback into the anonymous timer so onFinish can
                    // unregister it; returns the timer for chaining.
                    private CountDownTimer setLocationCallback(LocationCallback callback) {
                        this.locationCallback = callback;
                        return this;
                    }

                    @Override
                    public void onTick(long millisUntilFinished) { }

                    @Override
                    public void onFinish() {
                        // Give up, removes location listener
                        try {
                            // Unregisters the callback so no late fix triggers a nearby request
                            // after the timeout.
                            mFusedLocationClient.removeLocationUpdates(locationCallback);
                            Logger.info("Failed to get location");
                        }
                        catch (Exception e) { }
                    }
                }.setLocationCallback(this);

                // The countdown begins as soon as the callback is built.
                mTimer.start();

                // Returns the callback itself, so the chained initialize call yields the object
                // passed to requestLocationUpdates.
                return this;
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Stop the timeout timer
                mTimer.cancel();

                // Uses only the most recent fix in the batch.
                Location location = locationResult.getLastLocation();
                Logger.info("Location new result (" + location.getAccuracy() + "): " + location.getLatitude() + ", " + location.getLongitude());

                try {
                    // Stop listening for changes
                    mFusedLocationClient.removeLocationUpdates(this);

                    // Request nearby documents
                    ExploreDocumentsRequest request = new ExploreDocumentsRequest(new ExploreDocumentsRequest.ExploreDocumentsResultListener() {
                        @Override
                        public void onDocumentsResult(ArrayList<ExploreDocumentData> items) {
                            // Nearby results fill the adapter's geo list, separate from the
                            // general list filled in requestDocuments.
                            mAdapter.loadGeoDocuments(items);
                            stopRefreshAnimation();
                        }
                    }, location.getLatitude(), location.getLongitude());
                    request.execute();
                }
                catch (Exception e) { }
            }

        }.initialize();

        // Both mFusedLocationClient and mLocationRequest were set just before this call by
        // requestDocuments.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, null);
    }


    private void requestDocuments() {
        // The general request is independent of location and fires before any location work
        // starts.
        ExploreDocumentsRequest exploreDocumentsRequest = new ExploreDocumentsRequest(
                new ExploreDocumentsRequest.ExploreDocumentsResultListener() {
                    @Override
                    public void onDocumentsResult(ArrayList<ExploreDocumentData> items) {
                        mAdapter.loadDocuments(items);
                        stopRefreshAnimation();
                    }
                });
        exploreDocumentsRequest.execute();

        // Order matters: the client and mLocationRequest must exist before getGeoDocuments uses
        // them.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // The settings check is asynchronous; getGeoDocuments starts right after without waiting
        // for its outcome.
        askForLocationServices();
        getGeoDocuments();
    }


    private void askForLocationServices() {
        // Example: updates every 10 seconds, no faster than every 5 seconds, at balanced power
        // accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        SettingsClient client = LocationServices.getSettingsClient(getActivity());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Listeners registered with an Activity are removed when that activity stops, so no
        // callback reaches a stopped screen.
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Logger.info("Current GPS configuration is good to go");
            }
        });

        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.info("Current GPS configuration is not enough");
                // The failure is cast to ApiException to read its status; codes other than the two
                // cases below fall through without action.
                switch (((ApiException) e).getStatusCode()) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        // request permission or turn on GPS through user interface
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            // Shadows the outer exception; setResolvableApiException fills it with
                            // the same failure cast to ResolvableApiException.
                            ResolvableApiException e;

                            private DialogInterface.OnClickListener setResolvableApiException(ResolvableApiException resolvableException) {
                                e = resolvableException;
                                return this;
                            }

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                try {
                                    // Shows the system dialog to fix the location settings, with
                                    // result code 1, through the activity.
                                    e.startResolutionForResult(getActivity(), 1);
                                } catch (IntentSender.SendIntentException sendEx) {
                                    // ignore the exception
                                }
                            }
                        }.setResolvableApiException((ResolvableApiException) e));

                        // Cancel only closes the dialog; location settings stay as they are.
                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.setMessage(R.string.ask_for_location_message);
                        builder.setTitle(R.string.ask_for_location_title);

                        final AlertDialog dialog = builder.create();
                        // Not cancelable, so the user must choose ok or cancel to close it.
                        dialog.setCancelable(false);
                        dialog.show();

                        break;

                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // the location settings can't be changed to satisfy this request, so only log it
                        Logger.info("Current device configuration doesn't allow such location request");
                        break;
                }
            }
        });
    }

    /* -------------------------------------------------- INTERFACE DEFINITION ------------------------------------- */

    /**
     * This interface must be implemented by activities that contain this fragment to allow an interaction in this
     * fragment to be communicated to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Invoked from onCreate, as soon as the fragment is created.
         */
        void onExploreFragmentAttach();
    }
}
