// Plain stand-in for Google Play services (common API), written for this project from the app's
// calls. It is not the real library.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Opens the system location settings, where the user can turn location on. It is started
     * without a result, because that screen always answers "cancelled" and callers would take
     * that as a refusal; requestCode is therefore not used.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
