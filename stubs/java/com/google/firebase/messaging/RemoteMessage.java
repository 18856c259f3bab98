// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging public API): a
// message with a data map and an optional notification body. RemoteMessage.Builder(to) with
// addData/setData is the real library's; setNotificationBody is the stand-in's own, so a run or
// a test can build the message Google Play services would hand to the service.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final String to;
    private final Map<String, String> data;
    private final Notification notification;

    private RemoteMessage(String to, Map<String, String> data, Notification notification) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
        this.notification = notification;
    }

    /** The data payload; empty when the message has none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        private Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<String, String>();
        private String notificationBody;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            if (data != null) {
                this.data.putAll(data);
            }
            return this;
        }

        /** Stand-in's own: gives the message a notification payload with this body. */
        public Builder setNotificationBody(String body) {
            this.notificationBody = body;
            return this;
        }

        public RemoteMessage build() {
            Notification notification =
                    notificationBody == null ? null : new Notification(notificationBody);
            return new RemoteMessage(to, data, notification);
        }
    }
}
