/*
 * Stand-in for com.google.android.gms.common.api.PendingResult of Google Play services. The
 * in-process data layer finishes each call before returning, so the result is known at once:
 * await() returns it and setResultCallback hands it to the callback on the main thread, as Play
 * services does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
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
