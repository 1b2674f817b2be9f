/*
 * Settings and profile screen: wires the rows of activity_meview to other screens, external pages,
 * a support email form, a downloads-folder opener and cache controls. The "app_settings"
 * preferences hold the hide_images flag, which the switch reads at start and writes on each
 * change. Cache size is summed on a background thread and posted back to its label; clearing
 * deletes cached files and empties two other preference files. The profile row is refreshed in
 * onResume from the current Firebase user, so it shows the sign-in state after returning from
 * another screen.
 */
package app.tube.apk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;

public class MeviewActivity extends AppCompatActivity {

    /**
     * "app_settings" preferences; set in onCreate before the switch reads from it.
     */
    private SharedPreferences prefs;
    private Switch hideImagesSwitch;

    private LinearLayout foryouRow, downloadFolderRow, clearCacheRow, reviewRow,
            aboutRow, contactRow, supportRow, aboutRow2, privacyRow,
            websiteRow, animeRow, savedRow, profileRow;
    private LinearLayout updateRow, exploreRow, discoverRow, downloadRow;

    private TextView profileName, profileStatus, downloadPathText, cacheSizeText, versionText;

    /**
     * Converts dp to pixels with rounding, used for corner radii and padding.
     */
    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * Sums file lengths depth-first; listFiles returns null for a non-directory or on an I/O
     * error, and the catch then returns the total gathered so far, so a null or missing folder
     * counts as 0.
     */
    private long folderSize(File dir) {
        if (dir == null) return 0;
        long size = 0;
        try {
            for (File f : dir.listFiles()) {
                size += f.isDirectory() ? folderSize(f) : f.length();
            }
        } catch (Exception ignored) {}
        return size;
    }

