// Plain stand-in for the Gimbal beacon SDK, written for this project from the app's calls. It is
// not the real library.
package com.gimbal.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Beacons are devices, so sightings come in through deliverSighting. Managers and listeners are
 * used on the main thread.
 */
public class BeaconManager {

    private static final List<BeaconManager> listeningManagers = new ArrayList<>();

    private final List<BeaconEventListener> listeners = new ArrayList<>();

    public void addListener(BeaconEventListener listener) {
        listeners.add(listener);
    }

    public void startListening() {
        if (!listeningManagers.contains(this)) {
            listeningManagers.add(this);
        }
    }

    public void stopListening() {
        listeningManagers.remove(this);
    }

    /**
     * Reports that the beacon called beaconName was seen with signal strength rssi (dBm). Each
     * listener of every listening manager gets a new BeaconSighting on the main looper. May be
     * called from any thread.
     */
    public static void deliverSighting(final String beaconName, final int rssi) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BeaconManager manager : new ArrayList<>(listeningManagers)) {
                    for (BeaconEventListener listener : new ArrayList<>(manager.listeners)) {
                        listener.onBeaconSighting(new BeaconSighting(new Beacon(beaconName), rssi));
                    }
                }
            }
        });
    }
}
