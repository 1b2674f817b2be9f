package com.google.android.gms.common;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.internal.base.zao;

/**
 * Messages run on the creating thread's looper, or on the main looper when that thread has none.
 */
final class zad extends zao {
    final GoogleApiAvailability zaa;
    private final Context zab;

    public zad(GoogleApiAvailability googleApiAvailability, Context context) {
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        googleApiAvailability.getClass();
        this.zaa = googleApiAvailability;
        // Only the application context is kept, not the caller's context.
        this.zab = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                GoogleApiAvailability googleApiAvailability = this.zaa;
                Context context = this.zab;
                int isGooglePlayServicesAvailable = googleApiAvailability.isGooglePlayServicesAvailable(context);
                // A notification is shown only for user-resolvable results. Other results are
                // dropped.
                if (googleApiAvailability.isUserResolvableError(isGooglePlayServicesAvailable)) {
                    googleApiAvailability.showErrorNotification(context, isGooglePlayServicesAvailable);
                    return;
                }
                return;
            default:
                // Any other message code is just logged as a warning.
                int i = message.what;
                StringBuilder sb = new StringBuilder(String.valueOf(i).length() + 39);
                sb.append("Don't know how to handle this message: ");
                sb.append(i);
                Log.w("GoogleApiAvailability", sb.toString());
                return;
        }
    }
}
