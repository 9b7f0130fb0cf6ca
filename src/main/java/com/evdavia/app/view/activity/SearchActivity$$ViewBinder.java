/*
 * Binds the views of a SearchActivity to its fields: the list, the empty-state layout and the
 * empty-state message are each looked up by id in the source and cast to the field's type. unbind
 * clears the same three fields.
 */
package com.evdavia.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description if an id is missing from the layout,
   * so a renamed id shows up at bind time.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.items_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.items_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.empty_layout, "field 'mEmptyView'");
    target.mEmptyView = view;
    view = finder.findRequiredView(source, R.id.search_empty_message, "field 'mEmptyMessage'");
    target.mEmptyMessage = finder.castView(view, R.id.search_empty_message, "field 'mEmptyMessage'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mEmptyMessage = null;
  }
}
