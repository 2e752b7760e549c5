package com.ixrinia.liberty.online.fragments.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.activity.OnlineConsumerDashboardActivity;
import com.ixrinia.liberty.online.services.PushNotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** The consumer's own data: notifications, connections, secondary users, settings, about. */
@RunWith(RobolectricTestRunner.class)
public class ConsumerAccountScreensTest {
    private StandInServer.Handle server;
    private OnlineConsumerDashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        server = SeedConsumer.server();
        dashboard = SeedConsumer.login(server, "SP1001", "9990001111");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("sumo.server");
    }

    @Test
    public void tappedPushMessageOpensTheNotificationList() throws Exception {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm")
                .addData("a", "1").addData("b", "Your balance is low, please recharge.").build();
        Robolectric.setupService(PushNotificationService.class).onMessageReceived(message);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shownNotification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(shownNotification.contentIntent).getSavedIntent();

        OnlineConsumerDashboardActivity opened = Robolectric.buildActivity(OnlineConsumerDashboardActivity.class, tap).setup().get();
        SeedConsumer.settle();
        assertTrue(String.valueOf(SeedConsumer.shown(opened)), SeedConsumer.shown(opened) instanceof ConsumerNotificationFragment);
        TextView listed = SeedConsumer.row(SeedConsumer.shown(opened).getView(), R.id.notification_recycler_view, 0)
                .findViewById(R.id.text_message);
        assertEquals("Your balance is low, please recharge.", listed.getText().toString());
    }
}
