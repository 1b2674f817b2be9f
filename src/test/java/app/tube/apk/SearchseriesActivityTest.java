/*
 * Scripts the series search screen, whose WebView Robolectric doesn't really load. Each test fires
 * the page-finished callback, lets the step the activity schedules run, and feeds it the value a
 * page script would return. In the main flow the site loads and the search step is answered. The
 * episode list is then returned, cached under the lower-cased title and drawn as rows. Tapping an
 * episode leads to its page being answered and a file link that raises a confirmation dialog,
 * whose agree button opens the download screen and then, over five seconds, five ad pages. Other
 * tests cover a cache hit with refresh, escaping in titles, an empty result and which URLs the
 * WebView may follow.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchseriesActivityTest {

    private static final String SITE = "https://fztvseries.live";
    /**
     * A Java string holding a JSON string literal whose content is itself a JSON array.
     * evaluateJavascript hands a string result back JSON-encoded, quotes and all.
     */
    private static final String EPISODES =
            "\"[{\\\"text\\\":\\\"Dark Tide S01E01\\\",\\\"url\\\":\\\"https://fztvseries.live/ep1\\\"},"
            + "{\\\"text\\\":\\\"Dark Tide S01E02\\\",\\\"url\\\":\\\"https://fztvseries.live/ep2\\\"}]\"";

    private SearchseriesActivity activity;
    private WebView web;

    private void search(String title) {
        activity = Robolectric.buildActivity(SearchseriesActivity.class).setup().get();
        web = activity.findViewById(R.id.webView);
        EditText input = activity.findViewById(R.id.searchInput);
        input.setText(title);
        // The search starts from the keyboard's search action.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page finishes loading; its scripted step runs and the page script answers. */
    private void pageAnswers(String result) {
        ShadowWebView page = shadowOf(web);
        // ShadowWebView loads nothing, so the finished callback is fired by hand for the last
        // loaded URL.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        // 1.5 s of main-looper time lets the step the activity schedules after page load run and
        // call evaluateJavascript.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Answers the most recent evaluateJavascript call with result, as the page would.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup results() {
        return activity.findViewById(R.id.resultsContainer);
    }

    private static ViewGroup dialogCard(Dialog dialog) {
        // The dialog's content holds a root whose first child is the card; its buttons are found
        // by index.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return (ViewGroup) root.getChildAt(0);
    }

    private static String cached(String query) {
        // Null when the query was never cached or has been removed.
        return RuntimeEnvironment.getApplication().getSharedPreferences("episode_cache", Context.MODE_PRIVATE)
                .getString(query, null);
    }

    @Test
    public void searchFindsEpisodesAndAgreeingStartsTheDownloadAfterAds() {
        search("Dark Tide");
        // A search first loads the site's home page.
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        // The first answer goes to the search step; the second delivers the episode list.
        pageAnswers("true");
        pageAnswers(EPISODES);
        // The cache key is the lower-cased title ("Dark Tide" → "dark tide"), and the value is the
        // raw callback string.
        assertEquals(EPISODES, cached("dark tide"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultsScroll).getVisibility());
        // The header is the first child, with the count text as its first child.
        TextView count = (TextView) ((ViewGroup) results().getChildAt(0)).getChildAt(0);
        assertEquals("2 episodes found", count.getText().toString());

        // Each episode adds two children after the header with its row second, so episode n sits
        // at index 2n. The second episode is child 4, and two episodes make five children.
        results().getChildAt(4).performClick();
        assertEquals("https://fztvseries.live/ep2", shadowOf(web).getLastLoadedUrl());
        pageAnswers("true");
        // The episode page goes through the same two answers; the second is the file link.
        pageAnswers("\"https://dl.fzfiles.example/Dark_Tide_S01E02_0a1b2c3d4e.mp4\"");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Child 3 of the card is the agree button and child 4 is cancel.
        dialogCard(dialog).getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("https://dl.fzfiles.example/Dark_Tide_S01E02_0a1b2c3d4e.mp4", download.getStringExtra("video_url"));
        assertEquals("Dark Tide S01E02", download.getStringExtra("video_title"));
        assertEquals("High MP4", download.getStringExtra("video_quality"));
        // No cookies are passed, and the episode page is given as the referer.
        assertEquals("", download.getStringExtra("video_cookies"));
        assertEquals("https://fztvseries.live/ep2", download.getStringExtra("video_referer"));

        // Five seconds of main-looper time after agreeing lets every ad page start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        int ads = 0;
        // Drains the queue of started activities, counting each one.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ads++) {
            assertTrue(i.getDataString().startsWith("https://omg10.com/4/AD_ZONE_ID_"));
        }
        assertEquals(5, ads);
    }

    @Test
    public void cachedQueryShowsAtOnceAndRefreshSearchesAgain() {
        // Seeded under the lower-cased key, so launching with "Dark Tide" hits it.
        RuntimeEnvironment.getApplication().getSharedPreferences("episode_cache", Context.MODE_PRIVATE)
                .edit().putString("dark tide", EPISODES).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchseriesActivity.class)
                .putExtra("series_title", "Dark Tide");
        activity = Robolectric.buildActivity(SearchseriesActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webView);
        shadowOf(Looper.getMainLooper()).idle();
        // A cache hit draws the rows without loading any page.
        assertNull(shadowOf(web).getLastLoadedUrl());
        // The header plus two children per episode: 1 + 2 × 2 = 5.
        assertEquals(5, results().getChildCount());

        ((ViewGroup) results().getChildAt(0)).getChildAt(1).performClick();
        // The header's second child is refresh: it drops the cache entry, loads the site again and
        // empties the list.
        assertNull(cached("dark tide"));
        assertEquals(SITE, shadowOf(web).getLastLoadedUrl());
        assertEquals(0, results().getChildCount());
    }

    @Test
    public void episodeTitlesKeepQuotesAndBackslashes() throws Exception {
        // Java-escaped, so the title itself holds two double quotes and one backslash.
        String title = "Dark Tide S01E03 \"Finale\" \\ Part 1";
        String page = new JSONArray().put(new JSONObject()
                .put("text", title).put("url", SITE + "/ep3")).toString();
        search("Dark Tide");
        pageAnswers("true");
        // JSONObject.quote wraps the page text as evaluateJavascript would, so the title goes
        // through two rounds of unescaping and must come out unchanged.
        pageAnswers(JSONObject.quote(page));
        // One episode gives 1 + 2 = 3 children, with its row at index 2 and the title as the row's
        // second child.
        assertEquals(3, results().getChildCount());
        assertEquals(title, ((TextView) ((ViewGroup) results().getChildAt(2)).getChildAt(1)).getText().toString());
    }

    @Test
    public void noEpisodesShowsTheMessageAndCancelClosesTheDialog() {
        search("Nothing Here");
        pageAnswers("true");
        pageAnswers("\"[]\"");
        // An empty list is not cached, so a later search for this title goes back to the site.
        assertNull(cached("nothing here"));
        assertEquals("No episodes found.\nCheck the spelling or try a different title.",
                ((TextView) activity.findViewById(R.id.messageText)).getText().toString());

        // Setting searchStep directly jumps to the link step without picking an episode.
        activity.searchStep = 3;
        pageAnswers("\"https://dl.fzfiles.example/ep.mkv\"");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts nothing.
        dialogCard(dialog).getChildAt(4).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void webViewStaysOnTheSeriesSite() {
        search("x");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load pages on the series host itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://fztvseries.live/search"));
        // Pages on other hosts are refused.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://ads.example/landing"));
        // A .mp4 path on the same host is intercepted as well.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://fztvseries.live/files/ep.mp4"));
    }
}
