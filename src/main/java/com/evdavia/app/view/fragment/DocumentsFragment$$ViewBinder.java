/*
 * ButterKnife binder for DocumentsFragment. bind looks up four views in source by id, casts them
 * to the field types and reads two dimensions as pixel sizes; unbind clears the view fields.
 * DocumentsFragment runs it through ButterKnife.bind in onCreateView.
 */
package com.evdavia.app.view.fragment;

import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class DocumentsFragment$$ViewBinder<T extends DocumentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when this id is not in the inflated layout, and the quoted text names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.items_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.items_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.loading_layout, "field 'mLoadingView'");
    // The loading view is stored as a plain View, so it needs no cast.
    target.mLoadingView = view;
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_layout, "field 'mEmptyView'");
    // Dimensions are read through the context of source and turned into whole pixels.
    Resources resources = finder.getContext(source).getResources();
    target.mRecyclerViewDividerSize = resources.getDimensionPixelSize(R.dimen.recycler_view_divider);
    target.mRecyclerViewPaddingBottom = resources.getDimensionPixelSize(R.dimen.recycler_view_padding_bottom);
  }

  @Override public void unbind(T target) {
    // Only the view fields are cleared; the two dimension ints keep their values.
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
  }
}
