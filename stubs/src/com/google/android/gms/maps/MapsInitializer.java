// Plain stand-in for the Google Maps Android API (Google Play services), written for this project
// from the app's calls. It is not the real library; nothing is drawn.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Keeps the application context, which BitmapDescriptorFactory decodes resources with. Every
 * MapView calls initialize itself.
 */
public final class MapsInitializer {

    private static Context context;

    public static void initialize(Context context) {
        MapsInitializer.context = context.getApplicationContext();
    }

    /** Null until the first initialize. */
    public static Context getContext() {
        return context;
    }
}
