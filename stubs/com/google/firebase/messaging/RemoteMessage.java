// Stand-in for Firebase Messaging (a push service, not rebuilt here): a message read from the
// "title" and "body" extras of the Intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(Bundle data) {
        notification = new Notification(data.getString("title"), data.getString("body"));
    }

    /** The notification part of the message. */
    public Notification a() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** The title. */
        public String a() {
            return title;
        }

        /** The body. */
        public String b() {
            return body;
        }
    }
}
