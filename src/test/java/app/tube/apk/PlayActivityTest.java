/*
 * Robolectric tests for the video player screen, which takes a file path extra and shows a WebView
 * overlay above the VideoView before playback. Playback starts once, when the overlay goes away,
 * either through its close navigation handled by PlayerWebViewClient or after a 6.5 s timeout on
 * the main looper. A missing path or a missing file ends the screen with a toast.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    private static PlayActivity play(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        // A null path leaves the extra out entirely, so that case is not the same as passing an
        // empty string.
        if (path != null) intent.putExtra("file_path", path);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    private static String videoFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // An empty file is enough, since the tests check only that its path is handed to the video
        // view and playback starts.
        file.createNewFile();
        return file.getPath();
    }

    @Test
    public void overlayCloseNavigationRemovesItAndPlaysTheFileOnce() throws Exception {
        String path = videoFile();
        PlayActivity a = play(path);
        VideoView video = a.findViewById(R.id.videoView);
        FrameLayout root = (FrameLayout) video.getParent();
        // The video and the overlay share a FrameLayout; the overlay is the second child, drawn
        // above the video, and playback has not started yet.
        assertEquals(2, root.getChildCount());
        WebView overlay = (WebView) root.getChildAt(1);
        assertTrue(shadowOf(overlay).getLastLoadDataWithBaseURL().data.contains("close://dismiss"));
        ShadowVideoView shadowVideo = shadowOf(video);
        assertNotEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // Calling the client directly acts as the page's close navigation: it returns true, the
        // overlay is removed, and the path is set and started.
        assertTrue(shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, "close://dismiss"));
        assertEquals(1, root.getChildCount());
        assertEquals(path, shadowVideo.getVideoPath());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());

        // the 6.5 s fallback was dropped, and a later close starts nothing again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // After the time when the fallback would have fired, other URLs still load normally. A
        // second close must not start the video again, so the state before the current one is not
        // START.
        assertFalse(shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, "https://omg10.com/4/YOUR_ZONE_ID"));
        shadowOf(overlay).getWebViewClient().shouldOverrideUrlLoading(overlay, "close://dismiss");
        assertNotEquals(ShadowVideoView.START, shadowVideo.getPrevVideoState());
    }

    @Test
    public void overlayLeavesByItselfAfterSixAndAHalfSeconds() throws Exception {
        PlayActivity a = play(videoFile());
        VideoView video = a.findViewById(R.id.videoView);
        // 6.4 s keeps the overlay; 0.1 s more reaches the 6.5 s timeout, which removes the overlay
        // and starts playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6400));
        assertEquals(2, ((FrameLayout) video.getParent()).getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, ((FrameLayout) video.getParent()).getChildCount());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void missingPathOrFileClosesWithAToast() {
        assertTrue(play(null).isFinishing());
        assertEquals("Error loading video.", ShadowToast.getTextOfLatestToast());
        // An empty path and a path to no file also finish the screen; only the last toast's text
        // is checked.
        assertTrue(play("").isFinishing());
        assertTrue(play("/no/such/clip.mp4").isFinishing());
        assertEquals("File has been deleted or moved.", ShadowToast.getTextOfLatestToast());
    }
}
