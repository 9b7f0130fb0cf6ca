// Stand-in for AndroidPdfViewer's ScrollHandle: a handle beside the document showing the current page number.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
    /** Text shown on the handle for the one-based page number. */
    String pageLabel(int pageNum);
}
