/*
 * Butter Knife binder for the drawer fragment. bind finds the two GridViews by id, fails with the
 * quoted field name if either is absent, and casts them to the target fields. unbind sets both
 * fields to null so the fragment drops its view references.
 */
package com.evdavia.app.view.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class ChannelNavigationDrawerFragment$$ViewBinder<T extends ChannelNavigationDrawerFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sections, "field 'mDrawerSectionsListView'");
    target.mDrawerSectionsListView = finder.castView(view, R.id.sections, "field 'mDrawerSectionsListView'");
    view = finder.findRequiredView(source, R.id.bottom_sections, "field 'mDrawerBottomListView'");
    target.mDrawerBottomListView = finder.castView(view, R.id.bottom_sections, "field 'mDrawerBottomListView'");
  }

  @Override public void unbind(T target) {
    target.mDrawerSectionsListView = null;
    target.mDrawerBottomListView = null;
  }

}
