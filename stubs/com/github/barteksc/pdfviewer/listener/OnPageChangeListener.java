// Stand-in for AndroidPdfViewer's OnPageChangeListener: told the current page and page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page is zero-based. */
    void onPageChanged(int page, int pageCount);
}
