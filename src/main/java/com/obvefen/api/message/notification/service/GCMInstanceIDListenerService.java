/*
 * Receives Instance ID token-refresh callbacks from Google Play services and forwards each one to
 * GcmHelper.refreshToken without doing anything else itself.
 */
package com.obvefen.api.message.notification.service;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.obvefen.core.messaging.GcmHelper;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {
    private static final String TAG = "ObveFen.InstanceID";

    @Override
    public void onTokenRefresh() {
        GcmHelper.refreshToken();
    }
}
