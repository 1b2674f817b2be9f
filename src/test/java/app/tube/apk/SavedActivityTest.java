/*
 * Seeds the saved-videos preferences with a YouTube link, a movie entry and one value that is not
 * JSON. It then checks the list the saved screen builds from them: which rows appear, where a tap
 * on each goes, thumbnail loading through the local web server, and removal. Entries are keyed by
 * their URL and hold a JSON object; the movie one carries the type, id and backdrop that route it
 * to the movie screen. loadSavedVideos is also called directly to check its defaults.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class SavedActivityTest {

    /**
     * The &t=5 after the id checks that the thumbnail uses only the v value.
     */
    private static final String VIDEO = "https://www.youtube.com/watch?v=abc123&t=5";
    private static final String MOVIE = "movie://550";

    private WebServices web;
    private SharedPreferences saved;

    @Before
    public void setUp() throws Exception {
        web = WebServices.start();
        saved = RuntimeEnvironment.getApplication().getSharedPreferences("saved_videos", Context.MODE_PRIVATE);
        // Committed so the entries are stored before each test builds the screen.
        saved.edit()
                .putString(VIDEO, "{\"url\":\"" + VIDEO + "\",\"title\":\"Clip\",\"meta\":\"Channel\"}")
                .putString(MOVIE, "{\"url\":\"" + MOVIE + "\",\"title\":\"Film\",\"meta\":\"1999\","
                        + "\"type\":\"movie\",\"movie_id\":\"550\",\"backdrop\":\"/b.jpg\"}")
                .putString("broken", "not json")
                .commit();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    /**
     * Rows are found by title, not position. Child 0 is the thumbnail and child 1 an info group
     * whose first child is the title.
     */
    private static LinearLayout row(SavedActivity a, String title) {
        ViewGroup list = a.findViewById(R.id.listContainer);
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) list.getChildAt(i);
            TextView t = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
            if (t.getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void savedScreenListsEntriesOpensThemAndRemovesOne() {
        SavedActivity a = Robolectric.buildActivity(SavedActivity.class).setup().get();
        ViewGroup list = a.findViewById(R.id.listContainer);
        // Three entries were stored, but the one that is not JSON gets no row.
        assertEquals(2, list.getChildCount());

        ImageView thumb = (ImageView) row(a, "Clip").getChildAt(0);
        // The image loads asynchronously; the local server answers any .jpg path with an image, so
        // a drawable appears once the fetch is done.
        Await.until(() -> thumb.getDrawable() != null);
        // Requests are recorded as HOST/PATH, so this shows the id abc123 taken from v= without
        // the &t=5 part, and the hqdefault name.
        assertTrue(web.requests().contains("img.youtube.com/vi/abc123/hqdefault.jpg"));

        // Film has type movie and an id, so it opens the movie screen with id and backdrop. Clip
        // has no type and opens the home screen with its full URL.
        row(a, "Film").performClick();
        Intent movie = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals("550", movie.getStringExtra("movie_id"));
        assertEquals("/b.jpg", movie.getStringExtra("movie_backdrop"));
        row(a, "Clip").performClick();
        Intent video = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(VIDEO, video.getStringExtra("video_url"));

        ViewGroup info = (ViewGroup) row(a, "Film").getChildAt(1);
        // The info group's third child is the remove control.
        info.getChildAt(2).performClick();
        // The entry leaves preferences at once, but the row stays until 300 ms of main-looper time
        // pass.
        assertFalse(saved.contains(MOVIE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void loadSavedVideosSkipsBrokenEntriesAndDefaultsToYoutube() {
        // Read straight from preferences, with no screen built.
        List<String[]> items = SavedActivity.loadSavedVideos(RuntimeEnvironment.getApplication());
        assertEquals(2, items.size());
        // Entry order isn't relied on, so the clip is picked by its URL.
        String[] clip = items.get(0)[0].equals(VIDEO) ? items.get(0) : items.get(1);
        // An entry with no type reads as youtube, and its fifth field comes back empty rather than
        // null.
        assertEquals("youtube", clip[3]);
        assertEquals("", clip[4]);
    }

    @Test
    public void movieWithoutIdOpensAsVideoAndEmptyListShowsTheMessage() {
        // A clear() in an edit takes effect before that edit's puts, so only this entry remains.
        saved.edit().clear().putString(MOVIE, "{\"url\":\"" + MOVIE + "\",\"title\":\"Film\",\"type\":\"movie\"}").commit();
        SavedActivity a = Robolectric.buildActivity(SavedActivity.class).setup().get();
        row(a, "Film").performClick();
        // Type movie alone isn't enough: without movie_id the entry opens as a video.
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        saved.edit().clear().commit();
        a = Robolectric.buildActivity(SavedActivity.class).setup().get();
        TextView empty = (TextView) ((ViewGroup) a.findViewById(R.id.listContainer)).getChildAt(0);
        // With nothing saved, the container's only child is a message text.
        assertEquals("No saved videos yet.\nTap Save on any video to add it here.", empty.getText().toString());
    }
}
