// Stand-in for RadaeePDF's com.radaee.view.PDFViewThumb: only the thumbnail listener type.
package com.radaee.view;

/**
 * Holder of the thumbnail strip's listener type.
 */
public final class PDFViewThumb {
    private PDFViewThumb() {
    }

    /** Told which page thumbnail was tapped. */
    public interface PDFThumbListener {
        void OnPageClicked(int pageno);
    }
}
