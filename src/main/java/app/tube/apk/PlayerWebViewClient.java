package app.tube.apk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of PlayActivity's overlay page: the page's close navigation removes the overlay
 * instead of being loaded.
 */
final class PlayerWebViewClient extends WebViewClient {

    private final PlayActivity activity;

    PlayerWebViewClient(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if ("close://dismiss".equals(url)) {
            activity.removeAdOverlay();
            return true;
        }
        return false;
    }
}
