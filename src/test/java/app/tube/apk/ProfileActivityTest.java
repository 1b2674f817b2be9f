/*
 * Drives the profile screen under Robolectric. Each test stores a download count in shared
 * preferences and signs a user in or out through the in-memory FirebaseAuth. It then builds the
 * activity through its full setup and reads views by id. The tiers are checked on both sides of
 * each threshold. Logout is checked for the sign-out and for the cleared-task jump to the auth
 * screen, and a signed-out start must hand off to the guest screen. The last test swaps the
 * thread's uncaught-exception handler before the activity is built, so the handler the activity
 * installs wraps the test's recorder; signIn and restore bracket every test so neither the user
 * nor that handler carries over.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The handler in place before the test. The activity replaces the thread's handler with its
     * own, so without putting this back a later test would run under a handler left by this test's
     * activity.
     */
    private Thread.UncaughtExceptionHandler original;

    @Before
    public void signIn() {
        original = Thread.currentThread().getUncaughtExceptionHandler();
        // Every test starts signed in; signedOutGoesToGuest signs out again itself.
        FirebaseAuth.getInstance().signIn("ada@mail.example", "Ada");
    }

    @After
    public void restore() {
        Thread.currentThread().setUncaughtExceptionHandler(original);
        // The signed-in user lives in one shared FirebaseAuth instance, so signing out here keeps
        // it from reaching the next test.
        FirebaseAuth.getInstance().signOut();
    }

    private static ProfileActivity withDownloads(int count) {
        // Stores the count under the key the screen reads, then runs the activity through create,
        // start and resume with setup(), so the views already show that count when the test reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("HunterPrefs", Context.MODE_PRIVATE)
                .edit().putInt("download_count", count).commit();
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static String text(ProfileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signedInProfileShowsEmailAndPassAndLogsOut() {
        // Seven downloads falls in the Silver band, 6 to 14. The stat is zero-padded to three
        // digits, the hint is 15 − 7 = 8 downloads to Gold, and the bar runs up to the Gold
        // threshold 15 with progress 7.
        ProfileActivity a = withDownloads(7);
        assertEquals("ada@mail.example", text(a, R.id.profileEmail));
        assertEquals("SILVER MEMBER", text(a, R.id.passTierTitle));
        assertEquals("007", text(a, R.id.downloadStatText));
        assertEquals("8 more downloads until Gold", text(a, R.id.xpNeededText));
        // The title colour follows the tier; #C0C0C0 is the Silver one.
        assertEquals(Color.parseColor("#C0C0C0"), ((TextView) a.findViewById(R.id.passTierTitle)).getCurrentTextColor());
        ProgressBar bar = a.findViewById(R.id.tierProgressBar);
        assertEquals(15, bar.getMax());
        assertEquals(7, bar.getProgress());

        a.findViewById(R.id.logoutBtn).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        // Compared with equals, so any extra flag on the intent also fails. NEW_TASK together with
        // CLEAR_TASK empties the task, so Back can't return to the profile.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachTierStartsAtItsThreshold() {
        // Each row is downloads, title, hint and bar maximum, with 5/6 and 29/30 on either side of
        // a threshold. For example, 6 gives 15 − 6 = 9 to Gold and 29 gives 30 − 29 = 1, still
        // worded "downloads". Diamond has no next tier, so it shows a fixed line and a bar of 100.
        Object[][] tiers = {
            {0, "BRONZE PASS", "Unlock Silver at 6 downloads", 6},
            {5, "BRONZE PASS", "Unlock Silver at 6 downloads", 6},
            {6, "SILVER MEMBER", "9 more downloads until Gold", 15},
            {15, "GOLD MEMBER", "15 more downloads until Diamond", 30},
            {29, "GOLD MEMBER", "1 more downloads until Diamond", 30},
            {30, "DIAMOND LEGEND", "You have reached the ultimate level!", 100},
        };
        // Each pass rewrites the count and builds a fresh activity, so the rows don't affect each
        // other.
        for (Object[] tier : tiers) {
            ProfileActivity a = withDownloads((int) tier[0]);
            assertEquals(tier[1], text(a, R.id.passTierTitle));
            assertEquals(tier[2], text(a, R.id.xpNeededText));
            assertEquals(tier[3], ((ProgressBar) a.findViewById(R.id.tierProgressBar)).getMax());
        }
    }

    @Test
    public void signedOutGoesToGuest() {
        // Signed out before building, so the activity finds no current user during setup.
        FirebaseAuth.getInstance().signOut();
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(GuestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailureShowsTheCrashReportAndIsHandedOn() {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before the activity is built, so the handler the activity sets up finds this
        // recorder as the one to pass exceptions on to.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        ProfileActivity a = withDownloads(0);
        IllegalStateException boom = new IllegalStateException("boom");
        // Calls whatever handler is current, which is now the activity's, as the runtime would for
        // an uncaught exception.
        Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        // the handler it replaced still ends the app, which would otherwise freeze
        assertEquals(List.of(boom), handedOn);
        // The report only appears in the view tree after the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = a.findViewById(android.R.id.content);
        // The content's first child is a ScrollView whose child holds the report: a heading, the
        // list of completed steps, then the error type and message.
        ViewGroup report = (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
        assertEquals("⚠️ TUBE-TRAILER PROFILE ERROR", ((TextView) report.getChildAt(0)).getText().toString());
        // Only checks that the binding step is marked done, not the whole list.
        assertTrue(((TextView) report.getChildAt(1)).getText().toString().contains("✓ Binding UI Elements"));
        assertEquals("ERROR TYPE:\nIllegalStateException\n\nMESSAGE:\nboom",
                ((TextView) report.getChildAt(2)).getText().toString());
    }
}
