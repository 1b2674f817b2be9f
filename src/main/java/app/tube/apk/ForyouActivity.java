/*
 * Shows a shuffled feed of cards that mixes TMDB movie or TV results with popular YouTube videos,
 * chosen by the user's saved content type and country. onCreate sends signed-out users to
 * GuestActivity, wires the bottom navigation and the Refresh button, then calls loadContent.
 * loadContent fetches on a worker thread and posts the finished list to the main thread, where
 * addCard builds one row per item. Each item is a five-string array of title, meta line, thumbnail
 * URL, id, and either a backdrop path or the marker "yt"; that last slot decides where a tap goes.
 * The YouTube cache and the API key index are kept in SharedPreferences between loads.
 */
package app.tube.apk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ForyouActivity extends AppCompatActivity {

    /**
     * Views looked up in onCreate; loadContent clears cardContainer and shows loadingView at the
     * start of every run.
     */
    private LinearLayout cardContainer;
    private LinearLayout loadingView;
    private TextView subtitleView;
    private TextView refreshButton;
    /** Counts loads, so that only the newest one puts its cards on screen. */
    private int loadCount;
    /** True when the shown cards come from the TV lists, whose ids open SeriesActivity. */
    private boolean tvCards;

    // Rotated through on every fresh YouTube fetch
    private static final String[] apiKeys = {
    "YOUR_YOUTUBE_API_KEY_1",
    "YOUR_YOUTUBE_API_KEY_2",
    "YOUR_YOUTUBE_API_KEY_3",
    "YOUR_YOUTUBE_API_KEY_4"
};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foryou);

        // The sign-in check runs before any view is looked up, so a signed-out user goes to
        // GuestActivity and this activity finishes without loading anything.
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null) {
            startActivity(new Intent(this, GuestActivity.class));
            finish();
            return;
        }

        getWindow().setStatusBarColor(0xFF08080A);
        getWindow().setNavigationBarColor(0xFF0F0F0F);

        cardContainer = findViewById(R.id.linear_foryou_cards);
        loadingView = findViewById(R.id.linear_foryou_loading);
        subtitleView = findViewById(R.id.text_foryou_subtitle);
        refreshButton = findViewById(R.id.text_foryou_refresh);

        // Without the card list there is nowhere to put results, so the activity reports the
        // missing view and closes before loadContent could use it.
        if (cardContainer == null) {
    Toast.makeText(getApplicationContext(), "linear_foryou_cards not found", Toast.LENGTH_LONG).show();
    finish();
    return;
}
        // Refresh starts a new load; loadCount keeps an earlier load that is still running from
        // adding its cards afterward.
        refreshButton.setOnClickListener(v -> loadContent());

        // navbar
        View navExplore = findViewById(R.id.linear_nav_item_explore);
        View navDiscover = findViewById(R.id.linear_nav_item_dsicover);
        View navMeview = findViewById(R.id.linear_nav_item_meview);
        
        // Each nav item is optional in the layout. REORDER_TO_FRONT brings an existing instance of
        // the target forward instead of stacking a new one, and overridePendingTransition(0, 0)
        // turns off the switch animation.
        if (navExplore != null) navExplore.setOnClickListener(v -> {
        startActivity(new Intent(this, ExploreActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        overridePendingTransition(0, 0);
    });
    if (navDiscover != null) navDiscover.setOnClickListener(v -> {
        startActivity(new Intent(this, DiscoverActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        overridePendingTransition(0, 0);
    });
    if (navMeview != null) navMeview.setOnClickListener(v -> {
        startActivity(new Intent(this, MeviewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        overridePendingTransition(0, 0);
    });

        // loadContent replaces this text straight away with the saved content type.
        subtitleView.setText("Personalized picks");
        loadContent();
    }

    /**
     * Runs on the main thread up to the worker start: shows the spinner, clears old cards, reads
     * the saved content type (default "all content") and country code (default empty), bumps
     * loadCount and sets tvCards. The worker fetches the two TMDB URLs from buildApiUrls, then
     * YouTube from cache or network, shuffles everything and posts it back, so all cards appear in
     * one batch.
     */
    private void loadContent() {
        loadingView.setVisibility(View.VISIBLE);
        cardContainer.removeAllViews();

        SharedPreferences moviePrefs = getSharedPreferences("userPrefs", MODE_PRIVATE);
        String contentType = moviePrefs.getString("contentType", "all content");
        String country = moviePrefs.getString("country_code", "");

        subtitleView.setText("Based on: " + contentType);
        // The number is captured so the posted callback can compare it with loadCount; a load
        // started as 3 that finishes after Refresh raised loadCount to 4 is dropped.
        int load = ++loadCount;
        // Only "k-drama" maps to TV endpoints in buildApiUrls, so it alone switches card taps to
        // SeriesActivity.
        tvCards = "k-drama".equalsIgnoreCase(contentType);

        new Thread(() -> {
            java.util.List<String[]> items = new java.util.ArrayList<>();
            // Element 0 is the list for the content type and element 1 a trending list; each is
            // fetched in its own try, so one failing still lets the other add items.
            String[] apiUrls = buildApiUrls(contentType, country);

            try {
                String apiUrl = apiUrls[0];
                java.net.URL url = new java.net.URL(apiUrl);
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(12000);
                conn.setReadTimeout(12000);
                // Any status other than 200 adds nothing from this list; the connection is closed
                // and the worker moves on.
                if (conn.getResponseCode() == 200) {
                    java.io.BufferedReader reader = new java.io.BufferedReader(
                        new java.io.InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) sb.append(line);
                    reader.close();
                    conn.disconnect();

                    org.json.JSONArray results = new org.json.JSONObject(sb.toString())
                        .optJSONArray("results");
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            org.json.JSONObject m = results.getJSONObject(i);
                            // A missing id becomes "0". TV results carry name and
                            // first_air_date in place of title and release_date.
                            String movieId = String.valueOf(m.optInt("id", 0));
                            String title = m.optString("title", m.optString("name", ""));
                            String year = m.optString("release_date", m.optString("first_air_date", ""));
                            // For "2024-03-15" this keeps "2024"; an empty or shorter date shows
                            // "TBA".
                            if (year.length() >= 4) year = year.substring(0, 4);
                            else year = "TBA";
                            double rating = m.optDouble("vote_average", 0.0);
                            // With year 2024 and vote_average 7.46 the meta reads "2024  •  ⭐
                            // 7.5"; String.format uses the default locale, so the decimal
                            // separator may be a comma.
                            String meta = year + "  •  ⭐ " + String.format("%.1f", rating);
                            String thumb = m.optString("poster_path", "");
                            // The backdrop falls back to the poster path and stays the raw path
                            // from the response, without the image base URL that the thumbnail
                            // gets. A result with no poster keeps an empty thumbnail, so addCard
                            // skips loading it.
                            String backdrop = m.optString("backdrop_path",
                                m.optString("poster_path", ""));
                            thumb = thumb.isEmpty() ? "" : "https://image.tmdb.org/t/p/w500" + thumb;
                            items.add(new String[]{title, meta, thumb, movieId, backdrop});
                        }
                    }
                } else {
                    conn.disconnect();
                }
            } catch (Exception e) {
                android.util.Log.e("Foryou", "TMDB error: " + e.getMessage());
            }

            // Parsed exactly like the first list. Nothing removes duplicates, so a title in both
            // lists gets two cards; with "trending now" both lists are trending lists, weekly and
            // daily.
            try {
                String trendingUrl = apiUrls[1];
                java.net.URL url = new java.net.URL(trendingUrl);
                java.net.HttpURLConnection conn = (java.net.HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(12000);
                conn.setReadTimeout(12000);
                if (conn.getResponseCode() == 200) {
                    java.io.BufferedReader reader = new java.io.BufferedReader(
                        new java.io.InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) sb.append(line);
                    reader.close();
                    conn.disconnect();

                    org.json.JSONArray results = new org.json.JSONObject(sb.toString())
                        .optJSONArray("results");
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            org.json.JSONObject m = results.getJSONObject(i);
                            String movieId = String.valueOf(m.optInt("id", 0));
                            String title = m.optString("title", m.optString("name", ""));
                            String year = m.optString("release_date", m.optString("first_air_date", ""));
                            if (year.length() >= 4) year = year.substring(0, 4);
                            else year = "TBA";
                            double rating = m.optDouble("vote_average", 0.0);
                            String meta = year + "  •  ⭐ " + String.format("%.1f", rating);
                            String thumb = m.optString("poster_path", "");
                            String backdrop = m.optString("backdrop_path",
                                m.optString("poster_path", ""));
                            thumb = thumb.isEmpty() ? "" : "https://image.tmdb.org/t/p/w500" + thumb;
                            items.add(new String[]{title, meta, thumb, movieId, backdrop});
                        }
                    }
                } else {
                    conn.disconnect();
                }
            } catch (Exception e) {
                android.util.Log.e("Foryou", "Trending error: " + e.getMessage());
            }

            // Cache state lives in "foryou_prefs": a JSON array of objects with title, channel,
            // thumb and videoId, plus the time it was written.
            SharedPreferences ytPrefs = getSharedPreferences("foryou_prefs", MODE_PRIVATE);
long ytCacheTime = ytPrefs.getLong("yt_foryou_ts", 0);
String cachedYt = ytPrefs.getString("yt_foryou_cache", null);

// YouTube results are cached for 24 hours
if (cachedYt != null && System.currentTimeMillis() - ytCacheTime < 86400000L) {
    try {
        // A cache hit makes no network call and leaves the key index alone. Cached entries become
        // items with the channel as meta and "yt" in the last slot, the same shape as fresh ones.
        // A cache that fails to parse logs an error and gives no YouTube items until it is older
        // than a day.
        org.json.JSONArray ytArray = new org.json.JSONArray(cachedYt);
        for (int i = 0; i < ytArray.length(); i++) {
            org.json.JSONObject v = ytArray.getJSONObject(i);
            items.add(new String[]{
                v.optString("title",""),
                v.optString("channel",""),
                v.optString("thumb",""),
                v.optString("videoId",""),
                "yt"
            });
        }
    } catch (Exception e) {
        android.util.Log.e("Foryou", "YT cache parse error: " + e.getMessage());
    }
} else {
    try {
        SharedPreferences apiPrefs = getSharedPreferences("yt_api_prefs", MODE_PRIVATE);
        // key_index picks which apiKeys entry this fetch uses. It must stay below apiKeys.length,
        // because a larger stored value throws here and skips the rotation below.
        int startIndex = apiPrefs.getInt("key_index", 0);
        // An empty country leaves regionCode out, so the chart is requested without a region.
        String regionParam = country.isEmpty() ? "" : "&regionCode=" + country;
        String complete_ytUrl = "https://www.googleapis.com/youtube/v3/videos"
                + "?part=snippet"
                + "&chart=mostPopular"
                + "&maxResults=20"
                + regionParam
                + "&key=" + apiKeys[startIndex];

        java.net.HttpURLConnection ytConn = (java.net.HttpURLConnection)new java.net.URL(complete_ytUrl).openConnection();
        ytConn.setConnectTimeout(10000);
        ytConn.setReadTimeout(10000);

        // A non-200 reply adds no videos and writes no cache, but the key index below still moves
        // on.
        if (ytConn.getResponseCode() == 200) {
            java.io.BufferedReader r = new java.io.BufferedReader(new java.io.InputStreamReader(ytConn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String l;
            while ((l = r.readLine()) != null) sb.append(l);
            r.close();
            ytConn.disconnect();

            // The body is parsed twice, once for the items array and once for nextPageToken.
            org.json.JSONArray videos = new org.json.JSONObject(sb.toString()).optJSONArray("items");
            String nextPageToken = new org.json.JSONObject(sb.toString()).optString("nextPageToken", "");
            org.json.JSONArray cacheArray = new org.json.JSONArray();

if (videos != null) {
    for (int i = 0; i < videos.length(); i++) {
        org.json.JSONObject v = videos.getJSONObject(i);
        org.json.JSONObject snippet = v.optJSONObject("snippet");
        // Videos with no snippet or id are skipped, so they reach neither the feed nor the cache.
        if (snippet == null) continue;
        String videoId = v.optString("id", "");
        if (videoId.isEmpty()) continue;
        String t = snippet.optString("title", "");
        String c = snippet.optString("channelTitle", "");
        org.json.JSONObject thumbs = snippet.optJSONObject("thumbnails");
        String thumb = "";
        if (thumbs != null) {
            // Prefers the high thumbnail, then medium. With neither, the thumbnail stays empty and
            // the card shows only its background.
            org.json.JSONObject hi = thumbs.optJSONObject("high");
            if (hi == null) hi = thumbs.optJSONObject("medium");
            if (hi != null) thumb = hi.optString("url", "");
        }
        items.add(new String[]{t, c, thumb, videoId, "yt"});
        org.json.JSONObject cObj = new org.json.JSONObject();
        cObj.put("title", t);
        cObj.put("channel", c);
        cObj.put("thumb", thumb);
        cObj.put("videoId", videoId);
        cacheArray.put(cObj);
    }
}
            // The second page is requested only when the first gave at least one usable video and
            // a token. With maxResults=20 the feed gets at most 40 videos, and page two uses the
            // same key and region as page one.
            if (cacheArray.length() > 0) {
                if(!nextPageToken.isEmpty()){
                    try{
                String nextPageUrl = "https://www.googleapis.com/youtube/v3/videos"
                        + "?part=snippet"
                        + "&chart=mostPopular"
                        + "&maxResults=20"
                        + "&pageToken=" + nextPageToken
                        + regionParam
                        + "&key=" + apiKeys[startIndex];

                java.net.HttpURLConnection ytConn2 = (java.net.HttpURLConnection)new java.net.URL(nextPageUrl).openConnection();
                ytConn2.setConnectTimeout(10000);
                ytConn2.setReadTimeout(10000);

                if (ytConn2.getResponseCode() == 200) {
                    java.io.BufferedReader r2 = new java.io.BufferedReader(new java.io.InputStreamReader(ytConn2.getInputStream()));
                    StringBuilder sb2 = new StringBuilder();
                    String l2;
                    while ((l2 = r2.readLine()) != null) sb2.append(l2);
                    r2.close();
                    ytConn2.disconnect();

                    org.json.JSONArray videos2 = new org.json.JSONObject(sb2.toString()).optJSONArray("items");
                    if (videos2 != null) {
                        for (int i = 0; i < videos2.length(); i++) {
                            org.json.JSONObject v = videos2.getJSONObject(i);
                            org.json.JSONObject snippet = v.optJSONObject("snippet");
                            if (snippet == null) continue;
                            String videoId = v.optString("id", "");
                            if (videoId.isEmpty()) continue;
                            String t = snippet.optString("title", "");
                            String c = snippet.optString("channelTitle", "");
                            org.json.JSONObject thumbs = snippet.optJSONObject("thumbnails");
                            String thumb = "";
                            if (thumbs != null) {
                                org.json.JSONObject hi = thumbs.optJSONObject("high");
                                if (hi == null) hi = thumbs.optJSONObject("medium");
                                if (hi != null) thumb = hi.optString("url", "");
                            }
                            items.add(new String[]{t, c, thumb, videoId, "yt"});
                            org.json.JSONObject cObj = new org.json.JSONObject();
                            cObj.put("title", t); cObj.put("channel", c);
                            cObj.put("thumb", thumb); cObj.put("videoId", videoId);
                            cacheArray.put(cObj);
                        }
                    }
                } else {
                    ytConn2.disconnect();
                }
                    } catch (Exception e) {
                // errors on page 2 are ignored
            }
                }
                // The cache is written only when something was parsed, so an empty response leaves
                // any older cache and its timestamp untouched. Because that timestamp is then over
                // a day old, the next load tries the network again.
                ytPrefs.edit().putString("yt_foryou_cache", cacheArray.toString()).putLong("yt_foryou_ts", System.currentTimeMillis()).apply();
            }
        } else {
            ytConn.disconnect();
        }
        // The index advances after every fetch that gets this far, 200 or not; with four keys it
        // runs 0, 1, 2, 3, 0. An exception before this point, such as a timeout, leaves it
        // unchanged.
        apiPrefs.edit().putInt("key_index", (startIndex + 1) % apiKeys.length).apply();
    } catch (Exception e) {
        android.util.Log.e("Foryou", "YouTube error: " + e.getMessage());
    }
}

            // Shuffling mixes TMDB and YouTube items so the two sources interleave on screen.
            java.util.Collections.shuffle(items);
            // Views may only be touched on the main thread, so the finished list is posted to the
            // main looper.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                // A load that Refresh has overtaken drops its items.
                if (load != loadCount) return;
                loadingView.setVisibility(View.GONE);
                // An empty list, from failed requests or empty responses, shows a single message
                // row instead of cards.
                if (items.isEmpty()) {
                    TextView empty = new TextView(this);
                    empty.setText("Could not load content — tap Refresh");
                    empty.setTextColor(0xFF666666);
                    empty.setTextSize(14);
                    empty.setGravity(android.view.Gravity.CENTER);
                    empty.setPadding(dpToPx(24), dpToPx(80), dpToPx(24), dpToPx(24));
                    cardContainer.addView(empty);
                    return;
                }
                // Cards are added in shuffled order; item[4] is the backdrop or the "yt" marker.
                for (String[] item : items) {
                    addCard(item[0], item[1], item[2], item[3], item[4]);
                }
            });
        }).start();
    }

    /**
     * Builds one card row and appends it to cardContainer. The row holds a fixed 140 by 80 dp
     * thumbnail, an optional badge, and a two-line title above the meta line; the method then
     * attaches the tap handler and fades the row in. The last argument is either a backdrop path
     * or "yt", and both the badge and the tap target depend on it.
     */
    private void addCard(String title, String meta, String thumbUrl, String movieId, String backdropUrl) {
        // Outer full-width frame
FrameLayout outerFrame = new FrameLayout(this);
LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.MATCH_PARENT,
    LinearLayout.LayoutParams.WRAP_CONTENT);
// The 2 dp bottom margin leaves a thin gap between cards.
frameParams.bottomMargin = dpToPx(2);
outerFrame.setLayoutParams(frameParams);

// Main horizontal row (thumb + text)
LinearLayout row = new LinearLayout(this);
row.setOrientation(LinearLayout.HORIZONTAL);
row.setBackgroundColor(0xFF0F0F0F);
row.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
row.setLayoutParams(new FrameLayout.LayoutParams(
    FrameLayout.LayoutParams.MATCH_PARENT,
    FrameLayout.LayoutParams.WRAP_CONTENT));

// Thumbnail frame (fixed size)
FrameLayout thumbFrame = new FrameLayout(this);
LinearLayout.LayoutParams thumbFrameParams = new LinearLayout.LayoutParams(
    dpToPx(140), dpToPx(80));
thumbFrame.setLayoutParams(thumbFrameParams);

ImageView thumb = new ImageView(this);
thumb.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(140), dpToPx(80)));
thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
thumb.setBackgroundColor(0xFF1A1A1A);
// The hide_images setting in "app_settings" is read for each card, so a change applies to cards
// built on the next load. When it is set, or when there is no URL, the thumbnail keeps its
// background colour.
android.content.SharedPreferences fyPrefs = getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE);
boolean fyHideImg = fyPrefs.getBoolean("hide_images", false);
if (!thumbUrl.isEmpty() && !fyHideImg) {
    // ThumbnailLoader receives the ImageView and the URL and fills the image in.
    new ThumbnailLoader(thumb).execute(thumbUrl);
}
thumbFrame.addView(thumb);