    private void refreshProfile() {
        // Falls back to the email when the display name is null or empty; signed-out users get the
        // sign-in prompt in grey.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            String name = user.getDisplayName();
            if (name == null || name.isEmpty()) name = user.getEmail();
            profileName.setText(name);
            profileStatus.setText("Signed in  •  Tap to manage");
            profileStatus.setTextColor(Color.parseColor("#D81B60"));
        } else {
            profileName.setText("My Profile");
            profileStatus.setText("Tap to sign in");
            profileStatus.setTextColor(0xFF757575);
        }
    }

    /**
     * Each row gets its own drawable instance with a 15dp corner radius.
     */
    private void applyCardBackground(LinearLayout layout) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF1A1A1A);
        bg.setCornerRadius(dp(15));
        layout.setBackground(bg);
    }

    /**
     * Tries the browser package named in the intent first, then any app that handles the URL.
     */
    private void openUrl(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setPackage("com.android.chrome");
            startActivity(i);
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private void refreshCacheSize() {
        // The folder walk runs off the main thread; only the final label change is posted back to
        // the UI thread.
        new Thread(() -> {
            long cacheBytes = folderSize(getCacheDir());
            File extCache = getExternalCacheDir();
            if (extCache != null) cacheBytes += folderSize(extCache);

            String text;
            // Below 1 MiB shows whole KB, truncated: 524,800 bytes gives "512 KB"; from 1 MiB up
            // shows one decimal of MB: 3,670,016 bytes gives "3.5 MB".
            if (cacheBytes < 1024L * 1024L) {
                text = (cacheBytes / 1024L) + " KB";
            } else {
                text = String.format("%.1f MB", cacheBytes / (1024f * 1024f));
            }
            runOnUiThread(() -> cacheSizeText.setText(text + " used"));
        }).start();
    }

    /**
     * Deletes files depth-first but calls delete on no directory, so dir and its subfolders stay
     * in place, emptied; a null dir is skipped.
     */
    private void deleteRecursively(File dir) {
        if (dir == null) return;
        try {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) deleteRecursively(f);
                else f.delete();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds a two-field form in a dialog; Send passes the text to an email app chosen by the
     * user.
     */
    private void showSupportDialog() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(dp(20), dp(16), dp(20), dp(8));
        form.setBackgroundColor(0xFF1A1A1A);

        EditText subject = new EditText(this);
        subject.setHint("Subject");
        subject.setHintTextColor(0xFF757575);
        subject.setTextColor(0xFFFFFFFF);
        subject.setBackgroundColor(0xFF2A2A2A);
        subject.setPadding(dp(12), dp(10), dp(12), dp(10));
        LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        slp.setMargins(0, 0, 0, dp(12));
        subject.setLayoutParams(slp);
        form.addView(subject);

        EditText body = new EditText(this);
        body.setHint("Your message...");
        body.setHintTextColor(0xFF757575);
        body.setTextColor(0xFFFFFFFF);
        body.setBackgroundColor(0xFF2A2A2A);
        body.setPadding(dp(12), dp(10), dp(12), dp(10));
        body.setMinLines(4);
        body.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        body.setLayoutParams(blp);
        form.addView(body);

        new AlertDialog.Builder(this)
                .setTitle("Reach Support")
                .setView(form)
                .setPositiveButton("Send", (d, w) -> {
                    String sub = subject.getText().toString().trim();
                    String msg = body.getText().toString().trim();
                    // Both fields are trimmed, so a message of only spaces is refused with a
                    // toast; an empty subject falls back to a default subject line.
                    if (!msg.isEmpty()) {
                        // SENDTO with a mailto URI limits the chooser to apps that handle email
                        // addresses.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:support@mail.example"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, sub.isEmpty() ? "TubeTrailerMax Support" : sub);
                        intent.putExtra(Intent.EXTRA_TEXT, msg);
                        try {
                            startActivity(Intent.createChooser(intent, "Send via"));
                        } catch (Exception e) {
                            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Please enter a message", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meview);
        FirebaseAnalytics.getInstance(this).logEvent("screen_meview", null);

        Window window = getWindow();
        window.setStatusBarColor(0xFF08080A);
        window.setNavigationBarColor(0xFF0F0F0F);

        prefs           = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        hideImagesSwitch = findViewById(R.id.hideImagesSwitch);
        savedRow        = findViewById(R.id.savedRow);
        profileRow      = findViewById(R.id.profileRow);
        updateRow       = findViewById(R.id.updateRow);
        profileName     = findViewById(R.id.profileName);
        profileStatus   = findViewById(R.id.profileStatus);
        exploreRow      = findViewById(R.id.meExploreRow);
        discoverRow     = findViewById(R.id.meDiscoverRow);
        downloadRow     = findViewById(R.id.meDownloadRow);
        websiteRow      = findViewById(R.id.websiteRow);
        animeRow        = findViewById(R.id.animeRow);

        applyCardBackground(savedRow);
        applyCardBackground(profileRow);
        applyCardBackground(updateRow);

        // The stored state is applied before the listener is attached, so setting it does not
        // trigger a write.
        hideImagesSwitch.setChecked(prefs.getBoolean("hide_images", false));
        hideImagesSwitch.setOnCheckedChangeListener((btn, checked) ->
                prefs.edit().putBoolean("hide_images", checked).apply()
        );

        savedRow.setOnClickListener(v -> startActivity(new Intent(this, SavedActivity.class)));
        updateRow.setOnClickListener(v -> startActivity(new Intent(this, UpdateActivity.class)));
        // The signed-in check runs at tap time, so signing in or out elsewhere changes where the
        // row leads.
        profileRow.setOnClickListener(v ->
                startActivity(FirebaseAuth.getInstance().getCurrentUser() != null
                        ? new Intent(this, ProfileActivity.class)
                        : new Intent(this, GuestActivity.class))
        );

        foryouRow       = findViewById(R.id.foryouRow);
        downloadFolderRow = findViewById(R.id.downloadFolderRow);
        clearCacheRow   = findViewById(R.id.clearCacheRow);
        reviewRow       = findViewById(R.id.reviewRow);
        aboutRow        = findViewById(R.id.aboutRow);
        contactRow      = findViewById(R.id.contactRow);
        supportRow      = findViewById(R.id.supportRow);
        aboutRow2       = findViewById(R.id.aboutRow2);
        privacyRow      = findViewById(R.id.privacyRow);
        downloadPathText = findViewById(R.id.downloadPathText);
        cacheSizeText   = findViewById(R.id.cacheSizeText);
        versionText     = findViewById(R.id.versionText);

        applyCardBackground(foryouRow);
        applyCardBackground(downloadFolderRow);
        applyCardBackground(clearCacheRow);
        applyCardBackground(reviewRow);
        applyCardBackground(aboutRow);
        applyCardBackground(contactRow);
        applyCardBackground(supportRow);
        applyCardBackground(aboutRow2);
        applyCardBackground(privacyRow);
        applyCardBackground(websiteRow);
        applyCardBackground(animeRow);

        try {
            // Reads the installed versionName; if the lookup throws, a fixed label is shown
            // instead.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("TubeTrailerMax v" + version);
        } catch (Exception e) {
            versionText.setText("TubeTrailerMax v1.0");
        }

        foryouRow.setOnClickListener(v -> startActivity(new Intent(this, ForyouActivity.class)));

        File downloadsDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        downloadPathText.setText(downloadsDir.getAbsolutePath());
        // Three tries in order: a folder view intent, then the system folder picker, then a long
        // toast showing the path.
        downloadFolderRow.setOnClickListener(v -> {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(downloadsDir.toURI().toString()), "resource/folder");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e1) {
                try {
                    startActivity(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE));
                } catch (Exception e2) {
                    Toast.makeText(this, downloadsDir.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Size is computed once here; after clearing, the label reads "Cache cleared" and is not
        // recomputed.
        refreshCacheSize();
        clearCacheRow.setOnClickListener(v ->
                new AlertDialog.Builder(this)
                        .setTitle("Clear Cache")
                        .setMessage("This will clear cached images and data. Continue?")
                        .setPositiveButton("Clear", (d, w) -> {
                            try {
                                // getExternalCacheDir can return null, which deleteRecursively
                                // ignores; the two preference files are emptied rather than
                                // removed.
                                deleteRecursively(getCacheDir());
                                deleteRecursively(getExternalCacheDir());
                                getSharedPreferences("explore_cache", Context.MODE_PRIVATE)
                                        .edit().clear().apply();
                                getSharedPreferences("yt_api_prefs", Context.MODE_PRIVATE)
                                        .edit().clear().apply();
                                cacheSizeText.setText("Cache cleared");
                                Toast.makeText(this, "Cache cleared", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show()
        );

        reviewRow.setOnClickListener(v -> startActivity(new Intent(this, ReviewActivity.class)));
        aboutRow.setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        // Opens a fixed external URL through openUrl, same as the other link rows below.
        contactRow.setOnClickListener(v -> openUrl("https://omg10.com/4/AD_ZONE_ID"));
        supportRow.setOnClickListener(v -> showSupportDialog());
        aboutRow2.setOnClickListener(v -> startActivity(new Intent(this, AboutActivity.class)));
        privacyRow.setOnClickListener(v -> openUrl("https://site-one.example/privacy-policy"));
        websiteRow.setOnClickListener(v -> openUrl("https://site-two.example"));
        animeRow.setOnClickListener(v -> openUrl("https://site-three.example"));

        exploreRow.setOnClickListener(v -> {
            Intent i = new Intent(this, ExploreActivity.class);
            // REORDER_TO_FRONT brings an existing instance of the target forward instead of
            // starting a new one; the same applies to the two rows below.
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            overridePendingTransition(0, 0);
        });

        discoverRow.setOnClickListener(v -> {
            Intent i = new Intent(this, DiscoverActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            overridePendingTransition(0, 0);
        });

        downloadRow.setOnClickListener(v -> {
            Intent i = new Intent(this, DownloadActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
            overridePendingTransition(0, 0);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the profile text follows sign-in changes
        // made on other screens.
        refreshProfile();
    }
}
