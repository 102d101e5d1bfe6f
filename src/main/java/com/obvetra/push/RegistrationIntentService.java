/*
 * Fetches a messaging token and registers it, with subscription tags, through the user repository.
 * IntentService runs onHandleIntent on a worker thread, which the blocking getToken call needs. A
 * GatewayException from registration is printed, and any other failure is logged in
 * onHandleIntent; neither is retried.
 */
package com.obvetra.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.obvetra.DependencyFactory;
import com.obvetra.citizen.reporting.R;
import com.obvetra.dataaccess.gateway.GatewayException;
import com.obvetra.sqlite.table.tblAppUser;

import java.util.ArrayList;
import java.util.List;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.googleProjectNumber),
                    "GCM", null);

            Log.i(TAG, "GCM Registration Token: " + token);

            sendRegistrationToServer(token);

        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(final String token) {
        final List<String> tags = new ArrayList<>();
        tags.add("android");
        tags.add("all");

        String GUID = tblAppUser.getAppUser().getGuid();
        // The tags are "android" and "all", plus the user GUID whenever it is not null, even an
        // empty one. For example, GUID "ab12" gives [android, all, ab12].
        if (GUID != null) {
            tags.add(GUID);
        }

        try {
            // The GUID is read again from tblAppUser here, and this service is passed as the
            // context.
            DependencyFactory.getInstance(RegistrationIntentService.this).getUserRepository().registerDevice(tblAppUser.getAppUser().getGuid(), token, tags, RegistrationIntentService.this);
        } catch (GatewayException ex) {
            ex.printStackTrace();
        }
    }
}
