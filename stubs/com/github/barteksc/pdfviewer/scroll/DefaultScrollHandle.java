// Stand-in for AndroidPdfViewer's DefaultScrollHandle: the page-number handle PDFView draws at its right edge.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle implements ScrollHandle {
    private final Context context;

    public DefaultScrollHandle(Context context) {
        this.context = context;
    }

    @Override
    public String pageLabel(int pageNum) {
        return String.format(context.getResources().getConfiguration().locale, "%d", pageNum);
    }
}
