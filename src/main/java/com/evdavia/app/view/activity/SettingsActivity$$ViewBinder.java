/*
 * Binds the settings ListView to mOptionsListView by id, and unbind clears it again.
 */
package com.evdavia.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.options, "field 'mOptionsListView'");
    // castView fails if the view with that id is not a ListView.
    target.mOptionsListView = finder.castView(view, R.id.options, "field 'mOptionsListView'");
  }

  @Override public void unbind(T target) {
    target.mOptionsListView = null;
  }
}
