/*
 * Assigns the six views that LightDocumentContentActivity reads from its layout when
 * ButterKnife.bind(this) runs in onCreate, and clears them again on unbind. The target fields are
 * package-private, so code in this same package can set them directly.
 */
package com.evdavia.app.view.activity;

import butterknife.ButterKnife;

import com.evdavia.app.R;

public class LightDocumentContentActivity$$ViewBinder<T extends LightDocumentContentActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the quoted field description when a view id is missing, and
     * castView checks that the view has the expected type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.mDocActions = finder.castView(finder
                .findRequiredView(source, R.id.document_actions, "field 'mDocActions'"), R.id.document_actions, "field 'mDocActions'");
        target.mReaderView = finder.castView(finder.findRequiredView(source, R.id.pdfview, "field 'mReaderView'"), R.id.pdfview, "field 'mReaderView'");
        target.progressDialog = finder.findRequiredView(source, R.id.progress_dialog, "field 'progressDialog'");
        target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
        target.layout = finder.castView(finder.findRequiredView(source, R.id.layout_document_content, "field 'layout'"), R.id.layout_document_content, "field 'layout'");
        target.mWebView = finder.castView(finder.findRequiredView(source, R.id.myWebView, "field 'mWebView'"), R.id.myWebView, "field 'mWebView'");
    }

    @Override
    public void unbind(T target) {
        target.mDocActions = null;
        target.mReaderView = null;
        target.progressDialog = null;
        target.progressBar = null;
        target.layout = null;
        target.mWebView = null;
    }
}
