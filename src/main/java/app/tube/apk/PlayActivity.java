/*
 * Plays a local video file whose path arrives in the "file_path" intent extra, but only after a
 * full-screen web overlay has been shown on top of the player. onCreate checks the path and then
 * calls showAdOverlay. showAdOverlay stacks a WebView over the VideoView inside their shared
 * FrameLayout parent and schedules a dismissal. removeAdOverlay tears the overlay down and hands
 * off to startVideoPlayback, and the playbackStarted flag lets that run only once. The main-thread
 * handler holds the pending dismissal, and both removeAdOverlay and onDestroy clear it.
 */
package app.tube.apk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Random;

public class PlayActivity extends AppCompatActivity {

    /**
     * Pool of remote GIF images. showAdOverlay picks one at random on each launch, at an index
     * from 0 to length minus 1, so entries can be added or removed without touching any other
     * code.
     */
    private static final String[] gifUrls = {
        "https://i.pinimg.com/originals/64/26/d0/6426d07db6aba170546811510556dc91.gif",
        "https://media.tenor.com/FQkxXibteS4AAAAM/heart-of-te-fiti-te-ka.gif",
        "https://media.giphy.com/media/umBCKOohjIpNe/giphy.gif",
        "https://giffiles.alphacoders.com/222/222620.gif",
        "https://media.tenor.com/CoIczsxeqOsAAAAM/wolfwalkers.gif",
        "https://i.imgur.com/kxMfMS0.gif",
        "https://media.tenor.com/w-1jm5ZkiBoAAAAM/robyn-the-wolfwalker.gif",
        "https://i.pinimg.com/originals/97/a5/67/97a567594cc20ce99d742ae8b4b3da02.gif",
        "https://i.makeagif.com/media/2-23-2015/a64YeL.gif",
        "https://media.tenor.com/5fMBdz9k-ygAAAAM/smallville.gif",
        "https://i.redd.it/ppj34maj11e71.gif",
        "https://i.makeagif.com/media/7-29-2020/vxxXzu.gif",
        "https://i.pinimg.com/originals/9b/fb/39/9bfb39217774dea80917d927ddecbea5.gif",
        "https://media.tenor.com/lY5_m_1Vh1sAAAAM/smallville-super-speed.gif",
        "https://media.tenor.com/RsR7M34EAEgAAAAM/superman-flying.gif",
        "https://i.redd.it/if5a0db6e0if1.gif",
        "https://i.redd.it/c8dbd0rja0hf1.gif",
        "https://media4.giphy.com/media/jJ1aGgo6dOGR2/giphy.gif",
        "https://i.pinimg.com/originals/72/8b/76/728b76ec6d51e3f93ea4f7cebf49bc75.gif",
        "https://i.gifer.com/19q2.gif",
        "https://i.pinimg.com/originals/f9/7f/62/f97f6221769dc6c2e371dd89af6089b5.gif",
        "https://media.giphy.com/media/1mhobVG3XtGJWjTg91/giphy.gif",
        "https://i.imgur.com/I6FRXEa.gif",
        "https://media1.giphy.com/media/12K8GGWstl229G/giphy.gif",
        "https://giffiles.alphacoders.com/220/220108.gif",
        "https://giffiles.alphacoders.com/220/220110.gif",
        "https://media4.giphy.com/media/WFIFkajsQFpF6kFgxX/giphy.gif",
        "https://media0.giphy.com/media/SKl1GTRbFsdATJbYqw/giphy.gif",
        "https://media2.giphy.com/media/v1.Y2lkPWFlZWNjYzExdHlseWg1d2t1bWwyMWduc2Uwcnh4ampncm15MjRhd3o1aTZtbnRlOSZlcD12MV9naWZzX2dpZklkJmN0PWc/3o6ZtnAY5dUSCOP9ra/200.gif",
        "https://media.tenor.com/prpIddlf9JYAAAAM/anime-uzumaki.gif"
    };

    private WebView  webView;
    private VideoView videoView;
    private String   videoPath;
    /**
     * Bound to the main looper so the delayed dismissal runs on the UI thread, where views may be
     * removed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once playback begins, which turns every later call to startVideoPlayback into a no-op.
     */
    private boolean  playbackStarted = false;

    // ── Show ad overlay ───────────────────────────────────────────────────────
    private void showAdOverlay() {
        // Needs the VideoView's parent in the layout to be a FrameLayout. The overlay is added as
        // its last child, so it draws over the video.
        FrameLayout root = (FrameLayout) videoView.getParent();

        webView = new WebView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);

