/*
 * Stand-in for the device's Google Play services, which no machine here has: only the members the
 * SDK calls. Each token asked for is a new random one, as after a rotation.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) {
        return UUID.randomUUID().toString();
    }
}
