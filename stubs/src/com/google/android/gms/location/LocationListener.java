// Plain stand-in for Google Play services (location), written for this project from the app's
// calls. It is not the real library.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
