/*
 * Robolectric tests for the profile screen, which is the launcher entry; each test starts signed
 * out. The helpers build the screen, read a TextView, and click a view and return the intent it
 * started. send() confirms a dialog and then idles the main looper so the work it posted finishes.
 * The tests cover the profile row's sign-in state, the rows that open screens or pages, the stored
 * hide-images switch, the cache size line with its clear dialog, and the support mail dialog.
 */
package app.tube.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeviewActivityTest {

    @Before
    public void signOut() {
        // Signed out is the starting state, and the one test that needs a user signs in itself.
        FirebaseAuth.getInstance().signOut();
    }

    private static MeviewActivity launch() {
        return Robolectric.buildActivity(MeviewActivity.class).setup().get();
    }

    private static String text(MeviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent click(MeviewActivity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns and gives null when the click
        // started nothing; the support test relies on the null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void send(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the button's handler posted to the main looper, so its results are
        // visible when send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherIntentOpensTheMeScreen() {
        Context app = RuntimeEnvironment.getApplication();
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        // Exactly one activity in this package answers the launcher intent.
        assertEquals(1, launchers.size());
        assertEquals(MeviewActivity.class.getName(), launchers.get(0).activityInfo.name);

        MeviewActivity a = launch();
        assertEquals("My Profile", text(a, R.id.profileName));
        assertEquals("Tap to sign in", text(a, R.id.profileStatus));
        assertEquals("TubeTrailerMax v1.0", text(a, R.id.versionText));
        // Opening the screen records an analytics event, checked through the log that Robolectric
        // captured for the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.equals("event screen_meview")));
    }

    @Test
    public void profileRowFollowsSignIn() {
        MeviewActivity a = launch();
        assertEquals(GuestActivity.class.getName(), click(a, R.id.profileRow).getComponent().getClassName());

        FirebaseAuth.getInstance().signIn("ada@mail.example", "");
        // A new instance picks up the sign-in; with an empty second sign-in argument, the name
        // line shows the account's email.
        a = Robolectric.buildActivity(MeviewActivity.class).setup().get();
        assertEquals("ada@mail.example", text(a, R.id.profileName));
        assertEquals("Signed in  •  Tap to manage", text(a, R.id.profileStatus));
        // When signed in, the same row opens the profile screen instead of the guest screen.
        assertEquals(ProfileActivity.class.getName(), click(a, R.id.profileRow).getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreensAndPages() {
        MeviewActivity a = launch();
        Object[][] screens = {
            {R.id.savedRow, SavedActivity.class}, {R.id.updateRow, UpdateActivity.class},
            {R.id.foryouRow, ForyouActivity.class}, {R.id.reviewRow, ReviewActivity.class},
            {R.id.aboutRow, AboutActivity.class}, {R.id.aboutRow2, AboutActivity.class},
            {R.id.meExploreRow, ExploreActivity.class}, {R.id.meDiscoverRow, DiscoverActivity.class},
            {R.id.meDownloadRow, DownloadActivity.class},
        };
        for (Object[] s : screens) {
            // Both about rows lead to the same screen, and all rows are clicked on one activity,
            // which works because each returned intent leaves the queue.
            assertEquals(((Class<?>) s[1]).getName(), click(a, (int) s[0]).getComponent().getClassName());
        }
        Object[][] pages = {
            {R.id.contactRow, "https://omg10.com/4/AD_ZONE_ID"},
            {R.id.privacyRow, "https://site-one.example/privacy-policy"},
            {R.id.websiteRow, "https://site-two.example"}, {R.id.animeRow, "https://site-three.example"},
        };
        for (Object[] p : pages) {
            Intent i = click(a, (int) p[0]);
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            // Page rows start ACTION_VIEW intents whose data is exactly the listed address.
            assertEquals(p[1], i.getDataString());
        }
        Intent folder = click(a, R.id.downloadFolderRow);
        assertEquals("resource/folder", folder.getType());
        // The folder intent uses the resource/folder type, and its data ends with the path shown
        // on screen plus a trailing slash.
        assertTrue(folder.getDataString().endsWith(text(a, R.id.downloadPathText) + "/"));
    }

    @Test
    public void hideImagesSwitchIsStoredAndRestored() {
        MeviewActivity a = launch();
        ((Switch) a.findViewById(R.id.hideImagesSwitch)).setChecked(true);
        // Changing the switch writes hide_images to app_settings right away, and a new screen
        // reads it back into the switch; ForyouActivity reads the same key.
        assertTrue(a.getSharedPreferences("app_settings", Context.MODE_PRIVATE).getBoolean("hide_images", false));
        assertTrue(((Switch) launch().findViewById(R.id.hideImagesSwitch)).isChecked());
    }

    @Test
    public void cacheSizeShowsAndClearCacheEmptiesCachesAndPrefs() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "img/a.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 bytes of zeros; the screen reports them as 3 KB, so its unit is 1024 bytes.
            out.write(new byte[3 * 1024]);
        }
        // Seeds both prefs files that clearing is expected to empty, one of them holding the key
        // rotation index.
        app.getSharedPreferences("explore_cache", Context.MODE_PRIVATE).edit().putString("k", "v").commit();
        app.getSharedPreferences("yt_api_prefs", Context.MODE_PRIVATE).edit().putInt("key_index", 2).commit();

        MeviewActivity a = launch();
        // The size text may arrive after setup, so the test waits until it reads 3 KB used.
        Await.until(() -> text(a, R.id.cacheSizeText).equals("3 KB used"));

        a.findViewById(R.id.clearCacheRow).performClick();
        send(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(cached.exists());
        // Clearing deletes the cached files but keeps the directory they were in.
        assertTrue(cached.getParentFile().exists());
        assertTrue(app.getSharedPreferences("explore_cache", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("yt_api_prefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertEquals("Cache cleared", text(a, R.id.cacheSizeText));
    }

    @Test
    public void supportDialogMailsTheMessageOrAsksForOne() {
        MeviewActivity a = launch();
        a.findViewById(R.id.supportRow).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with an empty field shows a toast and starts nothing.
        send(dialog);
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.supportRow).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(1)).setText("It stopped");
        send(dialog);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The mail intent is wrapped in a chooser and read back from its EXTRA_INTENT. It is a
        // SENDTO mailto intent with a fixed subject and the typed text as its body.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("TubeTrailerMax Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It stopped", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
