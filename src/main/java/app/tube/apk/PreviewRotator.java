package app.tube.apk;

import android.webkit.WebView;

/**
 * Moves one preview card of LastseenActivity to the next PREVIEW_URLS entry, then queues itself
 * on the activity's handler again 15 s later. The index array is shared with the card.
 */
final class PreviewRotator implements Runnable {

    private final LastseenActivity activity;
    private final WebView view;
    private final int[] index;

    PreviewRotator(LastseenActivity activity, WebView view, int[] index) {
        this.activity = activity;
        this.view = view;
        this.index = index;
    }

    @Override
    public void run() {
        index[0] = (index[0] + 1) % LastseenActivity.PREVIEW_URLS.length;
        activity.loadPreviewImage(view, LastseenActivity.PREVIEW_URLS[index[0]]);
        activity.handler.postDelayed(this, 15_000);
    }
}
