// Stand-in for AndroidPdfViewer's LinkTapEvent: the tapped link and its URI.
package com.github.barteksc.pdfviewer.model;

/**
 * A tap on a link of the document.
 */
public class LinkTapEvent {

    /** A link of a page, pointing at a URI. */
    public static class Link {
        private final String uri;

        public Link(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }

    private final Link link;

    public LinkTapEvent(Link link) {
        this.link = link;
    }

    public Link getLink() {
        return link;
    }
}
