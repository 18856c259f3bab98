// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging public
// API): the base class of the app's messaging service. Google Play services would call
// onMessageReceived and onNewToken; here a run or a test calls them with a RemoteMessage built
// through RemoteMessage.Builder.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
