/*
 * Walks through the plug-in's whole life as a single Robolectric test that prints each step to
 * standard output. It sets the device id, starts the game's activity, initializes and registers,
 * then prints the DeviceUtility and PushNotificationManager facts. After that it delivers two
 * pushes, taps the first, and finally unregisters and quits. Nothing is asserted: results show as
 * printed lines, and as log lines, because ShadowLog writes to standard output.
 */
package com.veldatro.f1challenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.nornelor.androiddeviceutility.DeviceUtility;
import com.nornelor.pushnotification.GCMIntentService;
import com.nornelor.pushnotification.PushNotificationManager;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does Unity's part for the plug-in, on Robolectric's Android, as the game and the
 * device would. Run it with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    /** Android runs GCMIntentService for an intent from GCM or the game's server. */
    private static void runService(Intent intent)
    {
        // Runs onHandleIntent on this thread and discards the service.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void run() throws Exception
    {
        // Sends every log line to standard output, so the "Unity" tag's messages show each report
        // that reaches the game.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();

        System.out.println("== 1. The game starts, sets up the plug-in and registers for pushes");
        // The device's own ANDROID_ID, which Robolectric's device leaves unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c71d05b8e64");
        // The activity starts before the plug-in calls, since the getters fall back to "unknown"
        // or "null" while there is none.
        Robolectric.setupActivity(UnityPlayerActivity.class);
        PushNotificationManager.setDebug(true);
        // Unity messages will name this game object; the sender id is numeric, so the stub accepts
        // the registration.
        PushNotificationManager.initialize("123456789012", "PushNotificationManager");
        PushNotificationManager.register();
        // The stub's answer carries a new registration id; running it lets GCMIntentService report
        // that id to Unity.
        runService(shadowOf(app).getNextStartedService());

        System.out.println("== 2. Device ids, device and app facts");
        System.out.println("Android ID: " + DeviceUtility.getAndroidId() + ", MD5: " + DeviceUtility.getAndroidIdMD5() + ", ODIN1: " + DeviceUtility.getODIN1());
        System.out.println("MAC: " + DeviceUtility.getMACId() + ", SHA-1: " + DeviceUtility.getMACIdSHA1());
        System.out.println("Maker: " + DeviceUtility.getDeviceManufacturer() + ", model: " + DeviceUtility.getDeviceModel());
        System.out.println("App version: " + PushNotificationManager.getAppVersion()
                + ", Android " + PushNotificationManager.getDeviceAndroidOSVersion()
                + " (SDK " + PushNotificationManager.getDeviceAndroidSDKVersion() + ")"
                + ", device id: " + PushNotificationManager.getDeviceId()
                + ", " + PushNotificationManager.getDeviceManufacturer() + " " + PushNotificationManager.getDeviceModel()
                + ", locale: " + PushNotificationManager.getLocale());

        System.out.println("== 3. The game's server sends two pushes; the player taps the first");
        // One push is a JSON message with a url, and the other is an async multiplayer challenge;
        // each is expected to post one notification.
        runService(new Intent(RECEIVE).putExtra("message", "{\"message\":\"Qualifying starts in 10 minutes\",\"url\":\"https://localhost/qualifying\",\"pnid\":\"17\"}"));
        runService(new Intent(RECEIVE).putExtra("msg", "new_challenge").putExtra("from_user", "{\"first_name\":\"ada\",\"last_name\":\"lovelace\"}"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (Notification notification : posted)
        {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // The first notification has a url, so its tap is expected to start ACTION_VIEW with that
        // url, once the main looper has run the queued work.
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        System.out.println("The tap started: " + started.getAction() + " " + started.getDataString());

        System.out.println("== 4. The game unregisters and quits");
        PushNotificationManager.unRegister();
        // The unregistration answer has to be run like the registration's, or Unity never hears of
        // it.
        runService(shadowOf(app).getNextStartedService());
        // Expected to end with the GCMRegistrar stub's onDestroy log line for the activity.
        PushNotificationManager.onApplicationQuit();
    }
}
