/*
 * Connects MainActivity to its layout for ButterKnife. bind finds each required view by id, casts
 * it to the field's type, stores it on the activity, and routes clicks on the scan button to
 * onReadEvdaviaFabClick. unbind nulls the fields again. It runs when MainActivity calls
 * ButterKnife.bind in onCreate.
 */
package com.evdavia.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evdavia.app.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field name when the id is absent from the layout, so
    // dropping one of these ids makes onCreate fail.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mNavigationDrawerLayout'");
    target.mNavigationDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mNavigationDrawerLayout'");
    view = finder.findRequiredView(source, R.id.bottom_navigation, "field 'mBottomNavigationView'");
    target.mBottomNavigationView = finder.castView(view, R.id.bottom_navigation, "field 'mBottomNavigationView'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.appbar, "field 'appBarLayout'");
    view = finder.findRequiredView(source, R.id.menu_layout_channel, "field 'mChannelNavigationFrameLayout'");
    target.mChannelNavigationFrameLayout = finder.castView(view, R.id.menu_layout_channel, "field 'mChannelNavigationFrameLayout'");
    view = finder.findRequiredView(source, R.id.fab_read_evdavia, "method 'onReadEvdaviaFabClick'");
    // DebouncingOnClickListener drops clicks that arrive before the main thread has handled the
    // previous one, so a fast double tap calls onReadEvdaviaFabClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReadEvdaviaFabClick();
      }
    });
  }

  /**
   * Only the four fields are cleared; the click listener on the scan button stays attached to its
   * view.
   */
  @Override public void unbind(T target) {
    target.mNavigationDrawerLayout = null;
    target.mBottomNavigationView = null;
    target.appBarLayout = null;
    target.mChannelNavigationFrameLayout = null;
  }
}
