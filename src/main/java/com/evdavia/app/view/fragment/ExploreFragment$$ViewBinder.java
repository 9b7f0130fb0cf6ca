/*
 * Binds the Explore screen's views and dimensions onto an ExploreFragment. bind looks up each
 * required view by id in the source, casts it to its field's type, and reads two dimension
 * resources as whole pixels. unbind clears only the four view fields.
 */
package com.evdavia.app.view.fragment;

import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class ExploreFragment$$ViewBinder<T extends ExploreFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with the quoted field name in its message when the id is missing from
    // the inflated layout.
    target.mSwipeRefreshLayout = finder.castView((View) finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'"), R.id.swipe_container, "field 'mSwipeRefreshLayout'");
    target.mRecyclerView = finder.castView((View) finder.findRequiredView(source, R.id.items_list, "field 'mRecyclerView'"), R.id.items_list, "field 'mRecyclerView'");
    // mLoadingView is declared as a plain View, so unlike the other lookups it needs no castView.
    target.mLoadingView = (View) finder.findRequiredView(source, R.id.explore_refresh, "field 'mLoadingView'");
    target.mEmptyView = finder.castView((View) finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'"), R.id.empty_layout, "field 'mEmptyView'");
    Resources res = finder.getContext(source).getResources();
    target.mRecyclerViewDividerSize = res.getDimensionPixelSize(R.dimen.recycler_view_divider);
    target.mRecyclerViewPaddingBottom = res.getDimensionPixelSize(R.dimen.recycler_view_padding_bottom);
  }

  /**
   * The two pixel sizes are plain ints, so they keep their values after unbind.
   */
  @Override public void unbind(T target) {
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLoadingView = null;
    target.mEmptyView = null;
  }
}
