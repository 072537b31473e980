// Plain stand-in for the Google Maps Android API (Google Play services), written for this project
// from the app's calls. It is not the real library; nothing is drawn.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

public final class BitmapDescriptorFactory {

    /**
     * Decodes the image through the context MapsInitializer keeps; before any map exists there is
     * no context, and only the resource id is kept.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = MapsInitializer.getContext();
        Bitmap bitmap = context == null ? null : BitmapFactory.decodeResource(context.getResources(), resourceId);
        return new BitmapDescriptor(bitmap, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }
}
