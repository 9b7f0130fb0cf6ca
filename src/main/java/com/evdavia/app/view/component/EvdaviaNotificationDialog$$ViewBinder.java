/*
 * Binds the notification dialog's four views by id from a source onto its fields, casting each to
 * the field's type, and unbind clears the same fields. Each description string names the field
 * when a required view is missing.
 */
package com.evdavia.app.view.component;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class EvdaviaNotificationDialog$$ViewBinder<T extends EvdaviaNotificationDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_layout, "field 'dialogLayout'");
    target.dialogLayout = finder.castView(view, R.id.dialog_layout, "field 'dialogLayout'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    view = finder.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.btn_close, "field 'btnClose'");
  }

  /**
   * Nulls every bound field so the target drops its view references. After this the dialog's null
   * checks in its setters skip updating views.
   */
  @Override public void unbind(T target) {
    target.dialogLayout = null;
    target.title = null;
    target.message = null;
    target.btnClose = null;
  }
}
