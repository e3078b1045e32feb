/*
 * Stand-in for the device's Google Play services, which no machine here has: only the members the
 * SDK calls.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