// Movie badge — only for non-YT
TextView movieBadge = new TextView(this);
movieBadge.setText("Movie");
movieBadge.setTextColor(0xFFFFFFFF);
movieBadge.setTextSize(9);
movieBadge.setTypeface(null, android.graphics.Typeface.BOLD);
movieBadge.setBackgroundColor(0xCCD81B60);
movieBadge.setPadding(dpToPx(5), dpToPx(2), dpToPx(5), dpToPx(2));
movieBadge.setLayoutParams(new FrameLayout.LayoutParams(
    FrameLayout.LayoutParams.WRAP_CONTENT,
    FrameLayout.LayoutParams.WRAP_CONTENT,
    android.view.Gravity.BOTTOM | android.view.Gravity.END));
if (!"yt".equals(backdropUrl)) thumbFrame.addView(movieBadge);
row.addView(thumbFrame);

// Text column
LinearLayout textCol = new LinearLayout(this);
textCol.setOrientation(LinearLayout.VERTICAL);
textCol.setGravity(android.view.Gravity.CENTER_VERTICAL);
// Width 0 with weight 1 gives the text column all the width left after the thumbnail, so long
// titles wrap and ellipsize instead of widening the row.
LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
    0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
textParams.leftMargin = dpToPx(10);
textCol.setLayoutParams(textParams);

