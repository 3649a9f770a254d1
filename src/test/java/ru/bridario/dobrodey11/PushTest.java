/*
 * Sets up MyFirebaseMessagingService and calls onMessageReceived directly with a RemoteMessage
 * built in place, reading the results through the shadow NotificationManager. A message without
 * data posts nothing. One with a "text" entry posts a notification whose content text is that
 * value and whose tap opens NewsActivity.
 */
package ru.bridario.dobrodey11;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.bridario.dobrodey11.activities.NewsActivity;
import ru.bridario.dobrodey11.services.MyFirebaseMessagingService;

/** Job 14: the push host delivers messages to the service. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void dataMessageNotifiesAndOpensNews() {
        MyFirebaseMessagingService s = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager nm = shadowOf(s.getSystemService(NotificationManager.class));
        s.onMessageReceived(new RemoteMessage.Builder("news").build());
        // Without a "text" entry nothing is posted.
        assertEquals(0, nm.size());

        s.onMessageReceived(new RemoteMessage.Builder("news").addData("text", "Акция").build());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("Акция", "" + shadowOf(n).getContentText());
        assertEquals(NewsActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
