// Stand-in for RadaeePDF's com.radaee.pdf.Document: opens a PDF file, checks its header and reads its page count and page sizes; renders nothing.
package com.radaee.pdf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PDF document opened from a file. Open returns 0 on success, -3 when the file is not a PDF and
 * -10 when the file cannot be read.
 */
public class Document {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES_COUNT = Pattern.compile("/Type\\s*/Pages[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages");
    private static final String NUM = "(-?[0-9]*\\.?[0-9]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s+" + NUM + "\\s*\\]");
    /** PDF readers accept the header within the first kilobyte of the file. */
    private static final int HEADER_WINDOW = 1024;

    private boolean opened = false;
    private String path = null;
    private int pageCount = 0;
    private float[] maxSize = null;

    public Document() {
    }

    /**
     * Opens the file at path. The password is not needed: the stand-in reads only the page
     * structure.
     */
    public int Open(String path, String password) {
        Close();
        if (path == null) {
            return -10;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return -10;
        }
        String text;
        try {
            text = new String(readAll(file), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return -10;
        }
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > HEADER_WINDOW) {
            return -3;
        }
        pageCount = countPages(text);
        maxSize = maxPageSize(text);
        this.path = path;
        opened = true;
        return 0;
    }

    public void Close() {
        opened = false;
        path = null;
        pageCount = 0;
        maxSize = null;
    }

    public boolean IsOpened() {
        return opened;
    }

    /** The file of the open document, which the reader view searches. */
    public String GetPath() {
        return path;
    }

    public int GetPageCount() {
        return opened ? pageCount : 0;
    }

    /**
     * Width and height, in points, of the largest page box; US Letter when the file keeps its
     * page boxes in compressed streams.
     */
    public float[] GetPagesMaxSize() {
        if (!opened) {
            return null;
        }
        return new float[]{maxSize[0], maxSize[1]};
    }

    /** Counts the page objects; files that compress them give the count of the page tree. */
    private static int countPages(String text) {
        int count = 0;
        Matcher m = PAGE.matcher(text);
        while (m.find()) {
            count++;
        }
        if (count > 0) {
            return count;
        }
        Matcher c = PAGES_COUNT.matcher(text);
        while (c.find()) {
            String n = c.group(1) != null ? c.group(1) : c.group(2);
            count = Math.max(count, Integer.parseInt(n));
        }
        return count;
    }

    private static float[] maxPageSize(String text) {
        float w = 0, h = 0;
        Matcher m = MEDIA_BOX.matcher(text);
        while (m.find()) {
            float x0 = Float.parseFloat(m.group(1));
            float y0 = Float.parseFloat(m.group(2));
            float x1 = Float.parseFloat(m.group(3));
            float y1 = Float.parseFloat(m.group(4));
            w = Math.max(w, Math.abs(x1 - x0));
            h = Math.max(h, Math.abs(y1 - y0));
        }
        if (w <= 0 || h <= 0) {
            return new float[]{612, 792};
        }
        return new float[]{w, h};
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            if (off < data.length) {
                byte[] shorter = new byte[off];
                System.arraycopy(data, 0, shorter, 0, off);
                return shorter;
            }
        }
        return data;
    }
}
