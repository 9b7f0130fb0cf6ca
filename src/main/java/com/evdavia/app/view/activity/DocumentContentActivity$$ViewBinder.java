/*
 * Looks up each view the activity marks with @Bind by its id and assigns it to the matching field,
 * casting it to the field's type; unbind clears the same fields. findRequiredView fails on a
 * missing id and names the field in its message, so every bound view must exist in the layout.
 */
package com.evdavia.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class DocumentContentActivity$$ViewBinder<T extends DocumentContentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.document_actions, "field 'mDocActions'");
    target.mDocActions = finder.castView(view, R.id.document_actions, "field 'mDocActions'");
    view = finder.findRequiredView(source, R.id.pdfview, "field 'mReaderView'");
    target.mReaderView = finder.castView(view, R.id.pdfview, "field 'mReaderView'");
    view = finder.findRequiredView(source, R.id.thumbs, "field 'mThumbView'");
    target.mThumbView = finder.castView(view, R.id.thumbs, "field 'mThumbView'");
    view = finder.findRequiredView(source, R.id.progress_dialog, "field 'progressDialog'");
    // progressDialog is declared as a plain View, so it needs no cast.
    target.progressDialog = view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.layout_document_content, "field 'layout'");
    target.layout = finder.castView(view, R.id.layout_document_content, "field 'layout'");
    view = finder.findRequiredView(source, R.id.myWebView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.myWebView, "field 'mWebView'");
  }

  /**
   * Sets every bound field back to null, so the activity no longer holds the views.
   */
  @Override
  public void unbind(T target) {
    target.mDocActions = null;
    target.mReaderView = null;
    target.mThumbView = null;
    target.progressDialog = null;
    target.progressBar = null;
    target.layout = null;
    target.mWebView = null;
  }
}
