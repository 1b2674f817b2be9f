/*
 * Drives zad by sending it one empty message and running the main looper. It is built with the
 * GoogleApiAvailability instance and the app. The tests then count the notifications posted and
 * check the warning it logs.
 */
package com.google.android.gms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    private void handle(int what) {
        new zad(GoogleApiAvailability.getInstance(), app).sendEmptyMessage(what);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missingPlayServicesPostTheErrorNotification() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing a package named com.android.vending is what lets message 1 post a
        // notification; the next test sends it without that package.
        shadowOf(app.getPackageManager()).installPackage(store);

        handle(1);
        assertEquals(1, notifications());
    }

    @Test
    public void anUnresolvableResultIsDroppedAndOtherMessagesAreLogged() {
        // No such package is installed here, so message 1 posts nothing.
        handle(1);
        assertEquals(0, notifications());

        // 7, an unknown value here, is only logged with a warning naming it.
        handle(7);
        assertEquals(0, notifications());
        assertTrue(ShadowLog.getLogsForTag("GoogleApiAvailability").stream().anyMatch(l ->
                l.type == Log.WARN && l.msg.equals("Don't know how to handle this message: 7")));
    }
}
