package app.tube.apk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class SearchseriesActivity extends AppCompatActivity {

    // Sponsored ad links, five of them opened at random before a download
    private final String[] adUrls = {
            "https://omg10.com/4/AD_ZONE_ID_1",
            "https://omg10.com/4/AD_ZONE_ID_2",
            "https://omg10.com/4/AD_ZONE_ID_3",
            "https://omg10.com/4/AD_ZONE_ID_4",
            "https://omg10.com/4/AD_ZONE_ID_5",
            "https://omg10.com/4/AD_ZONE_ID_6",
            "https://omg10.com/4/AD_ZONE_ID_7",
            "https://omg10.com/4/AD_ZONE_ID_8",
            "https://omg10.com/4/AD_ZONE_ID_9"
    };

    private WebView     webView;
    private EditText    searchInput;
    private TextView    searchButton, backButton, statusText;
    private ProgressBar progressBar;
    private LinearLayout statusPanel, resultsContainer, messagePanel;
    private ScrollView   resultsScroll;
    private TextView     messageText;

    int    searchStep  = 0;
    private String searchQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        android.view.Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor   (0xFF0F0F0F);
        window.setNavigationBarColor(0xFF0F0F0F);

        setContentView(R.layout.activity_searchseries);

        bindViews();
        configureWebView();
        setListeners();

        String passed = getIntent().getStringExtra("series_title");
        if (passed != null && !passed.isEmpty()) {
            searchInput.setText(passed);
            searchInput.post(this::startSearch);
        }
    }

    private void bindViews() {
        webView          = findViewById(R.id.webView);
        searchInput      = findViewById(R.id.searchInput);
        searchButton     = findViewById(R.id.searchButton);
        backButton       = findViewById(R.id.backButton);
        statusText       = findViewById(R.id.statusText);
        progressBar      = findViewById(R.id.progressBar);
        statusPanel      = findViewById(R.id.statusPanel);
        resultsContainer = findViewById(R.id.resultsContainer);
        resultsScroll    = findViewById(R.id.resultsScroll);
        messagePanel     = findViewById(R.id.messagePanel);
        messageText      = findViewById(R.id.messageText);
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setUserAgentString(
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) " +
                        "Chrome/120.0.0.0 Safari/537.36");
        webView.setWebViewClient(new SearchWebViewClient(this));
    }

    private void setListeners() {
        backButton.setOnClickListener(v -> finish());
        searchButton.setOnClickListener(v -> {
            hideKeyboard();
            startSearch();
        });
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard();
                startSearch();
                return true;
            }
            return false;
        });
    }

    private void startSearch() {
        searchQuery = searchInput.getText().toString().trim().toLowerCase();
        if (searchQuery.isEmpty()) return;

        // Check cache
        String cached = getCachedEpisodes(searchQuery);
        if (cached != null) {
            setStatus("", false);
            showEpisodes(cached);
            return;
        }

        searchStep = 0;
        setStatus("Searching for " + searchQuery + "…", true);
        showMessage("Searching…");
        resultsScroll.setVisibility(View.GONE);
        webView.loadUrl("https://fztvseries.live");
    }

    // Runs the current scripted step once the page has had time to settle
    void scheduleStep(WebView view) {
        view.postDelayed(() -> runStep(view), 1500);
    }

    private void runStep(WebView view) {
        String q = JSONObject.quote(searchQuery);

        if (searchStep == 0) {
            setStatus("Submitting search…", true);
            String js =
                    "(function(){" +
                            "  var radio=document.querySelector('input[value=\"episodes\"]');" +
                            "  var input=document.querySelector('input[type=\"text\"],.searchinput');" +
                            "  if(radio)radio.click();" +
                            "  if(input){input.value=" + q + ";" +
                            "    if(input.form){input.form.submit();return true;}}" +
                            "  return false;" +
                            "})();";
            view.evaluateJavascript(js, r -> {
                if ("true".equals(r)) searchStep = 1;
            });

        } else if (searchStep == 1) {
            setStatus("Finding episodes…", true);
            String js =
                    "(function(){" +
                            "  var results=[];" +
                            "  var items=document.querySelectorAll('div,table,p');" +
                            "  for(var i=0;i<items.length;i++){" +
                            "    var text=items[i].innerText||'';" +
                            "    if(text.toLowerCase().includes(" + q + ")&&" +
                            "       (text.includes('S0')||text.toLowerCase().includes('episode'))){" +
                            "      var link=items[i].querySelector('a[href*=\"high\"]')||items[i].querySelector('a');" +
                            "      if(link&&link.innerText.toLowerCase().includes('high')){" +
                            "        results.push({text:text.split('(')[0].trim().substring(0,80),url:link.href});" +
                            "      }" +
                            "    }" +
                            "  }" +
                            "  return JSON.stringify(results);" +
                            "})();";
            view.evaluateJavascript(js, result -> {
                if (result != null && !result.equals("null") && !result.equals("\"[]\"")) {
                    cacheEpisodes(searchQuery, result);
                    setStatus("", false);
                    showEpisodes(result);
                } else {
                    setStatus("No episodes found for: " + searchQuery, false);
                    showMessage("No episodes found.\nCheck the spelling or try a different title.");
                }
            });

        } else if (searchStep == 2) {
            setStatus("Opening download page…", true);
            String js =
                    "(function(){" +
                            "  var links=document.querySelectorAll('a');" +
                            "  for(var a of links){" +
                            "    if(a.innerText.toLowerCase().includes('download this episode on your device')){" +
                            "      a.click();return true;" +
                            "    }" +
                            "  }" +
                            "  return false;" +
                            "})();";
            view.evaluateJavascript(js, result -> {
                if ("true".equals(result)) searchStep = 3;
            });

        } else if (searchStep == 3) {
            setStatus("Geting download…", true);
            String pageUrl = view.getUrl();

            String js =
                    "(function(){" +
                            "  var inputs=document.querySelectorAll('input[name=\"filelink\"],input[name=\"download1\"]');" +
                            "  for(var inp of inputs){" +
                            "    if(inp&&inp.value&&inp.value.toLowerCase().indexOf('.mp4')!==-1)return inp.value;" +
                            "  }" +
                            "  var anchors=document.querySelectorAll('a[href]');" +
                            "  for(var a of anchors){" +
                            "    if(a.href&&a.href.toLowerCase().indexOf('.mp4')!==-1)return a.href;" +
                            "  }" +
                            "  return null;" +
                            "})();";
            view.evaluateJavascript(js, result -> {
                if (result != null && !result.equals("null")) {
                    String videoUrl = result.replaceAll("^\"|\"$", "");
                    if (isVideoUrl(videoUrl)) {
                        setStatus("", false);
                        showAdDialog(videoUrl, pageUrl);
                        searchStep = 0;
                    }
                }
            });
        }
    }

    private void showEpisodes(String json) {
        runOnUiThread(() -> {
            try {
                String clean = json.startsWith("\"")
                        ? (String) new org.json.JSONTokener(json).nextValue() : json;
                org.json.JSONArray arr = new org.json.JSONArray(clean);
                if (arr.length() == 0) {
                    showMessage("No episodes found for: " + searchQuery + ". Check spelling or try a different title.");
                    return;
                }

                String[] texts = new String[arr.length()];
                String[] urls  = new String[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    texts[i] = arr.getJSONObject(i).getString("text");
                    urls[i]  = arr.getJSONObject(i).getString("url");
                }

                resultsContainer.removeAllViews();
                float density = getResources().getDisplayMetrics().density;

                // ── Header: count + Refresh button ───────────────────────────
                android.widget.LinearLayout header = new android.widget.LinearLayout(this);
                header.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                header.setGravity(android.view.Gravity.CENTER_VERTICAL);
                header.setPadding(dpToPx(16), dpToPx(12), dpToPx(16), dpToPx(10));

                TextView countLabel = new TextView(this);
                countLabel.setText(arr.length() + " episodes found");
                countLabel.setTextColor(0xFFAAAAAA);
                countLabel.setTextSize(13f);
                countLabel.setTypeface(null, android.graphics.Typeface.BOLD);
                countLabel.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                // Refresh button — re-runs the search bypassing cache
                TextView refreshBtn = new TextView(this);
                refreshBtn.setText("↺  Refresh");
                refreshBtn.setTextColor(0xFFD81B60);
                refreshBtn.setTextSize(12f);
                refreshBtn.setPadding(dpToPx(12), dpToPx(6), dpToPx(4), dpToPx(6));
                refreshBtn.setOnClickListener(v -> {
                    // Clear cache for this query and re-run from scratch
                    clearCache(searchQuery);
                    searchStep = 0;
                    setStatus("Refreshing…", true);
                    resultsContainer.removeAllViews();
                    resultsScroll.setVisibility(View.GONE);
                    messagePanel.setVisibility(View.VISIBLE);
                    messageText.setText("Refreshing…");
                    webView.loadUrl("https://fztvseries.live");
                });

                header.addView(countLabel);
                header.addView(refreshBtn);
                resultsContainer.addView(header);

                // Thin divider under header
                View headerDiv = new View(this);
                headerDiv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1));
                headerDiv.setBackgroundColor(0xFF1E1E1E);
                resultsContainer.addView(headerDiv);

                for (int i = 0; i < texts.length; i++) {
                    final int idx = i;

                    // Row
                    android.widget.LinearLayout row = new android.widget.LinearLayout(this);
                    row.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                    row.setGravity(android.view.Gravity.CENTER_VERTICAL);
                    row.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
                    row.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    row.setClickable(true);
                    row.setFocusable(true);

                    // Number badge
                    TextView badge = new TextView(this);
                    badge.setText(String.valueOf(i + 1));
                    badge.setTextColor(0xFFD81B60);
                    badge.setTextSize(12f);
                    badge.setTypeface(null, android.graphics.Typeface.BOLD);
                    badge.setGravity(android.view.Gravity.CENTER);
                    android.graphics.drawable.GradientDrawable badgeBg =
                            new android.graphics.drawable.GradientDrawable();
                    badgeBg.setColor(0xFF2A1018);
                    badgeBg.setCornerRadius(6 * density);
                    badge.setBackground(badgeBg);
                    int badgeSize = dpToPx(30);
                    android.widget.LinearLayout.LayoutParams badgeLp =
                            new android.widget.LinearLayout.LayoutParams(badgeSize, badgeSize);
                    badgeLp.setMarginEnd(dpToPx(14));
                    badge.setLayoutParams(badgeLp);

                    // Episode title
                    TextView title = new TextView(this);
                    title.setText(texts[i]);
                    title.setTextColor(0xFFEEEEEE);
                    title.setTextSize(13f);
                    title.setMaxLines(2);
                    title.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                            0, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                    // Chevron
                    TextView chevron = new TextView(this);
                    chevron.setText("›");
                    chevron.setTextColor(0xFF444444);
                    chevron.setTextSize(22f);
                    chevron.setPadding(dpToPx(10), 0, 0, 0);

                    row.addView(badge);
                    row.addView(title);
                    row.addView(chevron);

                    // Click — load episode page
                    row.setOnClickListener(v -> {
                        searchStep = 2;
                        setStatus("Loading episode…", true);
                        webView.loadUrl(urls[idx]);
                    });

                    resultsContainer.addView(row);

                    // Thin divider — skip after last item
                    if (i < texts.length - 1) {
                        View div = new View(this);
                        android.widget.LinearLayout.LayoutParams divLp =
                                new android.widget.LinearLayout.LayoutParams(
                                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1);
                        divLp.setMarginStart(dpToPx(60));
                        div.setLayoutParams(divLp);
                        div.setBackgroundColor(0xFF1E1E1E);
                        resultsContainer.addView(div);
                    }
                }

                messagePanel.setVisibility(View.GONE);
                resultsScroll.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                showMessage("Error reading episode data. Tap Refresh.");
            }
        });
    }

    private int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    private void showAdDialog(String videoUrl, String refererUrl) {
        runOnUiThread(() -> {
            String title;
            try {
                String lastSeg = android.net.Uri.parse(videoUrl).getLastPathSegment();
                if (lastSeg == null || lastSeg.isEmpty()) lastSeg = "episode";
                title = lastSeg.replaceAll("\\.[a-zA-Z0-9]+$", "")
                        .replace("_", " ").replace("-", " ").trim();
                title = title.replaceAll("\\s*[0-9a-fA-F]{8,}\\s*", " ").trim();
                if (title.isEmpty()) title = "Series Episode";
            } catch (Exception e) {
                title = "Series Episode";
            }
            final String episodeTitle = title;

            final String referer = (refererUrl != null && !refererUrl.isEmpty())
                    ? refererUrl : "https://fztvseries.live";

            android.app.Dialog dialog = new android.app.Dialog(this);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            android.widget.LinearLayout root = new android.widget.LinearLayout(this);
            root.setOrientation(android.widget.LinearLayout.VERTICAL);
            root.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            root.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));

            android.widget.LinearLayout card = new android.widget.LinearLayout(this);
            card.setOrientation(android.widget.LinearLayout.VERTICAL);
            card.setPadding(dpToPx(24), dpToPx(28), dpToPx(24), dpToPx(24));
            android.graphics.drawable.GradientDrawable cardBg = new android.graphics.drawable.GradientDrawable();
            cardBg.setColor(0xFF1A1A1A);
            cardBg.setCornerRadius(dpToPx(16));
            card.setBackground(cardBg);

            TextView emojiIcon = new TextView(this);
            emojiIcon.setText("📥");
            emojiIcon.setTextSize(32f);
            emojiIcon.setGravity(android.view.Gravity.CENTER);
            android.widget.LinearLayout.LayoutParams eLp = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            eLp.setMargins(0, 0, 0, dpToPx(12));
            emojiIcon.setLayoutParams(eLp);
            card.addView(emojiIcon);

            TextView headline = new TextView(this);
            headline.setText("One moment");
            headline.setTextColor(0xFFFFFFFF);
            headline.setTextSize(18f);
            headline.setTypeface(null, android.graphics.Typeface.BOLD);
            headline.setGravity(android.view.Gravity.CENTER);
            android.widget.LinearLayout.LayoutParams hLp = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            hLp.setMargins(0, 0, 0, dpToPx(12));
            headline.setLayoutParams(hLp);
            card.addView(headline);

            TextView message = new TextView(this);
            message.setText("Your download is free. We just open a sponsored ad in Chrome to support this app. Tap back to close the ad and return — your download will continue in the background.");
            message.setTextColor(0xFFAAAAAA);
            message.setTextSize(13f);
            message.setLineSpacing(0, 1.4f);
            message.setGravity(android.view.Gravity.CENTER);
            android.widget.LinearLayout.LayoutParams mLp = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            mLp.setMargins(0, 0, 0, dpToPx(24));
            message.setLayoutParams(mLp);
            card.addView(message);

            TextView agreeBtn = new TextView(this);
            agreeBtn.setText("Agree & Continue");
            agreeBtn.setTextColor(0xFFFFFFFF);
            agreeBtn.setTextSize(15f);
            agreeBtn.setTypeface(null, android.graphics.Typeface.BOLD);
            agreeBtn.setGravity(android.view.Gravity.CENTER);
            agreeBtn.setPadding(0, dpToPx(16), 0, dpToPx(16));
            android.graphics.drawable.GradientDrawable agreeBg = new android.graphics.drawable.GradientDrawable();
            agreeBg.setColor(0xFFD81B60);
            agreeBg.setCornerRadius(dpToPx(12));
            agreeBtn.setBackground(agreeBg);
            android.widget.LinearLayout.LayoutParams aLp = new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
            aLp.setMargins(0, 0, 0, dpToPx(10));
            agreeBtn.setLayoutParams(aLp);
            card.addView(agreeBtn);

            TextView cancelBtn = new TextView(this);
            cancelBtn.setText("No, cancel download");
            cancelBtn.setTextColor(0xFF666666);
            cancelBtn.setTextSize(13f);
            cancelBtn.setGravity(android.view.Gravity.CENTER);
            cancelBtn.setPadding(0, dpToPx(10), 0, dpToPx(4));
            card.addView(cancelBtn);

            root.addView(card);
            dialog.setContentView(root);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(android.view.Gravity.CENTER);
                dialog.getWindow().setBackgroundDrawable(
                        new android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT));
            }

            cancelBtn.setOnClickListener(v -> dialog.dismiss());
            agreeBtn.setOnClickListener(v -> {
                dialog.dismiss();
                java.util.List<Integer> indices = new java.util.ArrayList<>();
                for (int i = 0; i < adUrls.length; i++) indices.add(i);
                java.util.Collections.shuffle(indices);
                openInChrome(adUrls[indices.get(0)], 0);
                openInChrome(adUrls[indices.get(1)], 700);
                openInChrome(adUrls[indices.get(2)], 1800);
                openInChrome(adUrls[indices.get(3)], 3200);
                openInChrome(adUrls[indices.get(4)], 4900);
                startDownload(videoUrl, referer, episodeTitle);
            });

            dialog.show();
        });
    }

    private void startDownload(String videoUrl, String referer, String title) {
        String cookies = android.webkit.CookieManager.getInstance().getCookie(videoUrl);
        if (cookies == null || cookies.isEmpty())
            cookies = android.webkit.CookieManager.getInstance().getCookie("https://fztvseries.live");
        if (cookies == null) cookies = "";

        Intent i = new Intent(this, DownloadActivity.class);
        i.putExtra("video_url",     videoUrl);
        i.putExtra("video_title",   title);
        i.putExtra("video_quality", "High MP4");
        i.putExtra("video_cookies", cookies);
        i.putExtra("video_referer", referer);
        startActivity(i);

        android.widget.Toast.makeText(this, "Downloading: " + title, android.widget.Toast.LENGTH_SHORT).show();
        setStatus("", false);
    }

    private void openInChrome(String url, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.chrome");
                startActivity(intent);
            } catch (Exception e) {
                try { startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))); }
                catch (Exception ignored) {}
            }
        }, delayMs);
    }

    private void setStatus(String message, boolean loading) {
        runOnUiThread(() -> {
            if (message.isEmpty()) {
                statusPanel.setVisibility(View.GONE);
            } else {
                statusPanel.setVisibility(View.VISIBLE);
                statusText.setText(message);
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showMessage(String message) {
        runOnUiThread(() -> {
            resultsScroll.setVisibility(View.GONE);
            messagePanel.setVisibility(View.VISIBLE);
            messageText.setText(message);
        });
    }

    private void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    final boolean isVideoUrl(String url) {
        if (url == null) return false;
        String lower = url.toLowerCase();
        return lower.contains(".mp4") || lower.contains(".mkv") || lower.contains(".avi");
    }

    final boolean isSiteHost(String url) {
        if (url == null) return false;
        try {
            String host = android.net.Uri.parse(url).getHost();
            if (host == null) return false;
            return host.contains("fztv") || host.contains("fzmovie") || host.startsWith("fz");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) { webView.loadUrl("about:blank"); webView.destroy(); }
        super.onDestroy();
    }

    // ══════════════════════════════════════════════════════════════
    // Episode Cache
    // ══════════════════════════════════════════════════════════════
    private String getCachedEpisodes(String query) {
        android.content.SharedPreferences prefs =
                getSharedPreferences("episode_cache", MODE_PRIVATE);
        String cached = prefs.getString(query.trim().toLowerCase(), null);
        if (cached == null || cached.equals("null") || cached.equals("[]") || cached.equals("\"[]\""))
            return null;
        return cached;
    }

    private void clearCache(String query) {
        android.content.SharedPreferences prefs =
                getSharedPreferences("episode_cache", MODE_PRIVATE);
        prefs.edit().remove(query.trim().toLowerCase()).apply();
    }

    private void cacheEpisodes(String query, String episodesJson) {
        android.content.SharedPreferences prefs =
                getSharedPreferences("episode_cache", MODE_PRIVATE);
        prefs.edit().putString(query.trim().toLowerCase(), episodesJson).apply();
    }
}
