// Plain stand-in for the Gimbal beacon SDK, written for this project from the app's calls. It is
// not the real library.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {

    /** There is no Gimbal service to sign in to, so the key is not checked or kept. */
    public static void setApiKey(Application application, String apiKey) {
    }
}