        WebSettings settings = webView.getSettings();
        // JavaScript must be enabled for the page's countdown script to run.
        settings.setJavaScriptEnabled(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setBackgroundColor(0xFF000000);

        // Navigations the page makes, such as the close button's and the countdown's jump to
        // closeUrl, are offered to PlayerWebViewClient, which is given this activity.
        webView.setWebViewClient(new PlayerWebViewClient(this));

        String gifUrl  = gifUrls[new Random().nextInt(gifUrls.length)];
        String adUrl   = "https://omg10.com/4/YOUR_ZONE_ID";
        String closeUrl = "close://dismiss";

        // The page shows the GIF linked to adUrl, a close button and an Open button. Its script
        // counts the timer text down from 6, once per second, and at 0 (about 6 s) it navigates to
        // closeUrl, just as the close button does.
        String html =
            "<!DOCTYPE html><html><head>"
            + "<meta name='viewport' content='width=device-width,initial-scale=1'>"
            + "<style>"
            + "* { margin:0; padding:0; box-sizing:border-box; }"
            + "html, body { width:100%; height:100%; background:#000; overflow:hidden; }"
            + "img { width:100%; height:100%; object-fit:cover; display:block; }"
            + ".close { position:fixed; top:10px; right:10px; background:rgba(0,0,0,0.6); "
            + " color:#fff; border:none; border-radius:50%; width:28px; height:28px; "
            + " font-size:15px; cursor:pointer; z-index:99; "
            + " display:flex; align-items:center; justify-content:center; }"
            + ".open { position:fixed; bottom:16px; right:12px; background:#D81B60; "
            + " color:#fff; border:none; border-radius:20px; padding:8px 20px; "
            + " font-size:13px; font-weight:bold; cursor:pointer; z-index:99; }"
            + ".timer { position:fixed; bottom:16px; left:12px; color:#aaa; "
            + " font-size:12px; font-family:sans-serif; z-index:99; }"
            + "</style></head><body>"
            + "<a href='" + adUrl + "' target='_blank'>"
            + "<img src='" + gifUrl + "'/></a>"
            + "<button class='close' onclick='window.location.href=\""
            + closeUrl + "\"'>&#x2715;</button>"
            + "<a href='" + adUrl + "' target='_blank'>"
            + "<button class='open'>Open</button></a>"
            + "<div class='timer' id='t'>6</div>"
            + "<script>"
            + "var n=6; var t=document.getElementById('t');"
            + "var iv=setInterval(function(){"
            + "  n--; t.textContent=n; "
            + " if(n<=0){ clearInterval(iv); window.location.href='" + closeUrl + "'; }"
            + "},1000);"
            + "</script>"
            + "</body></html>";

        // A null base URL loads the page straight from the string. Every image and link in it is
        // an absolute URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        // After the view is attached, the 6.5 s fallback posted next dismisses the overlay even if
        // the page's own 6 s countdown does not get there first.
        root.addView(webView);

        // Auto dismiss after 6.5s
        handler.postDelayed(this::removeAdOverlay, 6500);
    }

    /**
     * Package-private, so other classes in the package can end the overlay. It can be reached more
     * than once (close button, countdown, fallback timer), and each call after the first only
     * meets the null check and the playbackStarted guard.
     */
    final void removeAdOverlay() {
        // Drops the pending fallback dismissal so it cannot fire again after an earlier close.
        handler.removeCallbacksAndMessages(null);
        // The field is null after the first removal, so repeat calls skip the view teardown.
        if (webView != null) {
            FrameLayout root = (FrameLayout) videoView.getParent();
            root.removeView(webView);
            // The view is destroyed after it is detached, and the field is then cleared so
            // onDestroy does not destroy it a second time.
            webView.destroy();
            webView = null;
        }
        startVideoPlayback();
    }

    private void startVideoPlayback() {
        if (playbackStarted) return;
        playbackStarted = true;

        // The controller anchors its playback controls to the video view.
        MediaController mc = new MediaController(this);
        mc.setAnchorView(videoView);
        videoView.setMediaController(mc);
        // onCreate has already checked that videoPath is non-empty and points to an existing file,
        // before the overlay appeared.
        videoView.setVideoPath(videoPath);
        videoView.requestFocus();
        videoView.start();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Opaque black system bars
        Window win = getWindow();
        // Clearing translucent status and enabling bar-background drawing lets the two bar-colour
        // setters below take effect.
        win.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.setStatusBarColor(android.graphics.Color.BLACK);
        win.setNavigationBarColor(android.graphics.Color.BLACK);

        videoView = findViewById(R.id.videoView);
        videoPath = getIntent().getStringExtra("file_path");

        // A missing or empty extra, or a path with no file behind it, ends the activity with a
        // toast before any overlay is built. That is why showAdOverlay can rely on a usable path.
        if (videoPath == null || videoPath.isEmpty()) {
            Toast.makeText(this, "Error loading video.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (!new File(videoPath).exists()) {
            Toast.makeText(this, "File has been deleted or moved.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Show ad first, start video after
        showAdOverlay();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending fallback so removeAdOverlay cannot run against a destroyed activity.
        // If the overlay WebView is still showing, it is destroyed here.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) { webView.destroy(); webView = null; }
        super.onDestroy();
    }
}
