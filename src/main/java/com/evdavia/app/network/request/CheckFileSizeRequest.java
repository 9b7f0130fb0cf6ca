/*
 * Finds a remote document's size with an HTTP HEAD request on an AsyncTask worker thread, then
 * reports it to a callback on the UI thread in whole megabytes. doInBackground keeps the document
 * in mcDoc so that onPostExecute can hand the same document back. A negative result signals
 * failure.
 */
package com.evdavia.app.network.request;

import android.os.AsyncTask;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.model.EvdaviaDocument;

import java.net.HttpURLConnection;
import java.net.URL;

public class CheckFileSizeRequest extends AsyncTask<EvdaviaDocument, Void, Long> {

    public interface Callback {
        void onRequestFinish (EvdaviaDocument mcDoc, boolean success, long size);
    }

    private EvdaviaDocument mcDoc;
    private Callback          callback;

    public CheckFileSizeRequest (Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute () {
    }

    @Override
    protected Long doInBackground (EvdaviaDocument... params) {
        // Only the first document passed to execute is checked.
        mcDoc = params[0];
        String location = mcDoc.fileLocation;
        // The value stays -1 for any non-200 response or any exception, and onPostExecute treats
        // -1 as failure.
        long content_length = -1;

        try {
            // This static setting applies to every later HttpURLConnection in the process. A 3xx
            // response therefore comes back as-is and is not 200.
            HttpURLConnection.setFollowRedirects(false);

            HttpURLConnection con =
                    (HttpURLConnection) new URL(location).openConnection();
            con.setRequestMethod("HEAD");
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // getContentLength returns -1 when the length is unknown or larger than an int,
                // which also ends as failure.
                content_length = con.getContentLength();

                Logger.debug ("CheckFileSizeRequest for " + location + ", content-length = " + content_length);
            }
            con.disconnect();
        }
        catch (Exception e) {
            Logger.error ("CheckFileSizeRequest for " + location + ", response code = " + e.getMessage());
        }

        return (content_length);
    }

    @Override
    protected void onPostExecute (Long result) {

        // Size is reported to the callback in megabytes
        if (result >= 0) {
            // Integer division truncates: 5,242,880 bytes gives 5, while 900,000 bytes gives 0
            // with success still true.
            callback.onRequestFinish (mcDoc, true, result / (1024L * 1024L));
        }
        else {
            callback.onRequestFinish (mcDoc, false, -1L);
        }
    }
}
