// Plain stand-in for Google Play services (GCM registration), written for this project from the
// app's calls. It is not the real library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

/**
 * Registration without a push server: the token is made on the device, once per install and
 * sender, and kept in this class's own preferences, so every later call returns the same one.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    /**
     * Blocking, like the real call, so it belongs on a background thread.
     */
    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences preferences = context.getSharedPreferences("GoogleCloudMessaging", Context.MODE_PRIVATE);
            String key = "token:" + TextUtils.join(",", senderIds);
            String token = preferences.getString(key, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}