TextView titleView = new TextView(this);
titleView.setText(title);
titleView.setTextColor(0xFFFFFFFF);
titleView.setTextSize(13);
titleView.setTypeface(null, android.graphics.Typeface.BOLD);
titleView.setMaxLines(2);
titleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
textCol.addView(titleView);

TextView metaView = new TextView(this);
metaView.setText(meta);
metaView.setTextColor(0xFF757575);
metaView.setTextSize(11);
LinearLayout.LayoutParams metaParams = new LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.WRAP_CONTENT,
    LinearLayout.LayoutParams.WRAP_CONTENT);
metaParams.topMargin = dpToPx(4);
metaView.setLayoutParams(metaParams);
textCol.addView(metaView);

row.addView(textCol);
outerFrame.addView(row);
cardContainer.addView(outerFrame);

// Click: YouTube items carry "yt" in the last slot instead of a backdrop
row.setOnClickListener(v -> {
    // YouTube items open HomeActivity with a watch URL built from the video id. TV items open
    // SeriesActivity, and all other items MovieActivity.
    if ("yt".equals(backdropUrl)) {
        Intent intent = new Intent(ForyouActivity.this, HomeActivity.class);
        intent.putExtra("video_url", "https://www.youtube.com/watch?v=" + movieId);
        intent.putExtra("video_title", title);
        intent.putExtra("video_meta", meta);
        startActivity(intent);
    } else {
        Intent intent = new Intent(ForyouActivity.this, tvCards ? SeriesActivity.class : MovieActivity.class);
        // movie_id is the TMDB id as a string, or "0" if the result had none.
        intent.putExtra("movie_id", movieId);
        intent.putExtra("movie_title", title);
        intent.putExtra("movie_meta", meta);
        intent.putExtra("movie_backdrop", backdropUrl);
        startActivity(intent);
    }
});

        // Starting at alpha 0 and animating to 1 over 300 ms fades each card in as it is added.
        row.setAlpha(0f);
        row.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * Maps the lowercased content type to two TMDB URLs: element 0 is a discover, popular or
     * upcoming list and element 1 a trending list. Genre cases filter discover/movie by
     * with_genres. Nollywood, bollywood and k-drama filter by origin country and leave out the
     * region, and k-drama alone uses the TV endpoints. Trending URLs carry neither language nor
     * region. Unknown types, and "all content", get movie/popular.
     */
    private String[] buildApiUrls(String contentType, String country) {
    String base = "https://api.themoviedb.org/3/";
    String key = "YOUR_TMDB_API_KEY";
    String lang = "&language=en-US";
    // The region is appended only in cases that add it; an empty country adds nothing.
    String region = country.isEmpty() ? "" : "&region=" + country;

    // Matching is on the lowercased value, so "Action" and "ACTION" both reach the action case;
    // any other spelling falls to the default.
    switch (contentType.toLowerCase()) {
        case "action":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_genres=28&sort_by=popularity.desc" + region,
                base + "trending/movie/week?api_key=" + key
            };
        case "comedy":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_genres=35&sort_by=popularity.desc" + region,
                base + "trending/movie/week?api_key=" + key
            };
        case "horror":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_genres=27&sort_by=popularity.desc" + region,
                base + "trending/movie/week?api_key=" + key
            };
        case "romance":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_genres=10749&sort_by=popularity.desc" + region,
                base + "trending/movie/week?api_key=" + key
            };
        case "sci-fi & fantasy":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_genres=878&sort_by=popularity.desc" + region,
                base + "trending/movie/week?api_key=" + key
            };
        case "animations":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_genres=16&sort_by=popularity.desc" + region,
                base + "trending/movie/week?api_key=" + key
            };
        case "documentaries":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_genres=99&sort_by=popularity.desc" + region,
                base + "trending/movie/week?api_key=" + key
            };
        case "nollywood":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_origin_country=NG&sort_by=popularity.desc",
                base + "trending/movie/week?api_key=" + key
            };
        case "bollywood":
            return new String[]{
                base + "discover/movie?api_key=" + key + lang + "&page=1&with_origin_country=IN&sort_by=popularity.desc",
                base + "trending/movie/week?api_key=" + key
            };
        case "k-drama":
            return new String[]{
                base + "discover/tv?api_key=" + key + lang + "&page=1&with_origin_country=KR&sort_by=popularity.desc",
                base + "trending/tv/week?api_key=" + key
            };
        // Neither URL in this case has a language, page or region parameter.
        case "trending now":
            return new String[]{
                base + "trending/movie/week?api_key=" + key,
                base + "trending/movie/day?api_key=" + key
            };
        case "upcoming trailers":
            return new String[]{
                base + "movie/upcoming?api_key=" + key + lang + "&page=1" + region,
                base + "trending/movie/week?api_key=" + key
            };
        default: // "all content" and anything else
            return new String[]{
                base + "movie/popular?api_key=" + key + lang + "&page=1" + region,
                base + "trending/movie/week?api_key=" + key
            };
    }
}

    /**
     * Converts dp to pixels with the screen density and rounds; at density 2.75, 10 dp gives 27.5,
     * which rounds to 28.
     */
    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
