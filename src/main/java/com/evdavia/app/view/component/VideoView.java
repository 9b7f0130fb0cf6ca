/*
 * Plays YouTube and Vimeo links inside a dialog holding a JavaScript-enabled WebView, and hands
 * other links to an external handler. showVideo builds an embed page through getVideoHTML, which
 * also records videoType and videoID; a null page means the URL is not embeddable. Fullscreen
 * requests from the page go through myWebChromeClient. It moves the player into a fullscreen
 * landscape dialog and restores the video dialog when that closes. The WebView is destroyed when
 * the video dialog is dismissed. The static helpers checkForVideo and getVideoHTMLWithoutSets work
 * on any URL without an instance.
 */
package com.evdavia.app.view.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.evdavia.app.R;
import com.evdavia.app.helpers.FirebaseAnalyticsUtil;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.view.activity.DocumentContentActivity;
import com.evdavia.app.view.activity.EventContentActivity;
import com.evdavia.app.view.activity.LightDocumentContentActivity;
import com.evdavia.app.view.util.ViewHelper;

public class VideoView {

    private Activity activity;
    private AlertDialog videoDialog;
    private WebView webView;

    /**
     * Empty until getVideoHTML matches a YouTube or Vimeo URL; showVideo reads them afterwards.
     */
    private String videoType = "";
    private String videoID = "";

    private static final String FIREBASE_EVENT_OPEN_EXTERNAL_VIDEO = "open_external_video_link_from_reader";
    private static final String FIREBASE_EVENT_OPEN_EMBED_VIDEO = "open_embed_video_from_reader";


    /**
     * The three constructors differ only in the activity type they accept, and each builds the
     * same dialog and WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public VideoView(DocumentContentActivity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        videoDialog = builder.create();
        webView = new WebView(activity);
        // Links followed inside the page open through an external ACTION_VIEW intent instead of
        // navigating the embedded player.
        webView.setWebViewClient(new myWebViewClient());
        webView.setWebChromeClient(new myWebChromeClient(videoDialog));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.BLACK);
        videoDialog.setView(webView);
        videoDialog.setCanceledOnTouchOutside(true);
        // Frees the WebView whenever the video dialog is dismissed. Hiding the dialog does not
        // trigger this.
        videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                webView.destroy();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public VideoView(EventContentActivity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        videoDialog = builder.create();
        webView = new WebView(activity);
        webView.setWebViewClient(new myWebViewClient());
        webView.setWebChromeClient(new myWebChromeClient(videoDialog));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.BLACK);
        videoDialog.setView(webView);
        videoDialog.setCanceledOnTouchOutside(true);
        videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                webView.destroy();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    public VideoView(LightDocumentContentActivity activity) {
        this.activity = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        videoDialog = builder.create();
        webView = new WebView(activity);
        webView.setWebViewClient(new myWebViewClient());
        webView.setWebChromeClient(new myWebChromeClient(videoDialog));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.BLACK);
        videoDialog.setView(webView);
        videoDialog.setCanceledOnTouchOutside(true);
        videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                webView.destroy();
            }
        });
    }

    public static boolean checkForVideo(String videoUrl) {
        return (videoUrl.contains("youtube.com") || videoUrl.contains("youtu.be") || videoUrl.contains("vimeo.com"));
    }

    /**
     * Parses like getVideoHTML but sets no fields, sizes the player to 100% and also accepts .mp4
     * links. Returns null for any other URL or for a non-numeric Vimeo id.
     */
    public static String getVideoHTMLWithoutSets(String videoUrl){

        String videoHTML = null;
        String videoCode;

        if (videoUrl.contains("youtube.com/") || videoUrl.contains("youtu.be")){ //is Youtube
            videoCode = videoUrl;
            videoCode = videoCode.replaceAll(".*v=","");
            videoCode = videoCode.replaceAll(".*youtu.be/","");
            videoCode = videoCode.replaceAll("\\?.*","");
            videoCode = videoCode.replaceAll("&.*","");

            videoHTML = "<head><style type='text/css'>body{margin:auto auto;text-align:center;} iframe{width:100%; height:100%;}</style></head><body>";
            // The id is HTML-escaped because it is placed inside a quoted attribute.
            videoHTML+= "<iframe src=\"https://www.youtube.com/embed/"+TextUtils.htmlEncode(videoCode)+"?playsinline=1&rel=0&showinfo=0&iv_load_policy=3&autoplay=1"+"\" frameborder=\"0\" allowfullscreen></iframe></body>";

        } else if (videoUrl.contains("vimeo.com/")){ //is Vimeo
            videoCode = videoUrl;
            videoCode = videoCode.replaceAll(".*/","");
            videoCode = videoCode.replaceAll("\\?.*","");

            if (videoCode.matches("[0-9]+")){ //valid code
                videoHTML = "<head><style type='text/css'>body{margin:auto auto;text-align:center;} iframe{width:100%; height:100%;}</style></head><body>";
                // The id is digits only after the check above, so it goes in unescaped.
                videoHTML+= "<iframe src=\"http://player.vimeo.com/video/"+videoCode+"?player_id=player&title=0&byline=0&portrait=0&autoplay=1&api=1" +"\" frameborder=\"0\" allowfullscreen></iframe></body>";
            }
        } else if (videoUrl.toLowerCase().endsWith(".mp4")) { //is mp4
            videoCode = videoUrl;
            videoHTML = "<head><style type='text/css'>body{margin:auto auto;text-align:center;} video{width:100%; height:100%;}</style></head><body>";
            videoHTML+= "<video src='"+TextUtils.htmlEncode(videoCode)+"' controls></video></body>";
        }

        return videoHTML;
    }

