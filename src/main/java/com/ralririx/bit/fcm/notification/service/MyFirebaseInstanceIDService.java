/*
 * Handles FCM token refreshes. Each new token is saved synchronously under "regId" in the private
 * "ah_firebase" preferences and then broadcast locally as "registrationComplete", with the token
 * in the extra "token".
 */
package com.ralririx.bit.fcm.notification.service;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralririx.bit.support.DebugLog;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private void sendRegistrationToServer(String refreshedToken) {
    }

    private void saveRegistrationId(String refreshedToken) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(
                "ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("regId", refreshedToken);
        // commit rather than apply, so the token is on disk before receivers of the broadcast read
        // it.
        editor.commit();
    }

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        DebugLog.logDebug("HHH", "refreshedToken = " + refreshedToken);
        saveRegistrationId(refreshedToken);
        sendRegistrationToServer(refreshedToken);

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
