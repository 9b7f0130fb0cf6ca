/*
 * Connects ContactActivity's annotated views by id, failing with the quoted field name when one is
 * missing, and sends clicks on the share image to onShareClick.
 */
package com.evdavia.app.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evdavia.app.R;

public class ContactActivity$$ViewBinder<T extends ContactActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_qrcode, "field 'qrcodeImageView'");
    target.qrcodeImageView = finder.castView(view, R.id.image_qrcode, "field 'qrcodeImageView'");
    view = finder.findRequiredView(source, R.id.profile_listview, "field 'profileListView'");
    target.profileListView = finder.castView(view, R.id.profile_listview, "field 'profileListView'");
    view = finder.findRequiredView(source, R.id.image_share, "method 'onShareClick'");
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on a later
    // main-thread pass, so a rapid double tap starts one share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onShareClick();
      }
    });
  }

  /**
   * Only the view fields are cleared; the click listener stays on the share image and still holds
   * the target.
   */
  @Override public void unbind(T target) {
    target.qrcodeImageView = null;
    target.profileListView = null;
  }
}
