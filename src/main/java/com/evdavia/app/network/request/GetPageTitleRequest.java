/*
 * A request builds an OkHttp call with the app's User-Agent and enqueues it on one OkHttpClient
 * shared by all instances and created on first use. The response is handled on OkHttp's worker
 * thread: readTitle buffers at most the first 64 KiB, decodes them with the charset of the
 * Content-Type or UTF-8, and takes the first title element, unescaped and with its whitespace
 * collapsed. Only a non-empty title is posted to the main Looper for the callback; failures are
 * logged.
 */
package com.evdavia.app.network.request;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.helpers.Logger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Fetches a web page off the main thread and hands its <title> to the callback on the main
 * thread. Nothing is delivered when the page cannot be read or has no title.
 */
public class GetPageTitleRequest {

    public interface Callback {
        void OnSuccess(String title);
    }

    /**
     * The title is looked for in the first bytes of the page only.
     */
    private static final long MAX_BYTES_READ = 64 * 1024;

    /**
     * Attributes on the opening tag are allowed, the lazy group stops at the first closing tag,
     * DOTALL lets the title span lines, and the tag matches in any letter case.
     */
    private static final Pattern TITLE_PATTERN =
            Pattern.compile("<title[^>]*>(.*?)</title\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static OkHttpClient httpClient;

    public GetPageTitleRequest() {
    }

    public void execute(final String url, final Callback callback) {
        final Request request;
        try {
            request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", HelperFunctions.httpUserAgent())
                    .build();
        } catch (IllegalArgumentException e) {
            // OkHttp rejects any URL that is malformed or not http or https when building the
            // request, so no call is made and the callback never runs.
            Logger.warning("GetPageTitleRequest - not an http(s) URL: " + url);
            return;
        }

        getHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warning("GetPageTitleRequest - could not read " + url + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String title = readTitle(response);
                if (title == null) {
                    Logger.debug("GetPageTitleRequest - no title in " + url);
                    return;
                }
                // onResponse runs on an OkHttp thread, so the title reaches the callback through a
                // Handler on the main Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.OnSuccess(title);
                    }
                });
            }
        });
    }

    private static String readTitle(Response response) {
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) return null;

            BufferedSource source = body.source();
            // request reads until 64 KiB are buffered or the body ends; a shorter page leaves all
            // of it in the buffer, while a longer one may leave more than 64 KiB, hence the min
            // below.
            source.request(MAX_BYTES_READ);
            long size = Math.min(source.getBuffer().size(), MAX_BYTES_READ);
            MediaType contentType = body.contentType();
            Charset charset = contentType != null ? contentType.charset(Charset.forName("UTF-8")) : Charset.forName("UTF-8");
            String head = source.getBuffer().readString(size, charset);

            Matcher matcher = TITLE_PATTERN.matcher(head);
            if (!matcher.find()) return null;
            // For example '<title>\n  Tom &amp;  Jerry\n</title>' becomes 'Tom & Jerry' once
            // entities are decoded and each run of whitespace is one space; a title of spaces only
            // ends as null.
            String title = Html.fromHtml(matcher.group(1)).toString().replaceAll("\\s+", " ").trim();
            return title.isEmpty() ? null : title;
        } catch (IOException e) {
            Logger.warning("GetPageTitleRequest - failed reading the page: " + e.getMessage());
            return null;
        } finally {
            // Closing on every path, the unsuccessful response included, releases the connection.
            if (body != null) body.close();
        }
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
