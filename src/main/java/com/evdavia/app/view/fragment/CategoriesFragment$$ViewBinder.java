/*
 * Butter Knife binder for CategoriesFragment. bind looks up the list and empty-state views in the
 * inflated layout and fails with the quoted field name if either id is missing, then reads two
 * dimensions as pixel sizes. unbind clears only the two view fields; the dimension ints keep their
 * values.
 */
package com.evdavia.app.view.fragment;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class CategoriesFragment$$ViewBinder<T extends CategoriesFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.items_list, "field 'mRecyclerView'");
    // castView converts the found view to the RecyclerView type of the target field.
    target.mRecyclerView = finder.castView(view, R.id.items_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = view;
    Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize rounds the dimension to whole pixels.
    target.mRecyclerViewDividerSize = res.getDimensionPixelSize(R.dimen.recycler_view_divider);
    target.mRecyclerViewPaddingBottom = res.getDimensionPixelSize(R.dimen.recycler_view_padding_bottom);
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
  }

}
