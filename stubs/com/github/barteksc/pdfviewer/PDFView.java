// Stand-in for AndroidPdfViewer's PDFView: loads a PDF file's structure in the background, reports load, page and error events, and draws the current page as a plain placeholder.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;

/**
 * PDF view. The stand-in renders no page content: the current page is a blank sheet with its
 * number, and a vertical fling moves to the next or previous page.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF sheet = new RectF();
    private final GestureDetector gestures;

    private Configurator config = null;
    private PdfFile pdfFile = null;
    private int currentPage = 0;
    /** Incremented by every load, so a stale background load does not overwrite a newer one. */
    private int loadGeneration = 0;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return pdfFile != null;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                jumpTo(velocityY < 0 ? currentPage + 1 : currentPage - 1, true);
                return true;
            }
        });
    }

    /** Starts the configuration of a document read from file. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows page (zero-based, kept within the document) and reports a change of page. */
    public void jumpTo(int page, boolean withAnimation) {
        // withAnimation is ignored and the page changes at once, whereas AndroidPdfViewer animates
        // the move when it is true.
        if (pdfFile == null) {
            return;
        }
        int target = Math.max(0, Math.min(page, pdfFile.pageCount - 1));
        if (target != currentPage) {
            showPage(target);
        }
    }

    private void showPage(int page) {
        currentPage = page;
        invalidate();
        if (config != null && config.onPageChangeListener != null) {
            config.onPageChangeListener.onPageChanged(page, pdfFile.pageCount);
        }
    }

    private void load(final Configurator configurator) {
        config = configurator;
        pdfFile = null;
        currentPage = 0;
        invalidate();
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PdfFile loaded = null;
                IOException error = null;
                try {
                    loaded = PdfFile.open(configurator.file);
                } catch (IOException e) {
                    error = e;
                }
                final PdfFile result = loaded;
                final IOException failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == loadGeneration) {
                            loadFinished(result, failure);
                        }
                    }
                });
            }
        }, "PDFView-load").start();
    }

    private void loadFinished(PdfFile loaded, IOException failure) {
        if (failure != null) {
            Log.e(TAG, "load pdf error", failure);
            return;
        }
        pdfFile = loaded;
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(loaded.pageCount);
        }
        if (loaded.pageCount == 0) {
            if (config.onPageErrorListener != null) {
                config.onPageErrorListener.onPageError(0, new IOException("No page found in " + config.file));
            }
            invalidate();
            return;
        }
        showPage(Math.max(0, Math.min(config.defaultPage, loaded.pageCount - 1)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only vertical flings are handled, one page per fling; drags, zoom and double taps do
        // nothing here, unlike AndroidPdfViewer, which scrolls and zooms.
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xDD, 0xDD, 0xDD));
        if (pdfFile == null || pdfFile.pageCount == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float margin = config.spacing * density;
        float availW = getWidth() - 2 * margin;
        float availH = getHeight() - 2 * margin;
        if (availW <= 0 || availH <= 0) {
            return;
        }
        float scaleW = availW / pdfFile.pageWidth;
        float scaleH = availH / pdfFile.pageHeight;
        float scale;
        switch (config.pageFitPolicy) {
            case WIDTH:
                scale = scaleW;
                break;
            case HEIGHT:
                scale = scaleH;
                break;
            default:
                scale = Math.min(scaleW, scaleH);
                break;
        }
        float w = pdfFile.pageWidth * scale;
        float h = pdfFile.pageHeight * scale;
        float left = (getWidth() - w) / 2;
        float top = h > availH ? margin : (getHeight() - h) / 2;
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
        canvas.drawText("Page " + (currentPage + 1) + " of " + pdfFile.pageCount,
                sheet.centerX(), sheet.centerY(), paint);

        if (config.scrollHandle != null) {
            String label = config.scrollHandle.pageLabel(currentPage + 1);
            float handleW = 40 * density;
            float handleH = 32 * density;
            float y = getHeight() / 2f - handleH / 2;
            sheet.set(getWidth() - handleW, y, getWidth(), y + handleH);
            paint.setColor(Color.rgb(0x61, 0x61, 0x61));
            canvas.drawRoundRect(sheet, 8 * density, 8 * density, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(label, sheet.centerX(), sheet.centerY() + 5 * density, paint);
        }
    }

    /**
     * Settings of one document; load() shows it in the view.
     */
    public class Configurator {
        private final File file;
        private int defaultPage = 0;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;
        private LinkHandler linkHandler;
        private boolean annotationRendering = false;
        private ScrollHandle scrollHandle;
        private int spacing = 0;
        private FitPolicy pageFitPolicy = FitPolicy.WIDTH;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        /** Receives taps on links; the placeholder shows no links, so none are reported. */
        public Configurator linkHandler(LinkHandler linkHandler) {
            this.linkHandler = linkHandler;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            // The flag is stored but never read in this stub, while AndroidPdfViewer draws the
            // document's annotations when it is set.
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        /** Space around the page, in dp. */
        public Configurator spacing(int spacing) {
            // Used here as a margin around the single sheet drawn, while in AndroidPdfViewer it is
            // the gap between consecutive pages.
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageErrorListener = listener;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            this.pageFitPolicy = pageFitPolicy;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
