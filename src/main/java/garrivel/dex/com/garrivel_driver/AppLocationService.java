package garrivel.dex.com.garrivel_driver;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * One-off position lookup for a single provider. Each lookup also asks the provider for one fresh
 * fix, so the provider is awake and a later lookup finds a newer last known location.
 */
public class AppLocationService implements LocationListener {

    private LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the provider's last known location, or null when the provider is disabled or has no
     * fix yet. Must be called on a thread with a Looper.
     */
    public Location getLocation(String provider) {
        if (locationManager.isProviderEnabled(provider)) {
            locationManager.requestSingleUpdate(provider, this, null);
            return locationManager.getLastKnownLocation(provider);
        }
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
