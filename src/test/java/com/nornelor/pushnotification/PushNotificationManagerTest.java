package com.nornelor.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest
{
    private Application app;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(UnityPlayerActivity.class);
        PushNotificationManager.SENDER_ID = null;
    }

    /** Lets Android run the service that GCM started, as the device would. */
    private void deliverStartedService()
    {
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private List<String> unityMessages()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void registerReportsTheNewIdToUnity()
    {
        PushNotificationManager.initialize("123456789", "Game");
        PushNotificationManager.register();
        Intent answer = shadowOf(app).peekNextStartedService();
        deliverStartedService();
        assertEquals(List.of("Game.OnRegistrationSuccess(" + answer.getStringExtra("registration_id") + ")"), unityMessages());
    }

    @Test
    public void messagePushPostsNotification()
    {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"message\":\"Race on\",\"url\":\"http://example.com/a\",\"pnid\":\"7\"}");
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("F1 Challenge", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Race on", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
