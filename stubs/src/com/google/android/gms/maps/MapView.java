// Plain stand-in for the Google Maps Android API (Google Play services), written for this project
// from the app's calls. It is not the real library; nothing is drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain view holding one in-memory GoogleMap. Nothing is drawn, so the lifecycle calls have
 * nothing to start or stop, except that onDestroy drops a map not yet handed out.
 */
public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MapView(Context context) {
        super(context);
        MapsInitializer.initialize(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapsInitializer.initialize(context);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Hands this view's map to callback on a later pass of the main looper.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
