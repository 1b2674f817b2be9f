/*
 * Lists the saved videos and movies that are stored as JSON strings in the "saved_videos"
 * SharedPreferences file, one row per entry. loadSavedVideos parses each stored value into a
 * six-field array and skips any it cannot read. refreshList rebuilds the whole list from that data
 * when the activity is created and each time it resumes. A row opens MovieActivity for a movie
 * entry that has an id, and HomeActivity otherwise. Its remove control deletes the preference
 * keyed by the entry's url and then fades the row out.
 */
package app.tube.apk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SavedActivity extends AppCompatActivity {

    private LinearLayout listContainer;

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** Returns list of saved items. Each entry is [url, title, meta, type, movieId, backdrop] */
    public static List<String[]> loadSavedVideos(Context context) {
        // Static, so it can be called from any Context. Fields missing from the JSON become empty
        // strings, except type, which falls back to "youtube".
        SharedPreferences prefs = context.getSharedPreferences("saved_videos", Context.MODE_PRIVATE);
        List<String[]> list = new ArrayList<>();
        Map<String, ?> all = prefs.getAll();
        // A value that is not a String or not valid JSON throws inside the loop and is skipped, so
        // one bad entry never hides the rest. The list keeps the map's iteration order and is not
        // sorted.
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            try {
                JSONObject obj = new JSONObject((String) entry.getValue());
                list.add(new String[]{
                    obj.optString("url",       ""),
                    obj.optString("title",     ""),
                    obj.optString("meta",      ""),
                    obj.optString("type",      "youtube"),
                    obj.optString("movie_id",  ""),
                    obj.optString("backdrop",  "")
                });
            } catch (Exception ignored) {}
        }
        return list;
    }

    private void refreshList() {
        // Everything is rebuilt from storage, so the list matches what has been saved or removed
        // elsewhere since the last visit.
        listContainer.removeAllViews();
        List<String[]> items = loadSavedVideos(this);

        // With no entries, a centred hint replaces the list and no rows are built.
        if (items.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No saved videos yet.\nTap Save on any video to add it here.");
            empty.setTextColor(0xFF757575);
            empty.setTextSize(14f);
            empty.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dpToPx(16), dpToPx(60), dpToPx(16), 0);
            empty.setLayoutParams(lp);
            listContainer.addView(empty);
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            final String url      = items.get(i)[0];
            final String title    = items.get(i)[1];
            final String meta     = items.get(i)[2];
            // These length checks fall back to the YouTube type and to an empty id and backdrop
            // for arrays shorter than six fields.
            final String type     = items.get(i).length > 3 ? items.get(i)[3] : "youtube";
            final String movieId  = items.get(i).length > 4 ? items.get(i)[4] : "";
            final String backdrop = items.get(i).length > 5 ? items.get(i)[5] : "";

            // Build thumbnail URL from the YouTube video id in the URL
            String videoId;
            try {
                // "…watch?v=abc123&t=5" gives "abc123", cut at the first "&". "…youtu.be/abc123?si=x"
                // gives "abc123" too, cut at the "?". The v= form is checked first.
                if (url.contains("v=")) {
                    videoId = url.substring(url.indexOf("v=") + 2);
                    if (videoId.contains("&")) videoId = videoId.substring(0, videoId.indexOf("&"));
                } else if (url.contains("youtu.be/")) {
                    videoId = url.substring(url.indexOf("youtu.be/") + 9);
                    if (videoId.contains("?")) videoId = videoId.substring(0, videoId.indexOf("?"));
                } else {
                    // A URL that matches neither pattern gets no id, so no thumbnail is requested
                    // and the dark placeholder background stays.
                    videoId = "";
                }
            } catch (Exception ignored) {
                videoId = "";
            }
            String thumbUrl = videoId.isEmpty() ? "" : "https://img.youtube.com/vi/" + videoId + "/hqdefault.jpg";

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setBackgroundColor(0xFF0F0F0F);
            row.setClickable(true);
            row.setFocusable(true);
            row.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
            // Rows start invisible and fade in after being added, using the staggered animation at
            // the end of the loop.
            row.setAlpha(0f);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowLp.setMargins(0, 0, 0, dpToPx(2));
            row.setLayoutParams(rowLp);

            ImageView thumb = new ImageView(this);
            LinearLayout.LayoutParams thumbLp = new LinearLayout.LayoutParams(
                    dpToPx(130), dpToPx(75));
            thumb.setLayoutParams(thumbLp);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumb.setBackgroundColor(0xFF1A1A1A);
            if (!thumbUrl.isEmpty()) new ThumbnailLoader(thumb).execute(thumbUrl);
            row.addView(thumb);

            LinearLayout info = new LinearLayout(this);
            info.setOrientation(LinearLayout.VERTICAL);
            info.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            infoLp.setMargins(dpToPx(10), 0, 0, 0);
            info.setLayoutParams(infoLp);

            TextView titleTv = new TextView(this);
            titleTv.setText(title);
            titleTv.setTextColor(0xFFFFFFFF);
            titleTv.setTextSize(13f);
            titleTv.setTypeface(null, android.graphics.Typeface.BOLD);
            titleTv.setMaxLines(2);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            info.addView(titleTv);

            TextView metaTv = new TextView(this);
            metaTv.setText(meta);
            metaTv.setTextColor(0xFF757575);
            metaTv.setTextSize(11f);
            LinearLayout.LayoutParams metaLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            metaLp.topMargin = dpToPx(4);
            metaTv.setLayoutParams(metaLp);
            info.addView(metaTv);

            TextView removeBtn = new TextView(this);
            removeBtn.setText("✕");
            removeBtn.setTextColor(0xFF555555);
            removeBtn.setTextSize(16f);
            removeBtn.setPadding(dpToPx(8), 0, 0, 0);
            removeBtn.setGravity(Gravity.CENTER_VERTICAL);
            // The remove mark sits inside the text column, below the meta line.
            info.addView(removeBtn);

            row.addView(info);

            row.setOnClickListener(v -> {
                Intent intent;
                // Only a "movie" entry with a non-empty id opens the movie screen, with its id,
                // title, meta and backdrop. Every other entry, including a movie without an id,
                // goes to HomeActivity with its url, title and meta.
                if ("movie".equals(type) && !movieId.isEmpty()) {
                    // Open MovieActivity
                    intent = new Intent(this, MovieActivity.class);
                    intent.putExtra("movie_id", movieId);
                    intent.putExtra("movie_title", title);
                    intent.putExtra("movie_meta", meta);
                    intent.putExtra("movie_backdrop", backdrop);
                } else {
                    // Open HomeActivity for YouTube
                    intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("video_url", url);
                    intent.putExtra("video_title", title);
                    intent.putExtra("video_meta", meta);
                }
                startActivity(intent);
            });

            removeBtn.setOnClickListener(v -> {
                // Deletes the preference whose key equals this row's url, then fades the row out
                // over 200 ms and detaches it. The list is not rebuilt here, so the empty hint
                // appears only on the next refresh.
                getSharedPreferences("saved_videos", Context.MODE_PRIVATE)
                    .edit().remove(url).apply();
                row.animate().alpha(0f).setDuration(200)
                        .withEndAction(() -> listContainer.removeView(row)).start();
            });

            listContainer.addView(row);
            // Staggers the fade-ins by 50 ms per position. For example, the fourth row (i = 3)
            // starts after 150 ms, and each fade lasts 280 ms.
            row.animate().alpha(1f).setStartDelay(i * 50L).setDuration(280)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window win = getWindow();
        // Clearing translucency and enabling bar-background drawing lets the bar colours set below
        // take effect.
        win.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        win.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.setStatusBarColor(0xFF08080A);
        win.setNavigationBarColor(0xFF0F0F0F);
        setContentView(R.layout.activity_saved);
        listContainer = findViewById(R.id.listContainer);
        findViewById(R.id.backButton).setOnClickListener(v -> finish());
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list each time the screen returns to the front, so it picks up saves and
        // removals made on other screens.
        refreshList();
    }
}
