/*
 * Searches the stored documents by title off the main thread and hands the matches to a Callback.
 * doInBackground loads every document that the Queries.getDocumentsByNotAssociation query returns.
 * It folds the query text and each title to accent-free lower case with normalizeString, and keeps
 * each title that contains the query. onPostExecute then delivers the list on the main thread,
 * unless the task was cancelled.
 */
package com.evdavia.app.data;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.evdavia.app.helpers.Logger;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaDocument;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.sprinkles.CursorList;
import se.emilsjolander.sprinkles.Query;

public class SearchEvdaviaTask extends AsyncTask<Void, Void, List<EvdaviaDocument>> {

    private static final String TAG = SearchEvdaviaTask.class.getSimpleName();

    private Callback callback;

    private String queryText;

    public SearchEvdaviaTask(String queryText, Callback callback) {
        this.queryText = queryText;
        this.callback = callback;
    }

    @NonNull
    @WorkerThread
    private List<EvdaviaDocument> getAllMidiacodes() {
        // The cursor is read fully into a list and closed before returning, so the caller never
        // holds an open cursor.
        CursorList<EvdaviaDocument> cursor = Query.many(EvdaviaDocument.class, Queries.getDocumentsByNotAssociation, -1).get();
        List<EvdaviaDocument> midiacodes = cursor.asList();
        cursor.close();
        return midiacodes;
    }

    @Override
    protected List<EvdaviaDocument> doInBackground(Void... voids) {
        List<EvdaviaDocument> results = new ArrayList<>();

        Logger.debug(TAG + " - original query text = " + queryText);
        // Both sides are folded the same way, so "Café" matches "cafe": NFD splits é into e plus a
        // combining accent, and the ASCII filter drops the accent. An empty query matches every
        // document whose title is not null, because contains("") is true.
        String normalizedQueryText = normalizeString(queryText).toLowerCase(Locale.getDefault());
        Logger.debug(TAG + " - normalized query text (without accents) = " + normalizedQueryText);

        List<EvdaviaDocument> evdaviaList = getAllMidiacodes();
        for (EvdaviaDocument evdavia : evdaviaList) {
            if (evdavia.title != null && normalizeString(evdavia.title).toLowerCase(Locale.getDefault()).contains(normalizedQueryText)) {
                results.add(evdavia);
            }
            // Cancellation is checked after each document, so a cancelled search stops early with
            // only the matches found so far.
            if (isCancelled()) {
                break;
            }
        }
        return results;
    }

    @Override
    protected void onPostExecute(List<EvdaviaDocument> evdaviaList) {
        if (!isCancelled()) {
            callback.onSearchResult(evdaviaList);
        }
    }

    /**
     * Remove accents (and any other non-ASCII characters) from the string.
     * @param s input string
     * @return string without accents
     */
    private String normalizeString(String s) {
        return Normalizer
            .normalize(s, Normalizer.Form.NFD)
            .replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Indicate if this search task is running.
     * @return true while the task is running
     */
    public boolean isRunning() {
        // False before execute is called (PENDING) and after the task completes (FINISHED).
        return this.getStatus() == Status.RUNNING;
    }

    public interface Callback {
        void onSearchResult(@NonNull List<EvdaviaDocument> evdaviaList);
    }
}
