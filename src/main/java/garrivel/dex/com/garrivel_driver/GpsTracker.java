package garrivel.dex.com.garrivel_driver;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * One-off position for PushLocation when it has no fix of its own: GPS first, then the network
 * provider, like the login position.
 */
public class GpsTracker {

    private AppLocationService appLocationService;

    public GpsTracker(Context context) {
        appLocationService = new AppLocationService(context);
    }

    /**
     * Returns null when neither provider has a fix.
     */
    public Location getLocation() {
        Location location = appLocationService.getLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = appLocationService.getLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
