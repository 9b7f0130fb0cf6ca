/*
 * Connects EventContentActivity's seven view fields to the views of its inflated layout and clears
 * them again. bind looks up each view by resource id, so a missing view fails with the quoted
 * field description. It casts each view to its field's type before assigning it. unbind sets the
 * same seven fields back to null.
 */
package com.evdavia.app.view.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class EventContentActivity$$ViewBinder<T extends com.evdavia.app.view.activity.EventContentActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.document_actions, "field 'mDocActions'");
		target.mDocActions = finder.castView(view, R.id.document_actions, "field 'mDocActions'");
		view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
		target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
		view = finder.findRequiredView(source, R.id.progress_dialog, "field 'progressDialog'");
		// progressDialog is declared as a plain View, so it is assigned without a cast.
		target.progressDialog = view;
		view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
		target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
		view = finder.findRequiredView(source, R.id.layout_event_content, "field 'layout'");
		target.layout = finder.castView(view, R.id.layout_event_content, "field 'layout'");
		view = finder.findRequiredView(source, R.id.videoWebView, "field 'videoWebView'");
		target.videoWebView = finder.castView(view, R.id.videoWebView, "field 'videoWebView'");
		view = finder.findRequiredView(source, R.id.progress_bar_webview, "field 'mWebViewProgressBar'");
		target.mWebViewProgressBar = finder.castView(view, R.id.progress_bar_webview, "field 'mWebViewProgressBar'");
	}

	@Override
	public void unbind(T target) {
		// After this, the target's view fields are null until bind runs again.
		target.mDocActions = null;
		target.mWebView = null;
		target.progressDialog = null;
		target.progressBar = null;
		target.layout = null;
		target.videoWebView = null;
		target.mWebViewProgressBar = null;
	}
}
