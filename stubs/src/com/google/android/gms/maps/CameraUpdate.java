// Plain stand-in for the Google Maps Android API (Google Play services), written for this project
// from the app's calls. It is not the real library; nothing is drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Either a whole new camera position, or a new target that keeps zoom and bearing.
 */
public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;

    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition.Builder().target(target).zoom(current.zoom).bearing(current.bearing).build();
    }
}
