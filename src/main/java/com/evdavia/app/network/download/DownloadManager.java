/*
 * A singleton runs the document file downloads on one daemon worker thread, so queued jobs execute
 * strictly one after another. enqueue registers a Download in the downloads map under that map's
 * lock and hands it to the executor. The job streams the body into a .part file, renames it into
 * place and, for web content, unzips it, posting status events along the way. isInDownload, cancel
 * and finish all go through that map. finish removes a job only if the map still holds that exact
 * object, so a stale job cannot unregister a newer one.
 */
package com.evdavia.app.network.download;

import android.content.Context;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.event.DownloadStatusEvent;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;
import com.evdavia.app.helpers.ZipManager;
import com.evdavia.app.newmodel.EvdaviaDocument;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads document files one at a time, in the order they were enqueued.
 * <ul>
 * <li>A PDF (or any other file) is saved as getDir("docs")/&lt;document file name&gt;.</li>
 * <li>Zipped web content ("web") is saved the same way, then unzipped into
 * getDir("zips")/&lt;code&gt;/, which must then hold index.html.</li>
 * </ul>
 * Progress is posted as DownloadStatusEvent: 1 when queued, 2 with the percentage while
 * receiving, 3 when the file is in place, -1 with a message on failure. A document counts as in
 * download from enqueue until its 3 or -1 event. cancel() drops every queued and running download
 * without posting anything.
 */
public class DownloadManager {

    /**
     * The same numbers go into the document's own download status. enqueue sets that status to
     * STATUS_IN_PROGRESS while the posted event says STATUS_QUEUED.
     */
    public static final int STATUS_QUEUED = 1;
    public static final int STATUS_IN_PROGRESS = 2;
    public static final int STATUS_DONE = 3;
    public static final int STATUS_FAILED = -1;

