// Stand-in for AndroidPdfViewer's document loading: reads a PDF file's header, page count and largest page size (no rendering).
package com.github.barteksc.pdfviewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The structure of a PDF file as far as the placeholder view needs it.
 */
class PdfFile {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES_COUNT = Pattern.compile("/Type\\s*/Pages[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages");
    private static final String NUM = "(-?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s*\\]");

    final int pageCount;
    /** Width and height in points of the largest page box; US Letter when none is readable. */
    final float pageWidth;
    final float pageHeight;

    private PdfFile(int pageCount, float pageWidth, float pageHeight) {
        this.pageCount = pageCount;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    /**
     * Gets the page count from the /Type /Page entries written in the file's bytes, or else from
     * the largest /Pages /Count, and gets one size for the whole document from the widest and
     * tallest /MediaBox. AndroidPdfViewer's PdfFile does not read the file itself: it is built
     * from a document already loaded through PdfiumCore and asks Pdfium for the page count and
     * each page's size.
     */
    static PdfFile open(File file) throws IOException {
        String text;
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            text = new String(data, 0, off, StandardCharsets.ISO_8859_1);
        }
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("File is not a PDF: " + file);
        }
        int count = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            count++;
        }
        if (count == 0) {
            Matcher c = PAGES_COUNT.matcher(text);
            while (c.find()) {
                String v = c.group(1) != null ? c.group(1) : c.group(2);
                count = Math.max(count, Integer.parseInt(v));
            }
        }
        float w = 0, h = 0;
        Matcher b = MEDIA_BOX.matcher(text);
        while (b.find()) {
            w = Math.max(w, Math.abs(Float.parseFloat(b.group(3)) - Float.parseFloat(b.group(1))));
            h = Math.max(h, Math.abs(Float.parseFloat(b.group(4)) - Float.parseFloat(b.group(2))));
        }
        if (w <= 0 || h <= 0) {
            w = 612;
            h = 792;
        }
        return new PdfFile(count, w, h);
    }
}
