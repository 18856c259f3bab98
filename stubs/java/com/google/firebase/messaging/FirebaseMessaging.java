// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging public API):
// topic subscription only logs the topic and records it, as there is no FCM backend here.
package com.google.firebase.messaging;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseMessaging {

    /** Every topic subscribed to, in order. */
    public static final List<String> subscribedTopics =
            Collections.synchronizedList(new ArrayList<String>());

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic(" + topic + ")");
        subscribedTopics.add(topic);
    }
}