    /**
     * Same YouTube and Vimeo parsing as the static variant, but it stores the type and id on this
     * instance for the YouTube tap handler. It has no mp4 branch, and when nothing matches, the
     * fields keep their earlier values.
     */
    private String getVideoHTML(String videoUrl) {

        String videoHTML = null;

        if (videoUrl.contains("youtube.com/") || videoUrl.contains("youtu.be")) {

            videoType = "youtube";
            this.videoID = videoUrl;

            this.videoID = this.videoID.replaceAll(".*v=", "");
            this.videoID = this.videoID.replaceAll(".*youtu.be/", "");
            this.videoID = this.videoID.replaceAll("\\?.*", "");
            this.videoID = this.videoID.replaceAll("&.*", "");

            videoHTML = "<head><style type='text/css'>body{margin:auto auto;text-align:center;}</style></head><body>";

            videoHTML += "<iframe src=\"https://www.youtube.com/embed/" + TextUtils.htmlEncode(this.videoID) + "?playsinline=1&rel=0&showinfo=0&iv_load_policy=3&autoplay=1" + "\" frameborder=\"0\" allowfullscreen></iframe></body>";
        } else if (videoUrl.contains("vimeo.com/")) {

            videoType = "vimeo";
            this.videoID = videoUrl;

            this.videoID = this.videoID.replaceAll(".*/", "");
            this.videoID = this.videoID.replaceAll("\\?.*", "");

            if (this.videoID.matches("[0-9]+")) { //valid id

                videoHTML = "<head><style type='text/css'>body{margin:auto auto;text-align:center;}</style></head><body>";
                videoHTML += "<iframe src=\"http://player.vimeo.com/video/" + this.videoID + "?player_id=player&title=0&byline=0&portrait=0&autoplay=1&api=1" + "\" frameborder=\"0\" allowfullscreen></iframe></body>";
            }
        }

        return videoHTML;
    }

