/*
 * Shows the signed-in user's profile. onCreate checks Firebase Auth for a current user and sends
 * guests to GuestActivity. Otherwise it inflates the profile layout, fills the tier card from a
 * stored download count, and wires logout back to AuthActivity. Each step appends a line to the
 * in-memory logs list through log or logError. showCrashReport replaces the whole screen with that
 * list plus the throwable's details when setup throws or an uncaught exception reaches this
 * thread.
 */
package app.tube.apk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private TextView profileEmail;
    private Button logoutBtn;
    /**
     * Trail of steps shown on the crash screen; each line is prefixed with a check or cross mark
     * and lives only as long as this activity instance.
     */
    private final List<String> logs = new ArrayList<>();

    private void log(String msg) {
        logs.add("✓ " + msg);
        Log.d("PROFILE_DEBUG", msg);
    }

    private void logError(String msg) {
        logs.add("✗ ERROR: " + msg);
        Log.e("PROFILE_ERROR", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Catch failures of the base setup and show them on screen
        try {
            // Logged before super.onCreate so the trail shows whether the base setup was reached
            // at all.
            log("=== PROFILE ACTIVITY STARTING ===");
            super.onCreate(savedInstanceState);
        } catch (Throwable t) {
            showCrashReport(t);
            // Returning here skips all further setup and leaves the crash view as the content.
            return;
        }

        // Setup a global uncaught exception handler for this thread. The handler it replaces
        // still gets the exception: this thread's looper has ended, so without it the app freezes.
        Thread.UncaughtExceptionHandler previous = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            // Posts the crash view to the UI thread before the previous handler receives the
            // exception.
            runOnUiThread(() -> showCrashReport(e));
            previous.uncaughtException(thread, e);
        });

        try {
            log("Initializing Firebase Auth");
            mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();

            // With no signed-in user, finish ends this activity so back navigation does not return
            // to an empty profile.
            if (user == null) {
                log("No user found - redirecting to Guest");
                startActivity(new Intent(this, GuestActivity.class));
                finish();
                return;
            }

            log("Loading XML Layout");
            setContentView(R.layout.profile);

            log("Executing updateCinemaPass()");
            // Runs after setContentView because updateCinemaPass looks up views in the profile
            // layout; before it, every findViewById would return null and the card would stay
            // blank.
            updateCinemaPass();

            log("Binding UI Elements");
            profileEmail = findViewById(R.id.profileEmail);
            logoutBtn = findViewById(R.id.logoutBtn);

            // The null checks let the screen load even if the layout lacks these IDs.
            if (profileEmail != null) {
                profileEmail.setText(user.getEmail());
                log("Email set: " + user.getEmail());
            }

            if (logoutBtn != null) {
                logoutBtn.setOnClickListener(v -> {
                    log("User clicked Logout");
                    mAuth.signOut();
                    Intent i = new Intent(ProfileActivity.this, AuthActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops every activity in the task, so
                    // pressing back after logout cannot reach the profile.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                });
            }
            log("=== PROFILE LOADED SUCCESSFULLY ===");

        } catch (Throwable t) {
            logError("Fatal error in onCreate logic");
            showCrashReport(t);
        }
    }

    /**
     * Picks a tier from the download_count saved in HunterPrefs and applies its title, color,
     * texts and progress bar. Missing views are skipped, and any exception is only logged, so the
     * rest of onCreate still runs.
     */
    private void updateCinemaPass() {
        try {
            SharedPreferences prefs = getSharedPreferences("HunterPrefs", MODE_PRIVATE);
            int count = prefs.getInt("download_count", 0);

            TextView title = findViewById(R.id.passTierTitle);
            TextView benefits = findViewById(R.id.passBenefits);
            TextView nextReward = findViewById(R.id.nextRewardList);
            TextView xpNeeded = findViewById(R.id.xpNeededText);
            ImageView badge = findViewById(R.id.tierBadge);
            ProgressBar progress = findViewById(R.id.tierProgressBar);
            TextView statText = findViewById(R.id.downloadStatText);

            // Zero-padded to at least three digits: 7 shows as 007, while 1234 shows in full.
            if (statText != null) statText.setText(String.format("%03d", count));

            // Default: Bronze (0-5)
            String tierName = "BRONZE PASS";
            String tierColor = "#CD7F32";
            String benefitText = "Unlimited Streaming • High download Priority";
            String rewardText = "+ Low Data Movie Size (High Quality)";
            String needText = "Unlock Silver at 6 downloads";
            int progMax = 6;

            // The checks run in ascending order and each overwrites the earlier values, so the
            // highest threshold met wins. For a count of 10, Silver applies, needText reads 5 more
            // downloads until Gold, and the bar shows 10 out of 15.
            if (count >= 6) {
                tierName = "SILVER MEMBER";
                tierColor = "#C0C0C0";
                benefitText = "Low Data Movie File Size/High Quality • Priority Support";
                rewardText = "+ Less Download Wait time & Ultra-HD (4K) Streaming";
                needText = (15 - count) + " more downloads until Gold";
                progMax = 15;
            }
            if (count >= 15) {
                tierName = "GOLD MEMBER";
                tierColor = "#FFD700";
                benefitText = "Less Download Wait time & Ultra-HD (4K) Streaming • Data-Saver";
                rewardText = "+ VIP Dedicated Streaming Server";
                needText = (30 - count) + " more downloads until Diamond";
                progMax = 30;
            }
            // At Diamond the bar max jumps to 100, so 40 downloads fill the bar to 40 percent.
            if (count >= 30) {
                tierName = "DIAMOND LEGEND";
                tierColor = "#00E5FF";
                benefitText = "VIP Dedicated Server • Beta Access • All Unlocked";
                rewardText = "🏆 YOU ARE AT MAX RANK";
                needText = "You have reached the ultimate level!";
                progMax = 100;
            }

            // Apply UI values
            if (title != null) {
                title.setText(tierName);
                // Color.parseColor throws on a malformed string, and the catch below turns that
                // into a logged failure.
                title.setTextColor(Color.parseColor(tierColor));
            }
            if (benefits != null) benefits.setText(benefitText);
            if (nextReward != null) nextReward.setText(rewardText);
            if (xpNeeded != null) xpNeeded.setText(needText);
            if (badge != null) badge.setColorFilter(Color.parseColor(tierColor));

            if (progress != null) {
                progress.setMax(progMax);
                progress.setProgress(count);
                progress.setProgressTintList(ColorStateList.valueOf(Color.parseColor(tierColor)));
            }

        } catch (Exception e) {
            logError("Full Update Failed: " + e.getMessage());
        }
    }

    /**
     * Builds the error screen in code rather than from XML, so it can show even when loading the
     * layout is what failed. It shows the log trail, the exception type and message, the top stack
     * frames, and a close button.
     */
    private void showCrashReport(Throwable e) {
        try {
            Log.e("PROFILE_CRASH", "Generating Crash Report UI", e);

            ScrollView scroll = new ScrollView(this);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(Color.parseColor("#0d0d0d"));
            layout.setPadding(30, 30, 30, 30);

            TextView header = new TextView(this);
            header.setText("⚠️ TUBE-TRAILER PROFILE ERROR");
            header.setTextColor(Color.parseColor("#E91E63"));
            header.setTextSize(18f);
            header.setPadding(0, 0, 0, 30);
            layout.addView(header);

            TextView logTxt = new TextView(this);
            StringBuilder logBuilder = new StringBuilder("ACTIVITY LOG:\n");
            for(String s : logs) logBuilder.append(s).append("\n");
            logTxt.setText(logBuilder.toString());
            logTxt.setTextColor(Color.GREEN);
            logTxt.setTextSize(11f);
            logTxt.setPadding(0,0,0,30);
            layout.addView(logTxt);

            TextView errBox = new TextView(this);
            errBox.setText("ERROR TYPE:\n" + e.getClass().getSimpleName() + "\n\nMESSAGE:\n" + e.getMessage());
            errBox.setTextColor(Color.WHITE);
            errBox.setTextSize(13f);
            errBox.setPadding(0,0,0,30);
            layout.addView(errBox);

            TextView stack = new TextView(this);
            StringBuilder stackBuilder = new StringBuilder("STACK TRACE:\n");
            // Shows only the first ten frames, or fewer if the trace is shorter.
            for (int i = 0; i < Math.min(10, e.getStackTrace().length); i++) {
                stackBuilder.append(e.getStackTrace()[i].toString()).append("\n");
            }
            stack.setText(stackBuilder.toString());
            stack.setTextColor(Color.LTGRAY);
            stack.setTextSize(10f);
            layout.addView(stack);

            Button closeBtn = new Button(this);
            closeBtn.setText("CLOSE ACTIVITY");
            closeBtn.setOnClickListener(v -> finish());
            layout.addView(closeBtn);

            scroll.addView(layout);
            setContentView(scroll);
        } catch (Exception critical) {
            // Last resort if even the report UI fails
            Toast.makeText(this, "Critical Fail: " + e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
