/*
 * Robolectric tests for the For You feed screen, run against a local web stub that records each
 * request it receives. setUp starts the stub, signs in and stores a content type and country.
 * load() builds the activity and pumps the main looper until the loading view is gone. cards()
 * then reads the built card views back into plain arrays, so the tests can check counts, text,
 * badges and the screen each card opens. Request counts show which lists were fetched, when cached
 * videos replace a fetch, and that hidden images cause no image requests.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import webstub.WebServices;

@RunWith(RobolectricTestRunner.class)
public class ForyouActivityTest {

    /**
     * Recording stub for outbound HTTP; requests() lists each request as host, path and query
     * without the scheme, which the prefix filters below rely on.
     */
    private WebServices web;

    @Before
    public void setUp() throws Exception {
        web = WebServices.start();
        FirebaseAuth.getInstance().signIn("ada@mail.example", "Ada");
        // commit() writes synchronously, so the activity built in each test already sees Action
        // and NG as the user's choices.
        RuntimeEnvironment.getApplication().getSharedPreferences("userPrefs", Context.MODE_PRIVATE).edit()
                .putString("contentType", "Action").putString("country_code", "NG").commit();
    }

    @After
    public void tearDown() {
        web.stop();
        // FirebaseAuth.getInstance() is shared within the process, so signing out here keeps one
        // test's user from reaching the next.
        FirebaseAuth.getInstance().signOut();
    }

    private static ForyouActivity load() {
        ForyouActivity a = Robolectric.buildActivity(ForyouActivity.class).setup().get();
        // The feed is filled from background threads, so the looper has to be pumped until the
        // loading view hides; only then are all cards in the container.
        Await.until(() -> a.findViewById(R.id.linear_foryou_loading).getVisibility() == View.GONE);
        return a;
    }

    /** Each card as {title, meta, badge or ""}, with its row. */
    private static List<Object[]> cards(ForyouActivity a) {
        ViewGroup container = a.findViewById(R.id.linear_foryou_cards);
        List<Object[]> cards = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each container child wraps one row; the row holds the thumbnail frame at index 0 and
            // the text column at index 1, with title then meta inside the column.
            ViewGroup row = (ViewGroup) ((ViewGroup) container.getChildAt(i)).getChildAt(0);
            ViewGroup thumb = (ViewGroup) row.getChildAt(0);
            ViewGroup text = (ViewGroup) row.getChildAt(1);
            // A badge exists only when the thumbnail frame has a second child, so cards without
            // one report an empty string; the row itself is kept as the fourth element so tests
            // can click it.
            cards.add(new Object[]{((TextView) text.getChildAt(0)).getText().toString(),
                    ((TextView) text.getChildAt(1)).getText().toString(),
                    thumb.getChildCount() > 1 ? ((TextView) thumb.getChildAt(1)).getText().toString() : "",
                    row});
        }
        return cards;
    }

    private static Object[] card(List<Object[]> cards, String title) {
        // get() throws when no card has the title, which fails the test at this call rather than
        // later on a null.
        return cards.stream().filter(c -> c[0].equals(title)).findFirst().get();
    }

    private long requests(String prefix) {
        // Counts recorded requests that start with the prefix, so a prefix ending at the host or
        // at '?' counts every request to that host or path.
        return web.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void feedMixesTmdbListsAndTwoVideoPagesAndCardsOpenTheirScreens() {
        ForyouActivity a = load();
        assertEquals("Based on: Action", ((TextView) a.findViewById(R.id.text_foryou_subtitle)).getText().toString());
        assertTrue(web.requests().stream().anyMatch(r -> r.startsWith("api.themoviedb.org/3/discover/movie?")
                && r.contains("with_genres=28") && r.endsWith("&region=NG")));
        // Each list is asked for once, and the second video request carries a page token, so the
        // two video pages are fetched one after the other.
        assertEquals(1, requests("api.themoviedb.org/3/trending/movie/week?"));
        assertEquals(1, requests("www.googleapis.com/youtube/v3/videos?part=snippet&chart=mostPopular&maxResults=20&regionCode=NG"));
        assertEquals(1, requests("www.googleapis.com/youtube/v3/videos?part=snippet&chart=mostPopular&maxResults=20&pageToken=page20"));

        // 4 action titles in NG, 5 trending this week, 22 videos over two pages
        List<Object[]> cards = cards(a);
        // 31 is 4 + 5 + 22, and the 9 Movie badges are the 4 + 5 TMDB titles; video cards carry no
        // badge.
        assertEquals(31, cards.size());
        assertEquals(9, cards.stream().filter(c -> c[2].equals("Movie")).count());
        Object[] movie = card(cards, "Orbit Nine");
        // Meta is the year, a bullet and the rating with one decimal; building the expected value
        // with String.format keeps the check independent of the default locale.
        assertEquals("2024  •  ⭐ " + String.format("%.1f", 7.8), movie[1]);
        Object[] video = card(cards, "Steel Horizon Trailer");
        assertEquals("", video[2]);
        ImageView thumb = (ImageView) ((ViewGroup) ((ViewGroup) movie[3]).getChildAt(0)).getChildAt(0);
        // Thumbnails load asynchronously, so the test waits until the movie card's image view has
        // a drawable.
        Await.until(() -> thumb.getDrawable() != null);

        ((View) movie[3]).performClick();
        // A movie card passes its id, title and backdrop path to the movie screen, while a video
        // card passes a watch URL and its channel text to the home screen.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1005", opened.getStringExtra("movie_id"));
        assertEquals("Orbit Nine", opened.getStringExtra("movie_title"));
        assertEquals("/backdrop1005.jpg", opened.getStringExtra("movie_backdrop"));
        ((View) video[3]).performClick();
        opened = shadowOf(a).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=vid001", opened.getStringExtra("video_url"));
        assertEquals("Screen Daily", opened.getStringExtra("video_meta"));

        // Each bottom nav item must start its screen with exactly REORDER_TO_FRONT, since the
        // whole flag word is compared; that flag brings an existing instance forward instead of
        // stacking a new one.
        int[] nav = {R.id.linear_nav_item_explore, R.id.linear_nav_item_dsicover, R.id.linear_nav_item_meview};
        Class<?>[] targets = {ExploreActivity.class, DiscoverActivity.class, MeviewActivity.class};
        for (int i = 0; i < nav.length; i++) {
            a.findViewById(nav[i]).performClick();
            opened = shadowOf(a).getNextStartedActivity();
            assertEquals(targets[i].getName(), opened.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, opened.getFlags());
        }
    }

    @Test
    public void refreshWithin24HoursTakesVideosFromTheCacheAndHiddenImagesAreNotFetched() {
        // hide_images is the key that MeviewActivity's switch writes; with it set, no thumbnail is
        // requested, so every request counted below is a list fetch.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .edit().putBoolean("hide_images", true).commit();
        SharedPreferences keys = RuntimeEnvironment.getApplication().getSharedPreferences("yt_api_prefs", Context.MODE_PRIVATE);
        load();
        // The first load uses one key and moves key_index from 0 to 1.
        assertEquals(1, keys.getInt("key_index", 0));

        ForyouActivity a = load();
        a.findViewById(R.id.text_foryou_refresh).performClick();
        Await.until(() -> a.findViewById(R.id.linear_foryou_loading).getVisibility() == View.GONE);
        assertEquals(31, cards(a).size());
        // Trace: three loads (two screens and a refresh) each ask TMDB for two lists, 6 in all,
        // while YouTube is asked only twice, by the first load; 6 + 2 = 8 leaves no room for image
        // requests, and key_index staying at 1 shows no key was used again.
        assertEquals(6, requests("api.themoviedb.org/"));
        assertEquals(2, requests("www.googleapis.com/"));
        assertEquals(1, keys.getInt("key_index", 0));
        assertEquals(8, web.requests().size());
    }

    @Test
    public void kDramaAsksForTvListsAndTheKeyIndexWrapsAfterTheFourthKey() {
        SharedPreferences keys = RuntimeEnvironment.getApplication().getSharedPreferences("yt_api_prefs", Context.MODE_PRIVATE);
        // Starting at index 3 shows the wrap: after one load it reads 0, so the rotation cycles
        // through indices 0 to 3.
        keys.edit().putInt("key_index", 3).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("userPrefs", Context.MODE_PRIVATE).edit()
                .putString("contentType", "k-drama").putString("country_code", "ZZ").commit();
        ForyouActivity a = load();
        assertEquals(0, keys.getInt("key_index", -1));
        assertEquals(1, requests("api.themoviedb.org/3/discover/tv?"));
        assertEquals(1, requests("api.themoviedb.org/3/trending/tv/week?"));
        // a region without its own videos still gets the worldwide ones
        List<Object[]> cards = cards(a);
        // 26 is the 22 worldwide videos plus 4 TV titles, even though ZZ has no videos of its own.
        assertEquals(22 + 4, cards.size());
        Object[] show = card(cards, "Seoul Hearts");
        assertEquals("2023  •  ⭐ " + String.format("%.1f", 8.3), show[1]);
        ((View) show[3]).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(SeriesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2001", opened.getStringExtra("movie_id"));
    }

    @Test
    public void nothingLoadedShowsTheRetryMessage() {
        // With the stub stopped every request fails, and the card list holds only the retry
        // message.
        web.stop();
        ForyouActivity a = load();
        ViewGroup container = a.findViewById(R.id.linear_foryou_cards);
        assertEquals(1, container.getChildCount());
        assertEquals("Could not load content — tap Refresh", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void signedOutGoesToGuest() {
        // setUp signed in, so signing out first is what sends this screen to the guest screen and
        // finishes it during setup.
        FirebaseAuth.getInstance().signOut();
        ForyouActivity a = Robolectric.buildActivity(ForyouActivity.class).setup().get();
        assertEquals(GuestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