    public void showVideo(String videoUrl) {

        String videoHTML = getVideoHTML(videoUrl);

        // Unembeddable links go to whatever app handles the URI; with none, a toast says so.
        if (videoHTML == null) {
            ViewHelper.showExternalLink(activity, videoUrl);

            // Events are sent after the decision, one name per path.
            FirebaseAnalyticsUtil.with(activity).sendEvent(FIREBASE_EVENT_OPEN_EXTERNAL_VIDEO);
        } else {

            FirebaseAnalyticsUtil.with(activity).sendEvent(FIREBASE_EVENT_OPEN_EMBED_VIDEO);

            // The connection is checked only on the embed path, after the embed event is already
            // sent. When offline, a notification replaces the video dialog.
            if (!HelperFunctions.isInternetConnectionAvailable()) {
                EvdaviaNotificationDialog notificationDialog = new EvdaviaNotificationDialog(activity);
                notificationDialog.setMessage(R.string.videoview_no_connection);
                notificationDialog.show();
                return;
            }

            // For YouTube, a tap on the WebView opens the standalone player if the service reports
            // SUCCESS, starting at 0 ms with autoplay on and lightbox mode off. Otherwise the tap
            // does nothing.
            if (videoType.equals("youtube")) {
                webView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity).equals(YouTubeInitializationResult.SUCCESS)) {
                            Intent playerIntent = YouTubeStandalonePlayer.createVideoIntent(activity, "YOUR_YOUTUBE_API_KEY", VideoView.this.videoID, 0, true, false);
                            activity.startActivity(playerIntent);
                        }
                    }
                });
            }

            // The page is loaded from the string with no base URL, so its iframe and video sources
            // must be absolute.
            webView.loadDataWithBaseURL(null, videoHTML, "text/html", "utf-8", null);

            // The window exists only once shown, hence the null check that follows.
            videoDialog.show();
            if (videoDialog.getWindow() != null) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(videoDialog.getWindow().getAttributes());
                videoDialog.getWindow().setAttributes(lp);
            }
        }
    }

    private class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
    }

    /**
     * Manages the page's fullscreen requests for one video dialog. fullscreenDialog is non-null
     * while a custom view is showing.
     */
    private class myWebChromeClient extends WebChromeClient {

        private AlertDialog videoDialog;
        private Dialog fullscreenDialog;

        private int width;
        private int height;

        private myWebChromeClient(AlertDialog videoDialog) {
            this.videoDialog = videoDialog;
        }

        @Override
        public void onShowCustomView(View view, final CustomViewCallback callback) {

            // A second request while fullscreen is refused by reporting the view as hidden right
            // away.
            if (fullscreenDialog != null) {
                callback.onCustomViewHidden();
            } else {

                // Saves the video dialog's size for restoring later. A size of 0 means unknown,
                // and the restore step then skips resizing.
                if (videoDialog.getWindow() != null) {
                    this.height = videoDialog.getWindow().getDecorView().getHeight();
                    this.width = videoDialog.getWindow().getDecorView().getWidth();
                } else {
                    this.height = 0;
                    this.width = 0;
                }

                fullscreenDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                view.setBackgroundColor(Color.BLACK);
                fullscreenDialog.setContentView(view);
                // Closing the fullscreen dialog, for example with back, tells the page the view is
                // gone and restores the normal dialog.
                fullscreenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        callback.onCustomViewHidden();
                        onHideCustomView();
                    }
                });

                // hide rather than dismiss, so the dismiss listener that destroys the WebView does
                // not run.
                videoDialog.hide();
                fullscreenDialog.show();

                if (fullscreenDialog.getWindow() != null) {
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(fullscreenDialog.getWindow().getAttributes());
                    fullscreenDialog.getWindow().setAttributes(lp);
                }

                // Landscape follows the sensor while fullscreen and is released again in
                // onHideCustomView.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                view.requestFocus();
            }
        }

        @Override
        public void onHideCustomView() {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            super.onHideCustomView();
            fullscreenDialog.dismiss();
            // Fresh clients reset the state: the new chrome client has no fullscreenDialog and a
            // zero size, so the next fullscreen request is accepted.
            webView.setWebViewClient(new myWebViewClient());
            webView.setWebChromeClient(new myWebChromeClient(videoDialog));
            // For example, a captured 1080×720 is re-applied, while a 0 in either dimension leaves
            // the layout as it is.
            if (videoDialog.getWindow() != null && this.width != 0 && this.height != 0)
                videoDialog.getWindow().setLayout(this.width, this.height);
            videoDialog.show();
        }
    }
}