    /**
     * Bytes read per chunk; cancellation and progress are checked once per chunk.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    private static DownloadManager instance;

    private final OkHttpClient httpClient;
    private final ExecutorService executor;
    /**
     * Downloads enqueued and not finished, by document code.
     */
    private final Map<String, Download> downloads = new LinkedHashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
        // The read timeout limits each wait for data, not the whole transfer, so a large file on a
        // slow but steady link still completes.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // A single thread gives the one-at-a-time, first-in-first-out order. The thread is a
        // daemon, so an idle worker never keeps the process alive.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "DownloadManager");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public boolean isInDownload(EvdaviaDocument document) {
        // Null-safe. True from enqueue until finish removes the entry, and false right after
        // cancel.
        if (document == null || document.getCode() == null) return false;
        synchronized (downloads) {
            return downloads.containsKey(document.getCode());
        }
    }

    public void enqueue(EvdaviaDocument document) {
        String code = document.getCode();
        String fileName = document.getDocumentFileName();
        // A document without a location or file name fails at once. It never enters the map, and
        // its download status is left unchanged.
        if (document.getFileLocation() == null || fileName == null || fileName.isEmpty()) {
            Logger.error("DownloadManager - document " + code + " has no file to download");
            EventBus.getDefault().post(new DownloadStatusEvent(code, STATUS_FAILED, R.string.download_error_server));
            return;
        }

        Download download;
        synchronized (downloads) {
            // A second enqueue for a code that is already pending is ignored silently, with no
            // event.
            if (downloads.containsKey(code)) return;
            download = new Download(document, fileName);
            downloads.put(code, download);
        }
        // Set before the job is handed to the executor, so the worker's later DONE or FAILED
        // status overwrites it, never the reverse.
        document.setDownloadStatus(STATUS_IN_PROGRESS);
        EventBus.getDefault().post(new DownloadStatusEvent(code, STATUS_QUEUED));
        executor.execute(download);
    }

    /**
     * Stops the running download and forgets the queued ones; their partial files are removed.
     */
    public void cancel() {
        // Each job is cancelled while the lock is held, then the map is cleared. finish therefore
        // returns false for all of them, and no DONE or FAILED event follows.
        synchronized (downloads) {
            for (Download download : downloads.values()) {
                download.cancel();
            }
            downloads.clear();
        }
    }

    private boolean finish(Download download) {
        synchronized (downloads) {
            // Compared by identity. After cancel and a new enqueue of the same code, the old job
            // finds the new Download here, leaves it registered and posts nothing.
            if (downloads.get(download.code) != download) return false;
            downloads.remove(download.code);
            return true;
        }
    }

    private class Download implements Runnable {

        final EvdaviaDocument document;
        final String code;
        final String fileName;
        volatile boolean cancelled;
        volatile Call call;

        Download(EvdaviaDocument document, String fileName) {
            this.document = document;
            this.code = document.getCode();
            this.fileName = fileName;
        }

        void cancel() {
            cancelled = true;
            Call running = call;
            if (running != null) running.cancel();
        }

        @Override
        public void run() {
            // A job cancelled while still queued stops here, before any file or request is
            // touched.
            if (cancelled) return;

            Context context = EvdaviaApplication.getInstance();
            File docsDir = context.getDir("docs", Context.MODE_PRIVATE);
            File target = new File(docsDir, fileName);
            File partial = new File(docsDir, fileName + ".part");

            Request request = new Request.Builder()
                    .url(document.getFileLocation())
                    .header("User-Agent", HelperFunctions.httpUserAgent())
                    .build();
            call = httpClient.newCall(request);
            // Catches a cancel that ran before call was assigned and so had nothing to abort. A
            // cancel after this point aborts the call, and execute or the reads then throw
            // IOException.
            if (cancelled) return;

            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                // Non-2xx or no body: the .part file has not been created yet, so there is nothing
                // to remove.
                if (!response.isSuccessful() || body == null) {
                    Logger.error("DownloadManager - " + request.url() + " answered " + response.code());
                    fail(R.string.download_error_server);
                    return;
                }
                receive(body, partial);
            } catch (IOException e) {
                // This is also the path taken when cancel aborted the call; then the partial file
                // is removed but no failure is reported.
                partial.delete();
                if (!cancelled) {
                    Logger.error("DownloadManager - download of " + code + " failed", e);
                    fail(R.string.download_error_connection);
                }
                return;
            }

            // receive returns normally when its loop sees the flag, leaving an incomplete file
            // that must not be renamed.
            if (cancelled) {
                partial.delete();
                return;
            }
            // The old file is deleted first because File.renameTo may not replace an existing
            // target. If either step fails, the partial file is dropped and the download counts as
            // a content error.
            if ((target.exists() && !target.delete()) || !partial.renameTo(target)) {
                partial.delete();
                fail(R.string.download_error_content);
                return;
            }

            // For web content the archive stays in docs, and its unpacked copy must contain
            // index.html.
            if (document.isWebContentType() && !unzipWebContent(context, target)) {
                fail(R.string.download_error_content);
                return;
            }

            // The document is marked done even if a cancel has already unregistered the job; only
            // the event depends on finish.
            document.setDownloadStatus(STATUS_DONE);
            if (finish(this)) {
                Logger.debug("DownloadManager - " + code + " saved as " + target.getAbsolutePath());
                EventBus.getDefault().post(new DownloadStatusEvent(code, STATUS_DONE));
            }
        }

        private void receive(ResponseBody body, File partial) throws IOException {
            // The length is -1 when the server sends none. Then total > 0 is false, no progress
            // events are posted and no division by zero occurs.
            long total = body.contentLength();
            long received = 0;
            int lastPercent = -1;
            byte[] buffer = new byte[BUFFER_SIZE];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                int read;
                // The flag is checked before each read, so a cancel stops the loop between chunks;
                // both streams are closed either way.
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    received += read;
                    if (total > 0) {
                        // Example: 4096 of 10000 bytes gives 409600 / 10000 = 40. An event goes
                        // out only when the whole percentage changes, so there are at most 101 per
                        // file.
                        int percent = (int) (received * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            EventBus.getDefault().post(new DownloadStatusEvent(code, STATUS_IN_PROGRESS, (float) percent));
                        }
                    }
                }
            }
        }

        /**
         * Replaces zips/<code>/ with the content of the archive.
         */
        private boolean unzipWebContent(Context context, File archive) {
            File rootDir = new File(context.getDir("zips", Context.MODE_PRIVATE), code);
            try {
                // The old directory is removed first, so files from an earlier version do not
                // survive next to the new ones.
                if (rootDir.exists()) FileUtils.deleteDirectory(rootDir);
                ZipManager.unzip(archive.getAbsolutePath(), rootDir.getAbsolutePath());
            } catch (IOException e) {
                Logger.error("DownloadManager - could not unzip " + archive.getName(), e);
                return false;
            }
            return new File(rootDir, "index.html").isFile();
        }

        private void fail(int message) {
            // The status is set even when finish returns false; the FAILED event goes out only for
            // a job that is still registered.
            document.setDownloadStatus(STATUS_FAILED);
            if (finish(this)) {
                EventBus.getDefault().post(new DownloadStatusEvent(code, STATUS_FAILED, message));
            }
        }
    }
}
