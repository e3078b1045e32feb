/*
 * Stand-in for the device's Google Play services, which no machine here has: only the members the
 * SDK calls. The result is there at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
