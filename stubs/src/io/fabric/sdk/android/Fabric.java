// Plain stand-in for Fabric, written for this project from the app's calls. It is not the real
// library and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /** There is no reporting service, so the kits are not started. */
    public static void with(Context context, Kit... kits) {
    }
}
