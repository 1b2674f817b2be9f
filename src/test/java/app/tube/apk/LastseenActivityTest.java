/*
 * Robolectric tests for the watch history screen and its static helpers saveToHistory and
 * hasHistory, which keep a JSON array under history_json in watch_history_prefs. The tests save
 * entries directly, then build the screen and check card order, badges, the preview WebViews
 * between cards, the intent each card starts and the 15 s preview rotation driven through the main
 * looper. A shared helper checks that each way out returns to the explore screen with a cleared
 * task.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LastseenActivityTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private JSONArray stored() throws Exception {
        // Reads the raw stored array, or an empty one when nothing was saved, so tests can inspect
        // fields the screen does not show.
        return new JSONArray(app.getSharedPreferences("watch_history_prefs", Context.MODE_PRIVATE)
                .getString("history_json", "[]"));
    }

    private static String previewUrl(WebView preview) {
        // The preview is HTML loaded with a base URL; the image shown is whichever PREVIEW_URLS
        // entry appears in that HTML, and get() fails the test if none does.
        String html = shadowOf(preview).getLastLoadDataWithBaseURL().data;
        return Arrays.stream(LastseenActivity.PREVIEW_URLS).filter(html::contains).findFirst().get();
    }

    private static void assertReturnsToExplore(LastseenActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TASK bit is tested, so other flags may be set alongside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void historyScreenListsCardsWithRotatingPreviewsAndOpensEachKind() {
        // Saved oldest to newest: video, series, movie, then three more videos. The screen lists
        // newest first, so the order is x2, x1, x0, Film, Show, Clip.
        LastseenActivity.saveToHistory(app, "https://youtu.be/v1", "Clip", "Channel", "");
        LastseenActivity.saveToHistory(app, "series://77/2/5", "Show", "", "");
        LastseenActivity.saveToHistory(app, "movie://603", "Film", "1999", "");
        for (int i = 0; i < 3; i++) LastseenActivity.saveToHistory(app, "https://youtu.be/x" + i, "X" + i, "", "");
        assertTrue(LastseenActivity.hasHistory(app));

        LastseenActivity a = Robolectric.buildActivity(LastseenActivity.class).setup().get();
        LinearLayout list = a.findViewById(R.id.lsHistoryContainer);
        // six cards, a preview after the first and another after the fifth
        assertEquals(8, list.getChildCount());
        WebView preview = (WebView) list.getChildAt(1);
        assertTrue(list.getChildAt(6) instanceof WebView);

        String[] badges = new String[8];
        for (int i : new int[]{0, 2, 3, 4, 5, 7}) {
            ViewGroup thumb = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            badges[i] = ((TextView) thumb.getChildAt(2)).getText().toString();
        }
        assertEquals("Video", badges[0]);
        assertEquals("Movie", badges[4]);
        assertEquals("Series", badges[5]);
        assertEquals("Video", badges[7]);

        list.getChildAt(4).performClick();
        Intent movie = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("603", movie.getStringExtra("movie_id"));
        list.getChildAt(5).performClick();
        Intent series = shadowOf(a).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), series.getComponent().getClassName());
        // The first segment of the series URL, 77, becomes movie_id; the segments after it are not
        // checked here.
        assertEquals("77", series.getStringExtra("movie_id"));
        list.getChildAt(0).performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://youtu.be/x2", video.getStringExtra("video_url"));

        int first = Arrays.asList(LastseenActivity.PREVIEW_URLS).indexOf(previewUrl(preview));
        // idleFor advances the fake clock, so the rotator posted on the activity's handler runs.
        // Each 15 s step moves the preview to the next entry and wraps at the end of the array.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        String second = LastseenActivity.PREVIEW_URLS[(first + 1) % LastseenActivity.PREVIEW_URLS.length];
        assertEquals(second, previewUrl(preview));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNotEquals(second, previewUrl(preview));

        a.findViewById(R.id.lsBackBtn).performClick();
        assertReturnsToExplore(a);
    }

    @Test
    public void saveToHistoryPutsNewestFirstDropsRepeatsAndKeepsFifteen() throws Exception {
        for (int i = 0; i < 20; i++) LastseenActivity.saveToHistory(app, "movie://" + i, "T" + i, null, null);
        LastseenActivity.saveToHistory(app, "movie://17", "Again", null, null);
        LastseenActivity.saveToHistory(app, "", "Nothing", null, null);

        JSONArray history = stored();
        assertEquals(15, history.length());
        assertEquals("Again", history.getJSONObject(0).getString("title"));
        assertEquals("", history.getJSONObject(0).getString("meta"));
        assertEquals("movie://19", history.getJSONObject(1).getString("url"));
        for (int i = 1; i < 15; i++) assertNotEquals("movie://17", history.getJSONObject(i).getString("url"));
        assertEquals("movie://5", history.getJSONObject(14).getString("url"));
    }

    @Test
    public void bannerAndClearReturnToExploreAndEmptyHistoryGoesStraightThere() {
        LastseenActivity.saveToHistory(app, "movie://1", "Film", "", "");
        LastseenActivity a = Robolectric.buildActivity(LastseenActivity.class).setup().get();
        // The banner leaves the screen but keeps the history.
        a.findViewById(R.id.lsTopBannerBtn).performClick();
        assertReturnsToExplore(a);
        assertTrue(LastseenActivity.hasHistory(app));

        a = Robolectric.buildActivity(LastseenActivity.class).setup().get();
        // Clear empties the history before leaving, so the third screen built below finds nothing
        // and goes straight to explore.
        a.findViewById(R.id.lsClearBtn).performClick();
        assertReturnsToExplore(a);
        assertFalse(LastseenActivity.hasHistory(app));

        assertReturnsToExplore(Robolectric.buildActivity(LastseenActivity.class).setup().get());
    }
}
