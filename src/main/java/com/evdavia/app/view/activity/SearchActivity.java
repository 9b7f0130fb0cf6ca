/*
 * Runs a search screen in which each change to the query text starts an asynchronous search task.
 * Its callback turns the results into a local view-document query that loads through the loader
 * manager into the adapter. Whenever the adapter reports changed data, the empty layout and
 * message are shown or hidden. From creation until onDestroy, a scheduled job fetches all
 * documents from Firestore every two minutes and replaces the SQLite documents table with them.
 * Taps, pins and shares on list rows act on the adapter item at that position; taps first fetch
 * the current document from Firestore.
 */
package com.evdavia.app.view.activity;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evdavia.app.R;
import com.evdavia.app.data.SearchEvdaviaTask;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.adapter.DocumentsAdapter;
import com.evdavia.app.view.component.SpacesItemDecoration;
import com.evdavia.app.view.dto.EvdaviaViewDocument;
import com.evdavia.app.view.util.ViewHelper;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.ManyQuery;
import se.emilsjolander.sprinkles.ModelList;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.Sprinkles;

public class SearchActivity extends BaseEvdaviaActivity implements DocumentsAdapter.OnDocumentListItemListener,
        SearchView.OnQueryTextListener, SearchEvdaviaTask.Callback {

    private static final String TAG = SearchActivity.class.getSimpleName();

    private static final String SCREEN_NAME = "Search screen";

    @Bind(R.id.items_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.empty_layout)
    View mEmptyView;

    @Bind(R.id.search_empty_message)
    TextView mEmptyMessage;

    private DocumentsAdapter mAdapter;
    /**
     * Starts as an empty string so checkAdapterIsEmpty can trim it and hide the message before any
     * text is typed.
     */
    private String mFilter = "";
    /**
     * Holds the latest search so the next text change can cancel it.
     */
    private SearchEvdaviaTask searchTask;

    /**
     * Single thread, so sync runs never overlap one another; onDestroy shuts it down, so it stops
     * with the activity.
     */
    ScheduledExecutorService syncScheduler = Executors.newSingleThreadScheduledExecutor();

    public SearchActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Must follow setContentView, because binding looks the views up in the inflated layout,
        // and the fields are used just below.
        ButterKnife.bind(this);

        setupToolbar().withBackAction();

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(25));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DocumentsAdapter();
        // Each whole-data change from the adapter re-runs checkAdapterIsEmpty, so the empty state
        // follows every loadDocuments.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterIsEmpty();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Routes row clicks, pin toggles and share taps to this activity's listener methods.
        mAdapter.setDocumentListItemListener(this);

        initiateFirestoreToSQLiteSync();
    }

    private void initiateFirestoreToSQLiteSync() {

        // Initial delay 0 runs the first sync at once, then every 2 minutes. The runnable only
        // starts the Firestore fetch; the success listener has no executor, so the Tasks API runs
        // it on the main thread.
        syncScheduler.scheduleAtFixedRate(
                new Runnable() {
                    @Override
                    public void run() {
                        FirebaseFacade.getFirestoreAllEvdaviaDocumentsQuery().get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                // An empty snapshot leaves SQLite untouched, so a fetch that
                                // returns nothing does not wipe the local table.
                                if (queryDocumentSnapshots.size() > 0) {
                                    Log.d(TAG, "********************* START SYNC ***************");
                                    try {
                                        // Deleting first makes the save replace the table rather
                                        // than add to it. If the delete throws, the error is
                                        // logged and saving still goes on.
                                        Sprinkles.getDatabase().execSQL("DELETE FROM documents");
                                    } catch (SQLException e) {
                                        Logger.error("Clear database error - " + e.toString());
                                    }

                                    Log.d(TAG, "************ DELETED ALL DOCUMENTS FROM SQLITE ***************");

                                    // Maps each snapshot to the new model, then
                                    // exportToOldDocumentModelObject converts it to the older
                                    // model type that Sprinkles saves.
                                    List<EvdaviaDocument> documents = queryDocumentSnapshots.toObjects(EvdaviaDocument.class);

                                    ModelList<com.evdavia.app.model.EvdaviaDocument> newEvdaviaDocumentList = new ModelList<>();
                                    for (EvdaviaDocument doc: documents) {
                                        Log.d(TAG, "CREATING DOC FOR " + doc.getTitle());
                                        newEvdaviaDocumentList.add(doc.exportToOldDocumentModelObject());
                                    }
                                    newEvdaviaDocumentList.saveAll();
                                    Log.d(TAG, "************ SAVE NEW DOCUMENTS TO SQLITE ***************");
                                }
                            }
                        });
                    }
                }, 0, 2, TimeUnit.MINUTES);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAnalyticsUtil.with(this)
                .setScreenName(SCREEN_NAME)
                .sendSelectContent();
    }

    @Override
    protected void onDestroy() {
        // Cancels the periodic sync before the activity is torn down, so no new fetch starts after
        // destruction.
        syncScheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        changeSearchViewTextColor(searchView);
        // Links the widget to the searchable configuration declared for this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
        // Opens the field already expanded, so typing can start without first tapping the icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each non-empty change starts a new search and cancels a running one, so late results from an
     * older query are not shown. Clearing the text cancels the search too and empties the list.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        mFilter = newText;

        if (mFilter != null && !mFilter.isEmpty()) {
            if (searchTask != null && searchTask.isRunning()) {
                searchTask.cancel(true);
            }
            searchTask = new SearchEvdaviaTask(mFilter, this);
            searchTask.execute();
        } else {
            if (searchTask != null) {
                searchTask.cancel(true);
            }
            mAdapter.loadDocuments(null);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView takes no default action;
        // results already arrive through onQueryTextChange.
        return true;
    }

    /**
     * Recursively changes the colors of the text views inside the SearchView widget.
     */
    private void changeSearchViewTextColor(View v) {
        // Guards a null root, such as an action view that was not found.
        if (v == null) {
            return;
        }
        // Any TextView, including the EditText query field, takes the colors and ends the
        // recursion; ViewGroups are walked child by child, and other views are left as they are.
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextColor(Color.BLACK);
            tv.setHintTextColor(Color.GRAY);
            tv.setBackgroundColor(Color.WHITE);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                changeSearchViewTextColor(vg.getChildAt(i));
            }
        }
    }

    /**
     * The layout shows only when the adapter has 0 items, and the message only when the trimmed
     * filter is non-blank. For example, "  " trims to "" and hides the message, while "abc" with
     * no hits shows both.
     */
    private void checkAdapterIsEmpty() {
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        mEmptyMessage.setVisibility("".equals(mFilter.trim()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSearchResult(@NonNull List<com.evdavia.app.model.EvdaviaDocument> resultList) {
        // The result list becomes a view-document query, and getAsync loads it through the loader
        // manager into onDocumentsLoaded.
        Query.many(EvdaviaViewDocument.class, Queries.getViewDocumentsByAssociationAndCode(resultList), -1)
                .getAsync(getLoaderManager(), onDocumentsLoaded);
    }

    private ManyQuery.ResultHandler<EvdaviaViewDocument> onDocumentsLoaded = new ManyQuery.ResultHandler<EvdaviaViewDocument>() {
        @Override
        public boolean handleResult(CursorList<EvdaviaViewDocument> result) {
            // Copies the rows into a list before the cursor is closed, so the adapter never reads
            // from a closed cursor.
            mAdapter.loadDocuments(result.asList());
            result.close();
            return true;
        }
    };

    @Override
    public void onItemClick(View v, int position, final boolean isLongClick) {
        // Looks up the tapped row's code and fetches the current document. Binding the listener to
        // this activity lets the Tasks API remove it when the activity stops. A missing or
        // unmappable document does nothing.
        FirebaseFacade.getEvdaviaDocumentRef(mAdapter.getItem(position).code).get()
                .addOnSuccessListener(this, new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            EvdaviaDocument document = documentSnapshot.toObject(EvdaviaDocument.class);
                            if (document != null) {
                                if (!isLongClick) {
                                    showDocument(document);
                                } else {
                                    showRemoveDialog(document);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows the given document.
     */
    public void showDocument(EvdaviaDocument document) {
        ViewHelper.showDocument(this, document);
    }


    /**
     * Show remove document dialog.
     */
    public void showRemoveDialog(EvdaviaDocument document) {
        ViewHelper.showRemoveDocumentDialog(this, document, false, false);
    }

    @Override
    public void onPinItemListener(int position, boolean isChecked) {
        // A null item from the adapter is skipped; otherwise the pin switch state is passed
        // straight to keepOnDevice.
        com.evdavia.app.model.EvdaviaDocument evdaviaDocument = mAdapter.getItem(position);
        if (evdaviaDocument != null) {
            evdaviaDocument.keepOnDevice(isChecked);
        }
    }

    @Override
    public void onItemShareListener(int position) {
        // Shares only when the adapter returns an item for the position.
        com.evdavia.app.model.EvdaviaDocument evdaviaDocument = mAdapter.getItem(position);
        if (evdaviaDocument != null) {
            ViewHelper.shareDocument(this, evdaviaDocument, false);
        }
    }
}
