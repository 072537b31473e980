// Plain stand-in for Google Play services (location), written for this project from the app's
// calls. It is not the real library.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Positions come from the platform LocationManager: its GPS and network providers.
 */
public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    /**
     * Registers with each provider the device has, at the request's interval, and hands every fix
     * to listener on the main looper while client stays connected. After client.disconnect() the
     * next fix unregisters the provider listener instead.
     */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        final LocationManager locationManager = getLocationManager(client);
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0,
                        new android.location.LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                if (client.isConnected()) {
                                    listener.onLocationChanged(location);
                                } else {
                                    locationManager.removeUpdates(this);
                                }
                            }
                        }, Looper.getMainLooper());
            }
        }
    }

    /**
     * The last known GPS position, else the last known network position, else null.
     */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager = getLocationManager(client);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    private LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
