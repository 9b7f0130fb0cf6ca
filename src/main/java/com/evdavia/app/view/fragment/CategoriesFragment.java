/*
 * Shows the category list. onCreate requires the host activity to implement the interaction
 * listener and builds the adapter. onCreateView binds views, configures the RecyclerView and
 * starts an asynchronous Firestore query whose result fills the adapter. An adapter observer
 * toggles the empty view when data changes, and clicks pass the DocumentCategory at that position
 * to the activity.
 */
package com.evdavia.app.view.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.FirebaseFacade;
import com.evdavia.app.view.adapter.CategoryAdapter;
import com.evdavia.app.view.component.SpacesItemDecoration;
import com.evdavia.app.view.dto.DocumentCategory;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CategoriesFragment extends Fragment implements CategoryAdapter.OnCategoryListItemListener  {

    private static final String TAG = CategoriesFragment.class.getSimpleName();
    private static final String SCREEN_NAME = "Categories screen";

    /**
     * Adapter list
     */
    private CategoryAdapter mAdapter;

    /**
     * Fragment listener
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Recycle view
     */
    @Bind(R.id.items_list) RecyclerView mRecyclerView;
    @Bind(R.id.empty_layout) View mEmptyView;
    @BindDimen(R.dimen.recycler_view_divider) int mRecyclerViewDividerSize;
    @BindDimen(R.dimen.recycler_view_padding_bottom) int mRecyclerViewPaddingBottom;

    /**
     * Runs when the categories query finishes. On success with at least one document it maps them
     * to DocumentCategory and hands them to the adapter. An empty result leaves the adapter
     * untouched, so the empty view stays shown, and a failure is only logged.
     */
    private OnCompleteListener<QuerySnapshot> onCategoriesLoaded = new OnCompleteListener<QuerySnapshot>() {
        @Override
        public void onComplete(@NonNull Task<QuerySnapshot> task) {
            if (task.isSuccessful()) {
                // requireNonNull throws NullPointerException if a successful task yields no
                // snapshot.
                int size = Objects.requireNonNull(task.getResult()).size();
                Log.d(TAG, "Categories size: " + size);

                if (size > 0) {
                    List<DocumentCategory> result = task.getResult().toObjects(DocumentCategory.class);
                    mAdapter.loadCategories(result);
                }
            } else {
                Log.d(TAG, "Error getting documents: ", task.getException());
            }
        }
    };


    public interface OnFragmentInteractionListener {
        /**
         * Triggered when the fragment is created
         */
        void onCategoryFragmentAttach();

        /**
         * Triggered when some category is selected
         * @param category selected category
         */
        void onCategoryItemClicked(DocumentCategory category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The cast and the attach call share the try, so a host that does not implement the
            // interface gets a ClassCastException naming the activity before the callback can run.
            mListener = (OnFragmentInteractionListener) getActivity();
            mListener.onCategoryFragmentAttach();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnFragmentInteractionListener");
        }

        //Adapter
        mAdapter = new CategoryAdapter();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_category_list, container, false);

        // Must run before the setup below, because it fills the view fields and both dimension
        // fields that it reads.
        ButterKnife.bind(this, view);

        mRecyclerView.addItemDecoration(new SpacesItemDecoration(mRecyclerViewDividerSize));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only bottom padding is set; the left, top and right padding become 0.
        mRecyclerView.setPadding(0, 0,0, mRecyclerViewPaddingBottom);

        // Only the general onChanged notification reruns the empty check; item-range notifications
        // from the adapter do not reach it.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                checkAdapterIsEmpty();
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        "pt_BR".equals(Locale.getDefault().toString());

        //TODO get real values per category
        FirebaseFacade.getCategories()
                .get()
                .addOnCompleteListener(onCategoriesLoaded);
        // Runs at once because the query above completes later; the new adapter is still empty, so
        // the empty view shows until data arrives.
        checkAdapterIsEmpty();

        mAdapter.setCategoryListItemListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends the screen name on every resume, so returning to this screen logs it again.
        FirebaseAnalyticsUtil.with(getActivity())
                .setScreenName(SCREEN_NAME)
                .sendSelectContent();
    }

    @Override public void onDetach() {
        super.onDetach();
        // With the listener cleared, onItemClick ignores clicks that arrive after detach.
        mListener = null;
    }

    @Override
    public void onItemClick(View view, int position, boolean longClick) {

        if (mListener != null) {
            // The position indexes the adapter directly, and longClick is not checked, so long and
            // short clicks both select the category.
            mListener.onCategoryItemClicked(mAdapter.getItem(position));
        }
    }

    /**
     * Shows the empty layout exactly when the adapter has no items; otherwise it uses GONE, so the
     * layout takes no space.
     */
    private void checkAdapterIsEmpty() {
        if (mAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

}
