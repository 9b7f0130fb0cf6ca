// Stand-in for RadaeePDF's com.radaee.pdf.Page: only the Annotation type the reader callbacks pass.
package com.radaee.pdf;

/**
 * A page of a Document. The stand-in reads no page content, so it only carries the Annotation type.
 */
public class Page {

    /** An annotation of a page; link annotations carry a URI. */
    public static class Annotation {
        private final String uri;

        public Annotation(String uri) {
            this.uri = uri;
        }

        /** The URI of a link annotation, or null. */
        public String GetURI() {
            return uri;
        }
    }
}
