/*
 * Shows the stored watch history as a list of tappable cards, with GIF preview panels placed
 * between them. The static saveToHistory and hasHistory let other screens write and test the same
 * JSON array ("history_json" in "watch_history_prefs") that loadHistory reads here; entries are
 * kept newest first, unique by url and capped at 15. onCreate builds every card once and leaves at
 * once for ExploreActivity when the history is empty. Each preview card posts a PreviewRotator on
 * the shared main-thread handler and records it in pendingRunnables, so onDestroy can remove every
 * rotation still queued.
 */
package app.tube.apk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastseenActivity extends AppCompatActivity {

    /**
     * Receives every card built in onCreate; views are appended in loop order, so add order is
     * display order.
     */
    private LinearLayout historyContainer;

    // ── Preview GIF URLs ──────────────────────────────────────────────────────
    static final String[] PREVIEW_URLS = {
        "https://i.pinimg.com/originals/64/26/d0/6426d07db6aba170546811510556dc91.gif",
        "https://media.tenor.com/FQkxXibteS4AAAAM/heart-of-te-fiti-te-ka.gif",
        "https://media.giphy.com/media/umBCKOohjIpNe/giphy.gif",
        "https://giffiles.alphacoders.com/222/222620.gif",
        "https://media.tenor.com/CoIczsxeqOsAAAAM/wolfwalkers.gif",
        "https://i.imgur.com/kxMfMS0.gif",
        "https://i.pinimg.com/originals/97/a5/67/97a567594cc20ce99d742ae8b4b3da02.gif",
        "https://i.makeagif.com/media/2-23-2015/a64YeL.gif",
        "https://media.tenor.com/5fMBdz9k-ygAAAAM/smallville.gif",
        "https://i.makeagif.com/media/7-29-2020/vxxXzu.gif",
        "https://media.tenor.com/lY5_m_1Vh1sAAAAM/smallville-super-speed.gif",
        "https://gifzz.com/storage/gifs/CWpdIShZ8OvRgJ3kazOxtR3BTh0LOPq2rwYewq5z.gif",
        "https://media.tenor.com/RsR7M34EAEgAAAAM/superman-flying.gif",
        "https://i.redd.it/if5a0db6e0if1.gif",
        "https://media4.giphy.com/media/jJ1aGgo6dOGR2/giphy.gif",
        "https://i.gifer.com/19q2.gif",
        "https://i.pinimg.com/originals/f9/7f/62/f97f6221769dc6c2e371dd89af6089b5.gif",
        "https://i.makeagif.com/media/7-09-2023/ES74Hz.gif",
        "https://media.giphy.com/media/1mhobVG3XtGJWjTg91/giphy.gif",
        "https://i.imgur.com/I6FRXEa.gif",
        "https://media1.giphy.com/media/12K8GGWstl229G/giphy.gif",
        "https://giffiles.alphacoders.com/220/220108.gif",
        "https://media4.giphy.com/media/WFIFkajsQFpF6kFgxX/giphy.gif",
        "https://media.tenor.com/prpIddlf9JYAAAAM/anime-uzumaki.gif"
    };

    // ── Build a GIF preview card using WebView ────────────────────────────────
    private WebView createPreviewCard() {
        // Each call builds a new 180dp-tall WebView showing one GIF from PREVIEW_URLS; a tap opens
        // a fixed external URL, and a rotation callback is queued for it.
        WebView wv = new WebView(this);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        wv.setBackgroundColor(0xFF000000);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, dp(180));
        lp.setMargins(dp(12), dp(10), dp(12), dp(10));
        wv.setLayoutParams(lp);

        // The index is held in a one-element array so PreviewRotator, which receives the same
        // array, can read and change the current position after this method returns; the start is
        // random in 0..length-1, that is 0..23 for the 24 URLs.
        final int[] index = {new Random().nextInt(PREVIEW_URLS.length)};
        loadPreviewImage(wv, PREVIEW_URLS[index[0]]);

        wv.setOnClickListener(v -> {
            try {
                // The intent is first pinned to the browser package it names; if starting it
                // throws, the catch retries the same URL with no package set, letting the system
                // pick a handler.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://omg10.com/4/AD_ZONE_ID"));
                i.setPackage("com.android.chrome");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://omg10.com/4/AD_ZONE_ID")));
            }
        });

        // Preview rotation, first run after 15 seconds
        PreviewRotator rotator = new PreviewRotator(this, wv, index);
        // Registering before posting keeps the rotator reachable, since a callback posted on the
        // main looper outlives the activity unless onDestroy removes it.
        pendingRunnables.add(rotator);
        handler.postDelayed(rotator, 15_000);

        return wv;
    }

    // Keep track of pending runnables so we can remove them in onDestroy
    private final java.util.List<Runnable> pendingRunnables = new java.util.ArrayList<>();
    /**
     * Bound to the main looper, so posted rotations run on the UI thread, where WebView calls must
     * be made; one handler is shared by every preview card on the screen.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Wraps the URL in a tiny page whose single img fills the viewport with object-fit cover, so a
     * GIF of any aspect ratio is cropped to fill the card with no margins or scrollbars.
     */
    final void loadPreviewImage(WebView wv, String url) {
        String html = "<!DOCTYPE html><html><head>" +
            "<meta name='viewport' content='width=device-width,initial-scale=1'>" +
            "<style>*{margin:0;padding:0;box-sizing:border-box;}" +
            "body{background:#000;width:100vw;height:100vh;overflow:hidden;}" +
            "img{width:100%;height:100%;object-fit:cover;display:block;}</style>" +
            "</head><body>" +
            "<img src='" + url + "'/>" +
            "</body></html>";
        // The page is passed as inline data, so only the image URL itself is fetched from the
        // network.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    // ── Static helper — records an entry in the watch history ────────────────
    public static void saveToHistory(Context ctx, String url, String title,
                                     String meta, String thumb) {
        // url is the key used to drop duplicates, so a null or empty url writes nothing.
        if (url == null || url.isEmpty()) return;
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("watch_history_prefs", MODE_PRIVATE);
            // A missing key falls back to "[]", so the first save parses an empty array.
            String raw = prefs.getString("history_json", "[]");
            JSONArray arr = new JSONArray(raw);

            // Build new list: remove duplicate, keep 15 max
            JSONArray out = new JSONArray();

            // Add new entry first
            JSONObject newEntry = new JSONObject();
            newEntry.put("url",   url);
            newEntry.put("title", title  == null ? "" : title);
            newEntry.put("meta",  meta   == null ? "" : meta);
            newEntry.put("thumb", thumb  == null ? "" : thumb);
            newEntry.put("timestamp", System.currentTimeMillis());
            // Putting the new entry first keeps the list newest first for loadHistory and
            // onCreate.
            out.put(newEntry);

            // Copy old entries, skipping duplicates
            for (int i = 0; i < arr.length() && out.length() < 15; i++) {
                JSONObject e = arr.getJSONObject(i);
                if (!url.equals(e.optString("url"))) out.put(e);
            }

            // The whole array is replaced in one write; if anything above throws, such as stored
            // text that is not valid JSON, the catch leaves the stored history unchanged.
            prefs.edit().putString("history_json", out.toString()).apply();
        } catch (Exception ignored) {}
    }

    // ── Check if any history exists ───────────────────────────────────────────
    public static boolean hasHistory(Context ctx) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("watch_history_prefs", MODE_PRIVATE);
            // True only when the stored text parses as an array with at least one entry; text that
            // fails to parse counts as no history.
            return new JSONArray(prefs.getString("history_json", "[]")).length() > 0;
        } catch (Exception e) { return false; }
    }

    // ── Load history ──────────────────────────────────────────────────────────
    private List<JSONObject> loadHistory() {
        // Returns entries in stored order, newest first; a parse failure yields an empty list, and
        // a non-object element stops the loop, returning the entries read before it.
        List<JSONObject> list = new ArrayList<>();
        try {
            SharedPreferences prefs = getSharedPreferences("watch_history_prefs", MODE_PRIVATE);
            JSONArray arr = new JSONArray(prefs.getString("history_json", "[]"));
            for (int i = 0; i < arr.length(); i++) list.add(arr.getJSONObject(i));
        } catch (Exception ignored) {}
        return list;
    }

    // ── Card for one history row ──────────────────────────────────────────────
    private LinearLayout createHistoryCard(String url, String title, String meta, String thumb) {
        // Builds one horizontal row: a 130x75dp thumbnail frame with a play glyph and a type badge
        // stacked over the image, then a weighted text column; a tap routes on the url prefix.
        LinearLayout outer = new LinearLayout(this);
        outer.setOrientation(LinearLayout.HORIZONTAL);
        outer.setBackgroundColor(0xFF0F0F0F);
        outer.setClickable(true);
        outer.setFocusable(true);
        outer.setPadding(dp(12), dp(10), dp(12), dp(10));
        LinearLayout.LayoutParams olp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
        olp.setMargins(0, 0, 0, dp(2));
        outer.setLayoutParams(olp);

        // ── Thumbnail ─────────────────────────────────────────────────────────
        android.widget.FrameLayout thumbFrame = new android.widget.FrameLayout(this);
        LinearLayout.LayoutParams tflp = new LinearLayout.LayoutParams(dp(130), dp(75));
        thumbFrame.setLayoutParams(tflp);

        ImageView thumbView = new ImageView(this);
        android.widget.FrameLayout.LayoutParams ivlp = new android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        thumbView.setLayoutParams(ivlp);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setBackgroundColor(0xFF1A1A1A);
        // thumb must not be null; onCreate passes optString with a "" default, and an empty value
        // skips loading, leaving the dark placeholder color.
        if (!thumb.isEmpty()) new ThumbnailLoader(thumbView).execute(thumb);
        thumbFrame.addView(thumbView);

        // Play button overlay
        TextView playBtn = new TextView(this);
        playBtn.setText("▶");
        playBtn.setTextColor(0xCCFFFFFF);
        playBtn.setTextSize(18);
        playBtn.setGravity(Gravity.CENTER);
        android.widget.FrameLayout.LayoutParams pblp = new android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        playBtn.setLayoutParams(pblp);
        thumbFrame.addView(playBtn);

        // Type badge — reads from URL scheme
        TextView typeBadge = new TextView(this);
        String badgeLabel = url.startsWith("movie://")  ? "Movie"
                          : url.startsWith("series://") ? "Series"
                          : "Video";
        typeBadge.setText(badgeLabel);
        typeBadge.setTextColor(0xFFFFFFFF);
        typeBadge.setTextSize(9);
        typeBadge.setTypeface(null, android.graphics.Typeface.BOLD);
        typeBadge.setBackgroundColor(
            url.startsWith("movie://")  ? 0xBB1A1A2E :
            url.startsWith("series://") ? 0xFF6A0DAD : 0xBBD81B60);
        typeBadge.setPadding(dp(5), dp(2), dp(5), dp(2));
        android.widget.FrameLayout.LayoutParams bglp = new android.widget.FrameLayout.LayoutParams(
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.START);
        bglp.setMargins(dp(4), 0, 0, dp(4));
        typeBadge.setLayoutParams(bglp);
        thumbFrame.addView(typeBadge);

        outer.addView(thumbFrame);

        // ── Info column ───────────────────────────────────────────────────────
        LinearLayout infoCol = new LinearLayout(this);
        infoCol.setOrientation(LinearLayout.VERTICAL);
        infoCol.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the column take all width left after the thumbnail.
        LinearLayout.LayoutParams iclp = new LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        iclp.setMargins(dp(12), 0, 0, 0);
        infoCol.setLayoutParams(iclp);

        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setTextSize(13);
        titleView.setTypeface(null, android.graphics.Typeface.BOLD);
        titleView.setMaxLines(2);
        titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        infoCol.addView(titleView);

        // With empty meta the line is left out entirely, so the title sits alone, centered
        // vertically.
        if (!meta.isEmpty()) {
            TextView metaView = new TextView(this);
            metaView.setText(meta);
            metaView.setTextColor(0xFF757575);
            metaView.setTextSize(11);
            LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
            mlp.topMargin = dp(4);
            metaView.setLayoutParams(mlp);
            infoCol.addView(metaView);
        }

        outer.addView(infoCol);

        outer.setOnClickListener(v -> {
            if (url.startsWith("movie://")) {
                String id = url.replace("movie://", "");
                Intent i = new Intent(LastseenActivity.this, MovieActivity.class);
                i.putExtra("movie_id",    id);
                i.putExtra("movie_title", title);
                i.putExtra("movie_meta",  meta);
                startActivity(i);
            } else if (url.startsWith("series://")) {
                String raw = url.replace("series://", "");
                String[] parts = raw.split("/");
                String seriesId = parts.length > 0 ? parts[0] : "";
                Intent i = new Intent(LastseenActivity.this, SeriesActivity.class);
                i.putExtra("movie_id",    seriesId);
                i.putExtra("movie_title", title);
                i.putExtra("movie_meta",  meta);
                startActivity(i);
            } else {
                // Any url without a known prefix is handed to HomeActivity as a video to play.
                Intent i = new Intent(LastseenActivity.this, HomeActivity.class);
                i.putExtra("video_url",   url);
                i.putExtra("video_title", title);
                i.putExtra("video_meta",  meta);
                startActivity(i);
            }
        });

        return outer;
    }

    // ── Navigation ────────────────────────────────────────────────────────────
    private void returnToExplore() {
        Intent intent = new Intent(this, ExploreActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task so ExploreActivity is its only activity;
        // finish and the zero transition close this screen without animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() { returnToExplore(); }

    /**
     * Converts dp to pixels with rounding, e.g. 180dp at density 2.75 is 495px.
     */
    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFF08080A));
        setContentView(R.layout.activity_lastseen);
        getWindow().setStatusBarColor(0xFF08080A);
        getWindow().setNavigationBarColor(0xFF08080A);

        historyContainer = findViewById(R.id.lsHistoryContainer);

        List<JSONObject> history = loadHistory();
        // Returns before any button listener is set or any card is built, so an empty history
        // never shows this screen's content.
        if (history.isEmpty()) { returnToExplore(); return; }

        findViewById(R.id.lsBackBtn).setOnClickListener(v -> returnToExplore());

        findViewById(R.id.lsClearBtn).setOnClickListener(v -> {
            // Removing the key makes later reads fall back to "[]", so hasHistory then returns
            // false.
            getSharedPreferences("watch_history_prefs", MODE_PRIVATE)
                    .edit().remove("history_json").apply();
            returnToExplore();
        });

        findViewById(R.id.lsTopBannerBtn).setOnClickListener(v -> returnToExplore());

        // ── Build list: history cards + preview every 5 items + guaranteed one after first history item ──
        for (int i = 0; i < history.size(); i++) {
            JSONObject e = history.get(i);
            String url   = e.optString("url",   "");
            // "Untitled" is used only when the key is absent; saveToHistory stores "" for a null
            // title, so such a row shows a blank title.
            String title = e.optString("title", "Untitled");
            String meta  = e.optString("meta",  "");
            String thumb = e.optString("thumb", "");

            // Always show preview right after the very first history card
            if (i == 0) {
                historyContainer.addView(createHistoryCard(url, title, meta, thumb));
                historyContainer.addView(createPreviewCard());
            } else {
                historyContainer.addView(createHistoryCard(url, title, meta, thumb));
                // Then every 5 more after that
                if ((i + 1) % 5 == 0) {
                    // With 12 entries, previews follow indices 0, 4 and 9, the first, fifth and
                    // tenth cards, giving 3 previews.
                    historyContainer.addView(createPreviewCard());
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Remove all pending preview rotation callbacks
        for (Runnable r : pendingRunnables) {
            // Removes every queued run of each rotator this activity registered, so none fires
            // after destruction.
            handler.removeCallbacks(r);
        }
        pendingRunnables.clear();
        super.onDestroy();
    }
}
