// Plain stand-in for the Google Maps Android API (Google Play services), written for this project
// from the app's calls. It is not the real library; nothing is drawn.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A linear mapping: the camera target sits at the centre of the view, north is up, and a degree
 * spans 256 * 2^zoom / 360 pixels either way. The two methods are inverses up to pixel rounding.
 */
public class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double pixelsPerDegree;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point(
                (int) Math.round(width / 2.0 + (location.longitude - camera.target.longitude) * pixelsPerDegree),
                (int) Math.round(height / 2.0 - (location.latitude - camera.target.latitude) * pixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(
                camera.target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
                camera.target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
    }
}
