package app.tube.apk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of SearchseriesActivity's WebView: each finished page runs the search's next
 * scripted step, and pages off the series site or video files are not loaded.
 */
final class SearchWebViewClient extends WebViewClient {

    private final SearchseriesActivity activity;

    SearchWebViewClient(SearchseriesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.scheduleStep(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return !activity.isSiteHost(url) || activity.isVideoUrl(url);
    }
}
