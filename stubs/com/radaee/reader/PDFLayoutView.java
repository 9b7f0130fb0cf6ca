// Stand-in for RadaeePDF's com.radaee.reader.PDFLayoutView: keeps the open document and current page, draws a plain placeholder page, finds text with PDFBox and reports through the listener.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.ILayoutView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Reader view. The stand-in does not render pages: it shows the current page as a blank sheet with
 * its number. A fling turns the page; a tap is reported as a tap on blank space.
 */
public class PDFLayoutView extends View {

    private static final class VPage implements ILayoutView.IVPage {
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF sheet = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ILayoutView.IVPage vpage = new VPage();
    private final GestureDetector gestures;

    private Document doc = null;
    private ILayoutView.PDFLayoutListener listener = null;
    private int currPage = 0;
    private boolean readOnly = false;
    private String findKey = null;
    private int foundPage = -1;

    public PDFLayoutView(Context context) {
        this(context, null);
    }

    public PDFLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return doc != null;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.OnPDFBlankTapped();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.OnPDFDoubleTapped(e.getX(), e.getY());
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.OnPDFLongPressed(e.getX(), e.getY());
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                PDFGotoPage(velocityX < 0 ? currPage + 1 : currPage - 1);
                return true;
            }
        });
    }

    /** Shows doc from its first page and reports to listener. */
    public void PDFOpen(Document doc, ILayoutView.PDFLayoutListener listener) {
        this.doc = doc;
        this.listener = listener;
        this.currPage = 0;
        this.findKey = null;
        invalidate();
    }

    public void PDFClose() {
        doc = null;
        listener = null;
        currPage = 0;
        findKey = null;
        invalidate();
    }

    public boolean PDFIsOpen() {
        return doc != null;
    }

    public Document PDFGetDoc() {
        return doc;
    }

    public int PDFGetCurrPage() {
        return currPage;
    }

    /** Moves to pageno (kept within the document) and reports a change of page. */
    public void PDFGotoPage(int pageno) {
        if (doc == null) {
            return;
        }
        int last = Math.max(0, doc.GetPageCount() - 1);
        int page = Math.max(0, Math.min(pageno, last));
        if (page != currPage) {
            currPage = page;
            invalidate();
            if (listener != null) {
                listener.OnPDFPageChanged(page);
            }
        }
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Sets the text to look for, to be sought from the current page; null ends the search. */
    public void PDFFindStart(String key, boolean matchCase, boolean wholeWord) {
        findKey = key;
        foundPage = -1;
    }

    /**
     * Looks for the key, ignoring case, forwards (dir 1) or backwards (dir -1) from the current page,
     * or after a match from the page beyond it; shows the first page that holds it and reports on the
     * main thread, as the library does, whether one did.
     */
    public void PDFFind(int dir) {
        final ILayoutView.PDFLayoutListener l = listener;
        if (l == null) {
            return;
        }
        final int page = findPage(dir);
        if (page >= 0) {
            foundPage = page;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (page >= 0) {
                    PDFGotoPage(page);
                }
                l.OnPDFSearchFinished(page >= 0);
            }
        });
    }

    /** The first page in direction dir from where the search stands whose text, read by PDFBox, holds the key; -1 if none. */
    private int findPage(int dir) {
        if (findKey == null) {
            return -1;
        }
        String key = findKey.toLowerCase(Locale.ROOT);
        try (PDDocument pdf = Loader.loadPDF(new File(doc.GetPath()))) {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int page = foundPage < 0 ? currPage : foundPage + dir; page >= 0 && page < pdf.getNumberOfPages(); page += dir) {
                stripper.setStartPage(page + 1);
                stripper.setEndPage(page + 1);
                if (stripper.getText(pdf).toLowerCase(Locale.ROOT).contains(key)) {
                    return page;
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }

    public void PDFFindEnd() {
        findKey = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xDD, 0xDD, 0xDD));
        if (doc == null || !doc.IsOpened()) {
            return;
        }
        float[] size = doc.GetPagesMaxSize();
        float margin = 16 * getResources().getDisplayMetrics().density;
        float availW = getWidth() - 2 * margin;
        float availH = getHeight() - 2 * margin;
        if (availW <= 0 || availH <= 0) {
            return;
        }
        float scale = Math.min(availW / size[0], availH / size[1]);
        float w = size[0] * scale;
        float h = size[1] * scale;
        float left = (getWidth() - w) / 2;
        float top = (getHeight() - h) / 2;
        sheet.set(left, top, left + w, top + h);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(sheet, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.GRAY);
        canvas.drawRect(sheet, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText("Page " + (currPage + 1) + " of " + doc.GetPageCount(),
                sheet.centerX(), sheet.centerY(), paint);

        if (listener != null) {
            listener.OnPDFPageDisplayed(canvas, vpage);
            listener.OnPDFPageRendered(vpage);
        }
    }
}
