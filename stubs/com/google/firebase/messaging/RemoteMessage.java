// Stand-in for Firebase Messaging (a push service, not rebuilt here): a message read from the
// "title" and "body" extras of the Intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(Bundle data) {
        notification = new Notification(data.getString("title"), data.getString("body"));
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
