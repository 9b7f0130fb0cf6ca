/*
 * Shows one list of Firestore documents in a RecyclerView, chosen by a type string: Recent,
 * Offline, All, or any other value, which is taken as a category. onCreateView wires the views, an
 * FSDocumentsAdapter and a scroll listener. loadDocuments then gives the adapter the query for the
 * type, and the adapter's data callbacks decide whether the loading view, the list or the empty
 * view is shown. The mCanShowEmptyView flag, shared by toggleEmpty, checkAdapterIsEmpty and
 * setCanShowEmptyMessage, keeps the loading view up until the empty view is allowed. The host
 * activity must implement OnFragmentInteractionListener, which hears of the type on create and of
 * the item count after each data change.
 */
package com.evdavia.app.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebStorage;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.evdavia.app.R;
import com.evdavia.app.event.AllResumeEvent;
import com.evdavia.app.event.OfflineResumeEvent;
import com.evdavia.app.event.RecentResumeEvent;
import com.evdavia.app.helpers.DeviceUtils;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.network.request.GetUserProfileDataRequest;
import com.evdavia.app.network.request.NotifyEventHub;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.adapter.FSDocumentsAdapter;
import com.evdavia.app.view.component.PreCachingLayoutManager;
import com.evdavia.app.view.component.SpacesItemDecoration;
import com.evdavia.app.view.util.ViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class DocumentsFragment extends Fragment implements FSDocumentsAdapter.OnDocumentListItemListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "DocumentsFragment";
    private static final String FIREBASE_EVENT_PIN_FROM_LIST = "offline_enabled";
    private static final String FIREBASE_EVENT_UNPIN_FROM_LIST = "offline_disabled";
    private static final String FIREBASE_EVENT_MANUAL_REFRESH = "manual_refresh";
    private static final String SCREEN_NAME = "Evdavia list screen";
    private static final String TYPE = "type";
    private static final String CAN_SHOW_EMPTY_VIEW = "canShowEmptyView";
    public static final String RECENT_TYPE = "Recent";
    public static final String OFFLINE_TYPE = "Offline";
    public static final String ALL_TYPE = "All";
    public static final String CATEGORY_TYPE = "Category";

    /**
     * Host activity, set in onCreate and cleared in onDetach; onDataChanged reports each item
     * count to it.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Recent-documents query built in onCreateView; it seeds the adapter, and loadDocuments reuses
     * it for the Recent type only.
     */
    private Query mQuery;
    private FSDocumentsAdapter mAdapter;
    /**
     * While false, an empty result keeps the loading view showing instead of the empty view;
     * toggleEmpty sets it back to true as soon as a non-empty result arrives.
     */
    private boolean mCanShowEmptyView = true;

    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Bind(R.id.items_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.loading_layout)
    View mLoadingView;

    /**
     * A ViewStub: setupRecyclerView picks its layout per type, and making it visible inflates that
     * layout the first time.
     */
    @Bind(R.id.empty_layout)
    ViewStub mEmptyView;

    @BindDimen(R.dimen.recycler_view_divider)
    int mRecyclerViewDividerSize;
    @BindDimen(R.dimen.recycler_view_padding_bottom)
    int mRecyclerViewPaddingBottom;

    /**
     * Set from the arguments or from saved state; any value other than the three fixed tab types
     * names a category.
     */
    @ViewType
    private String mType;

    /**
     * For the Recent list only, swipe-to-refresh is enabled just while item 0 is completely
     * visible. When no item is completely visible, the position is RecyclerView.NO_POSITION (-1),
     * so swipe-to-refresh stays off. The cast needs the list's layout manager to be a
     * LinearLayoutManager.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (RECENT_TYPE.equals(mType)) {
                final LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                final int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                mSwipeRefreshLayout.setEnabled(firstVisiblePosition == 0);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DocumentsFragment.
     */
    public static DocumentsFragment newInstance(@ViewType final String type) {

        // The type travels in the arguments Bundle, which the system keeps when it re-creates the
        // fragment.
        DocumentsFragment fragment = new DocumentsFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    public DocumentsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The cast throws when the activity does not implement the listener, and the catch
            // rethrows it with a clearer message. The listener learns the type at once.
            mListener = (OnFragmentInteractionListener) getActivity();
            if (getArguments() != null) {
                mType = getArguments().getString(TYPE);
            }
            mListener.onDocumentsFragmentAttach(mType);
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }

        // Arguments win over saved state. The saved flag is restored only when the fragment has no
        // arguments; otherwise mCanShowEmptyView keeps its default of true.
        if (getArguments() != null) {
            mType = getArguments().getString(TYPE);
        } else if (savedInstanceState != null) {
            mType = savedInstanceState.getString(TYPE);
            mCanShowEmptyView = savedInstanceState.getBoolean(CAN_SHOW_EMPTY_VIEW);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_document_list, container, false);
        // Binding must come first, because every line below uses the bound views or dimensions.
        ButterKnife.bind(this, view);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.evdavia_blue);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(mRecyclerViewDividerSize));

        Log.d(TAG, "onCreateView Type -> " + mType);

        // setupRecyclerView switches on mType, so the type must already be set when the view is
        // created.
        setupRecyclerView();
        mRecyclerView.setHasFixedSize(true);
        PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getActivity()));
        mRecyclerView.setLayoutManager(layoutManager);

        mQuery = FirebaseFacade.getFirestoreRecentEvdaviaDocumentsQuery();

        // onDataChanged runs toggleEmpty first because it may set mCanShowEmptyView to true, which
        // lets checkAdapterIsEmpty then show the empty view or the list. Example: with the flag
        // false, a result of 0 items keeps the loading view; a later result of 3 items sets the
        // flag, hides the loading view and hides the empty view.
        mAdapter = new FSDocumentsAdapter(mQuery, this) {
            @Override
            protected void onDataChanged() {
                Log.d(TAG, "On Data Changed");
                toggleEmpty(getItemCount());
                checkAdapterHasOnlyOneItem();
                checkAdapterIsEmpty();
                mListener.onDocumentsLoaded(getItemCount());
            }

            @Override
            protected void onError(@NonNull FirebaseFirestoreException e) {
                Log.d(TAG, "Error: " + e.getMessage());
                e.printStackTrace();
                // The query ends with its error, so the list stops loading and shows what it
                // holds, or its empty view.
                mCanShowEmptyView = true;
                checkAdapterIsEmpty();
            }
        };

        // Reacts to notifyDataSetChanged calls, such as the one in reDrawDocumentsList. It reruns
        // the same checks without toggleEmpty, so it never changes the flag.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterHasOnlyOneItem();
                checkAdapterIsEmpty();
            }
        });

        mRecyclerView.setAdapter(mAdapter);
        // Leaves scrollListener as the only scroll listener on the list.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(scrollListener);
        // A Handler created here posts to the main thread. This first load runs 200 ms later, in
        // addition to the load that onResume starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDocuments();
            }
        }, 200);

        return view;
    }

    @SuppressWarnings("WrongConstant")
    public void setupRecyclerView() {
        // mType must not be null, since a switch on a null String throws. The stub's layout
        // resource only takes effect until the stub is first inflated, so a later call cannot
        // change an empty layout already shown.
        switch (mType) {
            case RECENT_TYPE:
                mEmptyView.setLayoutResource(R.layout.recent_no_items);
                mSwipeRefreshLayout.setEnabled(true);
                // The three fixed tabs get bottom padding; category lists get none.
                mRecyclerView.setPadding(0, 0, 0, mRecyclerViewPaddingBottom);
                break;

            case OFFLINE_TYPE:
                mEmptyView.setLayoutResource(R.layout.offline_no_items);
                mSwipeRefreshLayout.setEnabled(false);
                mRecyclerView.setPadding(0, 0, 0, mRecyclerViewPaddingBottom);
                break;

            case ALL_TYPE:
                mEmptyView.setLayoutResource(R.layout.all_no_items);
                mSwipeRefreshLayout.setEnabled(false);
                mRecyclerView.setPadding(0, 0, 0, mRecyclerViewPaddingBottom);
                break;

            default: {
                mEmptyView.setLayoutResource(R.layout.category_content_no_items);

                // Disable swipe to refresh if is category list
                mSwipeRefreshLayout.setEnabled(false);
                mRecyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Function executed every time a list is refreshed in order to determine if has or not items.
     *
     * @param itemCount number of items.
     */
    public void toggleEmpty(final Integer itemCount) {
        // The Integer is unboxed for the comparison. Example: 0 items with the flag false shows
        // the loading view and hides the empty stub. 0 items with the flag true, or any count
        // above 0, sets the flag to true and hides the loading view.
        if (itemCount == 0 && !mCanShowEmptyView) {
            mLoadingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mCanShowEmptyView = true;
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // mAdapter is only created in onCreateView, so it is null when no view was made. The
        // adapter listens to its query only between onStart and onStop.
        if (mAdapter != null) {
            mAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }

    /**
     * Force redrawing of the recycler list with it's type
     */
    public void reDrawDocumentsList() {
        // Detaching the layout manager and swapping in the same adapter with removal set to true
        // drops and recycles the current item views. The per-type setup is then applied again and
        // the saved layout manager is put back. notifyDataSetChanged rebinds every item and fires
        // the observer's checks.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

        mRecyclerView.setLayoutManager(null);
        mRecyclerView.swapAdapter(mAdapter, true);
        setupRecyclerView();
        mRecyclerView.setLayoutManager(layoutManager);

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the fixed tabs send a screen event; category lists send none.
        if (RECENT_TYPE.equals(mType) || OFFLINE_TYPE.equals(mType) || ALL_TYPE.equals(mType)) {
            FirebaseAnalyticsUtil.with(getActivity())
                    .setScreenName(SCREEN_NAME)
                    .setId(mType)
                    .sendSelectContent();
        }

        // There is no default case, so a category type posts no resume event.
        switch (mType) {
            case OFFLINE_TYPE:
                EventBus.getDefault().post(new OfflineResumeEvent());
                break;

            case RECENT_TYPE:
                EventBus.getDefault().post(new RecentResumeEvent());
                break;

            case ALL_TYPE:
                EventBus.getDefault().post(new AllResumeEvent());
                break;
        }

        // Each resume sets the adapter's query again for the current type.
        loadDocuments();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a refresh spinner that would otherwise be left running.
        stopRefreshAnimation();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // onCreate reads these back only when the fragment has no arguments.
        outState.putString(TYPE, mType);
        outState.putBoolean(CAN_SHOW_EMPTY_VIEW, mCanShowEmptyView);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Chooses the query on the UI thread, and only while the fragment is added; with no activity,
     * nothing happens. The Offline, All and category queries are requested from FirebaseFacade on
     * each call, while Recent reuses mQuery. After setQuery, the same visibility checks as a data
     * change run against the current item count.
     */
    private void loadDocuments() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (isAdded()) {
                        switch (mType) {
                            case OFFLINE_TYPE:
                                Query query = FirebaseFacade.getOfflineEvdaviaDocumentsQuery();
                                mAdapter.setQuery(query);
                                break;

                            case RECENT_TYPE:
                                mAdapter.setQuery(mQuery);
                                break;

                            case ALL_TYPE:
                                query = FirebaseFacade.getFirestoreAllEvdaviaDocumentsQuery();
                                mAdapter.setQuery(query);
                                break;

                            default:
                                // Any other type is passed on as the category to filter by.
                                query = FirebaseFacade.getFirestoreEvdaviaDocumentByCategory(mType);
                                mAdapter.setQuery(query);
                        }
                        checkAdapterHasOnlyOneItem();
                        checkAdapterIsEmpty();
                    } else {
                        // With the activity present but the fragment not added, only a Snackbar is
                        // shown.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "Fragment not added!", Snackbar.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onDocumentSelected(DocumentSnapshot snapshot) {
        EvdaviaDocument document = snapshot.toObject(EvdaviaDocument.class);
        // requireNonNull throws if the snapshot maps to null.
        Log.d(TAG, String.format("Document selected %s", Objects.requireNonNull(document).code));
    }

    @Override
    public void onItemClick(View view, int position, boolean isRemove) {
        // The view cannot be clicked while the click is handled. It is made clickable again at the
        // end, even when no document exists at that position.
        view.setClickable(false);
        EvdaviaDocument document = mAdapter.getItem(position);
        if (document != null) {
            // isRemove chooses the remove dialog instead of opening the document and recording its
            // read time.
            if (!isRemove) {
                ViewHelper.showDocument(getActivity(), document);
                FirebaseFacade.updateDocumentReadTime(document.code);
            } else {
                ViewHelper.showRemoveDocumentDialog(getActivity(), document, false, false);
            }
        }
        view.setClickable(true);
    }

    public void startLoadingData() {
        /* The recent tab keeps the loading view instead of the empty view; the other tabs may show the
        empty view. */
        setCanShowEmptyMessage(!RECENT_TYPE.equals(mType));
    }

    public void stopRefreshAnimation() {
        // Acts only while a refresh is running; the null check covers calls made before the views
        // are bound.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onRefresh() {
        FirebaseAnalyticsUtil
                .with(getActivity())
                .sendEvent(FIREBASE_EVENT_MANUAL_REFRESH);

        /* Network Request */
        if (HelperFunctions.isInternetConnectionAvailable()) {
            new GetUserProfileDataRequest().execute();
            new NotifyEventHub(
                    "NR",
                    "",
                    true,
                    true,
                    getActivity()).execute();
        } else {
            stopRefreshAnimation();
        }

        /* List update */
        if (mAdapter.getItemCount() == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
        // Clears all storage held through WebView's WebStorage API, for every origin.
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    public void onPinItemListener(final int position, final boolean isFavorite) {
        final EvdaviaDocument document = mAdapter.getItem(position);
        if (document != null) {
            // keepOnDevice receives the new pin state, and the same flag chooses the analytics
            // event.
            document.keepOnDevice(isFavorite);

            if (isFavorite) {
                FirebaseAnalyticsUtil
                        .with(getActivity())
                        .sendEvent(FIREBASE_EVENT_PIN_FROM_LIST);
            } else {
                FirebaseAnalyticsUtil
                        .with(getActivity())
                        .sendEvent(FIREBASE_EVENT_UNPIN_FROM_LIST);
            }
        }
    }

    @Override
    public void onItemShareListener(final int position) {
        final EvdaviaDocument document = mAdapter.getItem(position);
        if (document != null) {
            ViewHelper.shareDocument(getActivity(), document, false);
        }
    }

    public void scrollToFirstElement() {
        if (mRecyclerView != null) {
            // The null check covers calls made before the view exists.
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * The flag is stored either way; the reload runs only when the fragment is added.
     */
    public void setCanShowEmptyMessage(boolean canShowEmptyMessage) {
        mCanShowEmptyView = canShowEmptyMessage;
        if (isAdded()) {
            loadDocuments();
        }
    }

    /**
     * Does nothing while mCanShowEmptyView is false, so the loading view stays up. Otherwise it
     * hides the loading view, stops the spinner and shows the empty stub only for 0 items.
     * Example: 0 items shows the type's empty layout, inflating it the first time; 5 items hides
     * it.
     */
    private void checkAdapterIsEmpty() {
        if (mCanShowEmptyView) {
            mLoadingView.setVisibility(View.GONE);
            stopRefreshAnimation();
            if (mAdapter.getItemCount() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    // Disables nested scrolling while the offline list holds a single item.
    private void checkAdapterHasOnlyOneItem() {
        if (mAdapter.getItemCount() == 1 && mType.equals(OFFLINE_TYPE)) {
            mRecyclerView.setNestedScrollingEnabled(false);
        } else {
            mRecyclerView.setNestedScrollingEnabled(true);
        }
    }

    /**
     * Source retention means lint checks these values at call sites and nothing is kept at
     * runtime. loadDocuments still treats any other string as a category.
     */
    @StringDef({RECENT_TYPE, OFFLINE_TYPE, ALL_TYPE, CATEGORY_TYPE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    /**
     * The host activity implements this. onDocumentsLoaded receives the item count after each
     * adapter data change.
     */
    public interface OnFragmentInteractionListener {
        void onDocumentsFragmentAttach(String viewType);

        void onDocumentsLoaded(int documentsSize);
    }

}
