/*
 * Stand-in for the device's Google Play services, which no machine here has: only the members the
 * SDK calls. The host calls onTokenRefresh in place of the device.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
