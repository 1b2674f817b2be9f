/*
 * Handler bound to the calling thread's looper, or to the main looper when that thread has none.
 * On message code 1 it asks GoogleApiAvailability whether Google Play services are usable for the
 * application context. It posts an error notification only when the result is user-resolvable, and
 * any other code is logged as a warning.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.Objects;

import com.google.android.gms.internal.base.zao;

final class zad extends zao {
    final GoogleApiAvailability availability;
    private final Context context;

    public zad(GoogleApiAvailability googleApiAvailability, Context context) {
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = Objects.requireNonNull(googleApiAvailability);
        // Keeps the application context rather than the caller's, so the handler holds no
        // reference to a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                int resultCode = availability.isGooglePlayServicesAvailable(context);
                if (availability.isUserResolvableError(resultCode)) {
                    availability.showErrorNotification(context, resultCode);
                }
                return;
            default:
                Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + message.what);
        }
    }
}
