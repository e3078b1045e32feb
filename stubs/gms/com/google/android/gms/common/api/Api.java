/*
 * Stand-in for the device's Google Play services, which no machine here has: only the members the
 * SDK calls.
 */
package com.google.android.gms.common.api;

/** Names a Play services API that a client asks for. */
public final class Api {
}
