// Plain stand-in for Google Play services (common API), written for this project from the app's
// calls. It is not the real library.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/**
 * A result that is already known; the callback gets it on the main looper.
 */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
