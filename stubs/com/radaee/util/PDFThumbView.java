// Stand-in for RadaeePDF's com.radaee.util.PDFThumbView: a strip of numbered placeholder thumbnails, one per page; a tap reports the page.
package com.radaee.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

/**
 * Horizontal strip of page thumbnails. The stand-in draws each page as a numbered blank card, keeps
 * the current page in view and marks it.
 */
public class PDFThumbView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();

    private Document doc = null;
    private PDFViewThumb.PDFThumbListener listener = null;
    private boolean rtol = false;
    private int currPage = 0;

    public PDFThumbView(Context context) {
        this(context, null);
    }

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the pages of doc; rtol lays them out from right to left. */
    public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener, boolean rtol) {
        this.doc = doc;
        this.listener = listener;
        this.rtol = rtol;
        invalidate();
    }

    public void thumbClose() {
        doc = null;
        listener = null;
        currPage = 0;
        invalidate();
    }

    /** Marks pageno as the current page and scrolls it into view. */
    public void thumbGotoPage(int pageno) {
        currPage = pageno;
        invalidate();
    }

    private int pageCount() {
        return doc == null ? 0 : doc.GetPageCount();
    }

    private float gap() {
        return 6 * getResources().getDisplayMetrics().density;
    }

    private float cellWidth() {
        return (getHeight() - 2 * gap()) * 0.7f;
    }

    /** Offset of the first cell, chosen so the current page sits in the middle when it can. */
    private float firstCellX() {
        float step = cellWidth() + gap();
        float content = pageCount() * step + gap();
        if (content <= getWidth()) {
            return (getWidth() - content) / 2 + gap();
        }
        float x = getWidth() / 2f - (slot(currPage) * step + cellWidth() / 2);
        x = Math.min(gap(), Math.max(getWidth() - content + gap(), x));
        return x;
    }

    private int slot(int page) {
        return rtol ? pageCount() - 1 - page : page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0x42, 0x42, 0x42));
        int count = pageCount();
        if (count == 0 || getHeight() <= 0) {
            return;
        }
        float step = cellWidth() + gap();
        float x0 = firstCellX();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        for (int page = 0; page < count; page++) {
            float left = x0 + slot(page) * step;
            if (left > getWidth() || left + cellWidth() < 0) {
                continue;
            }
            cell.set(left, gap(), left + cellWidth(), getHeight() - gap());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(cell, paint);
            if (page == currPage) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
                paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
                canvas.drawRect(cell, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(Color.DKGRAY);
            canvas.drawText(String.valueOf(page + 1), cell.centerX(), cell.centerY(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float step = cellWidth() + gap();
            float offset = event.getX() - firstCellX();
            int s = (int) Math.floor(offset / step);
            if (offset >= 0 && s < pageCount() && offset - s * step <= cellWidth()) {
                int page = rtol ? pageCount() - 1 - s : s;
                thumbGotoPage(page);
                if (listener != null) {
                    listener.OnPageClicked(page);
                }
            }
        }
        return true;
    }
}
