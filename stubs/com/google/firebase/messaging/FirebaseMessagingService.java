// Stand-in for Firebase Cloud Messaging (needs FCM and Play services): the service a push host delivers to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Called by whoever delivers a message; subclasses handle it.
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
