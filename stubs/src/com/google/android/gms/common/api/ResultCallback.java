// Plain stand-in for Google Play services (common API), written for this project from the app's
// calls. It is not the real library.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
