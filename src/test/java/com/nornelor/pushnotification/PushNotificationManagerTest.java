/*
 * Drives PushNotificationManager through the GCMRegistrar and UnityPlayer stubs on Robolectric's
 * Android. Each test starts the game's activity, initializes with no sender id and the object name
 * "Game", and turns debug off. A call to register or unRegister makes the stub start a service
 * carrying its answer; the test fetches that answer and hands it to GCMIntentService, as the
 * device would. Results are read back from the "Unity" log tag that the UnityPlayer stub writes,
 * from the posted notifications, and from the activities that tapping them starts.
 */
package com.nornelor.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest
{
    /**
     * Same action strings as GCMRegistrar's constants, on which GCMBaseIntentService chooses what
     * to call.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private Application app;
    private Activity activity;

    @Before
    public void launchGame()
    {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The null sender id is what registrationErrorsReachUnity relies on for its INVALID_SENDER
        // answer; tests that need a valid sender call initialize again with a numeric one.
        PushNotificationManager.initialize(null, "Game");
        PushNotificationManager.setDebug(false);
    }

    /** Android runs GCMIntentService for the intent, as the device does for GCM's intents. */
    private GCMIntentService deliver(Intent intent)
    {
        // handleIntent runs onHandleIntent on this thread before returning, and get() returns the
        // service so a test can call its methods directly.
        return Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().get();
    }

    /** Delivers the answer that GCM started as a service, and returns it. */
    private Intent deliverAnswer()
    {
        // Each call takes the oldest started service that hasn't been taken yet, so a later null
        // means nothing was started since.
        Intent answer = shadowOf(app).getNextStartedService();
        deliver(answer);
        return answer;
    }

    private List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        // Returns the messages in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    private List<Notification> posted()
    {
        // The tests index this list in the order of their pushes.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification notification)
    {
        // Throws NullPointerException for a notification without text, so it is only used on
        // notifications that are expected to have some.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void push(String json)
    {
        deliver(new Intent(RECEIVE).putExtra("message", json));
    }

    private void pushAsyncMP(String type, String key, String json)
    {
        // The "msg" extra names the push type, and the extra named by key holds the JSON.
        deliver(new Intent(RECEIVE).putExtra("msg", type).putExtra(key, json));
    }

    /** Taps the notification and returns the activity that the tap started. */
    private Intent tap(Notification notification) throws Exception
    {
        // Sending the pending intent queues work on the main looper; idling it lets that work run
        // before the started activity is read.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deviceAndAppFacts()
    {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        ShadowBuild.setManufacturer("Big Maker");
        ShadowBuild.setModel("Phone X 1");
        assertEquals("1.0", PushNotificationManager.getAppVersion());
        assertEquals(Build.VERSION.RELEASE, PushNotificationManager.getDeviceAndroidOSVersion());
        assertEquals("35", PushNotificationManager.getDeviceAndroidSDKVersion());
        assertEquals("a1b2", PushNotificationManager.getDeviceId());
        // Spaces in the maker and model are expected as underscores.
        assertEquals("Big_Maker", PushNotificationManager.getDeviceManufacturer());
        assertEquals("Phone_X_1", PushNotificationManager.getDeviceModel());
        assertEquals(Locale.getDefault().toString(), PushNotificationManager.getLocale());

        // Without an activity, the version and the device id are both expected to fall back to
        // "unknown".
        UnityPlayer.currentActivity = null;
        assertEquals("unknown", PushNotificationManager.getAppVersion());
        assertEquals("unknown", PushNotificationManager.getDeviceId());
    }

    @Test
    public void senderIdIsRandomUntilInitialized()
    {
        // Setup gave no sender id, so a decimal integer, possibly negative, is expected here, and
        // the same one again on the next call.
        String random = PushNotificationManager.getSenderId();
        assertTrue(random.matches("-?[0-9]+"));
        assertEquals(random, PushNotificationManager.getSenderId());
        PushNotificationManager.initialize("42", "Game");
        assertEquals("42", PushNotificationManager.getSenderId());
    }

    @Test
    public void registerReportsTheNewIdThenTheKeptOne()
    {
        PushNotificationManager.initialize("123456789", "Game");
        PushNotificationManager.register();
        String regId = deliverAnswer().getStringExtra("registration_id");
        assertEquals(List.of("Game.OnRegistrationSuccess(" + regId + ")"), logs("Unity"));

        PushNotificationManager.register();
        // The stub's register always starts a service, so this null shows the manager did not call
        // it again; the kept id is still reported a second time.
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(List.of("Game.OnRegistrationSuccess(" + regId + ")", "Game.OnRegistrationSuccess(" + regId + ")"), logs("Unity"));
    }

    @Test
    public void registrationErrorsReachUnity()
    {
        // Without a sender id from initialize(), GCM refuses the registration.
        PushNotificationManager.register();
        deliverAnswer();
        assertEquals(List.of("Game.OnRegistrationFailed(INVALID_SENDER)"), logs("Unity"));

        PushNotificationManager.initialize("123456789", "Game");
        // The base service routes SERVICE_NOT_AVAILABLE to onRecoverableError rather than onError,
        // so the second Unity message shows GCMIntentService's override reports it too and asks
        // for a retry.
        GCMIntentService service = deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("Game.OnRegistrationFailed(SERVICE_NOT_AVAILABLE)", logs("Unity").get(1));
        assertTrue(service.onRecoverableError(app, "SERVICE_NOT_AVAILABLE"));
    }

    @Test
    public void unRegisterReportsTheLastIdAndQuitLetsGcmGo()
    {
        PushNotificationManager.initialize("123456789", "Game");
        PushNotificationManager.register();
        String regId = deliverAnswer().getStringExtra("registration_id");
        PushNotificationManager.unRegister();
        deliverAnswer();
        // Index 1, because index 0 holds the registration success.
        assertEquals("Game.OnUnregistered(" + regId + ")", logs("Unity").get(1));

        PushNotificationManager.onApplicationQuit();
        // The log names the activity, so quitting is expected to pass the activity to
        // GCMRegistrar.onDestroy.
        assertEquals(List.of("onDestroy: nothing is held for " + activity), logs("GCMRegistrar"));
    }

    @Test
    public void deletedMessagesAreLoggedInDebugBuildsOnly()
    {
        Intent deleted = new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3");
        // The base service passes the total of 3 to onDeletedMessages; with debug off, nothing is
        // logged.
        deliver(deleted);
        assertEquals(List.of(), logs("GCMIntentService"));
        PushNotificationManager.setDebug(true);
        deliver(deleted);
        assertEquals(List.of("Received deleted GCM messages notification"), logs("GCMIntentService"));
    }

    @Test
    public void messagePushPostsANotificationThatOpensItsUrlOrTheGame() throws Exception
    {
        // Of these four pushes, only the two that carry a message are expected to post: the one
        // with only a url and the one that is not JSON post nothing.
        push("{\"message\":\"Race on\",\"url\":\"http://localhost/race\",\"pnid\":\"7\"}");
        push("{\"message\":\"Pit stop\"}");
        push("{\"url\":\"http://localhost/none\"}");
        push("not json");

        List<Notification> posted = posted();
        assertEquals(2, posted.size());
        Notification race = posted.get(0);
        assertEquals("F1 Challenge", race.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The small icon is expected to be the drawable named app_icon in the app's own package.
        assertEquals(app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName()), race.getSmallIcon().getResId());
        assertEquals("Race on", text(race));
        assertEquals("Pit stop", text(posted.get(1)));

        // A push with a url opens it through ACTION_VIEW, while one without a url starts the
        // game's activity, as NotificationOpenedReceiver chooses.
        Intent browser = tap(race);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/race", browser.getDataString());
        assertEquals(UnityPlayerActivity.class.getName(), tap(posted.get(1)).getComponent().getClassName());
    }

    @Test
    public void eachNotificationsTapActsOnItsOwnPush() throws Exception
    {
        push("{\"message\":\"First\",\"url\":\"http://localhost/first\"}");
        push("{\"message\":\"Second\",\"url\":\"http://localhost/second\"}");
        pushAsyncMP("league_completed", "from_user", "{}");
        pushAsyncMP("league_completed", "from_user", "{}");

        List<Notification> posted = posted();
        // The second tap gets the second url, so a later push does not overwrite the extras of an
        // earlier notification's pending intent; the two identical async pushes are also posted
        // separately.
        assertEquals("http://localhost/second", tap(posted.get(1)).getDataString());
        assertEquals(UnityPlayerActivity.class.getName(), tap(posted.get(2)).getComponent().getClassName());
        assertEquals(UnityPlayerActivity.class.getName(), tap(posted.get(3)).getComponent().getClassName());

        // GCM starts the game's process anew for a later push, and the ids start again at 1
        // while the first push's tap is still pending.
        Field id = PushNotificationManager.class.getDeclaredField("NOTIFICATION_ID");
        id.setAccessible(true);
        // The counter is saved and restored afterwards, so that only the "Third" push reuses id 1.
        // Each notification left showing "Third" must open its own url, not the first push's.
        int next = id.getInt(null);
        id.setInt(null, 1);
        push("{\"message\":\"Third\",\"url\":\"http://localhost/third\"}");
        id.setInt(null, next);
        for (Notification notification : posted())
            if (text(notification).equals("Third"))
                assertEquals("http://localhost/third", tap(notification).getDataString());
    }

    @Test
    public void asyncMultiplayerPushTextPerType()
    {
        // The expected texts show each name part with its first letter capitalized, including
        // after an apostrophe or hyphen, so that "o'neil-SMITH" gives "O'Neil-Smith". A last name
        // of NULL or null and an empty first name come out blank, which leaves extra spaces. Gift
        // pushes read the name either from the nested from_user in "event" or from "from_user"
        // itself. race_started posts nothing, so nine pushes give eight texts.
        pushAsyncMP("new_challenge", "from_user", "{\"first_name\":\"john\",\"last_name\":\"NULL\"}");
        pushAsyncMP("challenge_reply", "from_user", "{\"first_name\":\"\",\"last_name\":\"mcLAREN\"}");
        pushAsyncMP("gift_requested", "event", "{\"from_user\":{\"first_name\":\"ann\",\"last_name\":\"o'neil-SMITH\"}}");
        pushAsyncMP("gift_requested", "from_user", "{\"first_name\":\"bo\",\"last_name\":\"li\"}");
        pushAsyncMP("gift_received", "event", "{\"from_user\":{\"first_name\":\"cy\",\"last_name\":\"ng\"}}");
        pushAsyncMP("gift_received", "from_user", "{\"first_name\":\"di\",\"last_name\":\"ox\"}");
        pushAsyncMP("energy_gifted", "from_user", "{\"first_name\":\"ed\",\"last_name\":\"null\"}");
        pushAsyncMP("league_completed", "from_user", "{}");
        pushAsyncMP("race_started", "from_user", "{\"first_name\":\"fay\",\"last_name\":\"do\"}");

        List<String> texts = new ArrayList<>();
        for (Notification notification : posted())
            texts.add(text(notification));
        assertEquals(List.of(
                "Your Match with John   is ready for your turn!",
                "  Mclaren has replied to your challenge.",
                "Ann O'Neil-Smith needs your help!",
                "Bo Li needs your help!",
                "Cy Ng has sent you a gift!",
                "Di Ox has sent you a gift!",
                "Ed   has sent you a gift! Check & Redeem Now!.",
                "Weekly League Finished! Check & compare your weekly scores!"), texts);
    }

    @Test
    public void unityNotReadyGetsTheMessageAfterTheRetry() throws Exception
    {
        // With no activity, the UnityPlayer stub throws on each send, so the registration report
        // cannot reach the log yet.
        UnityPlayer.currentActivity = null;
        PushNotificationManager.initialize("123456789", "Game");
        deliver(new Intent(REGISTRATION).putExtra("registration_id", "late"));
        assertEquals(List.of(), logs("Unity"));

        Robolectric.setupActivity(UnityPlayerActivity.class);
        // This thread only sleeps while it polls every 250 ms, so the retry has to run elsewhere
        // and succeed within 30 seconds of the activity starting.
        long deadline = System.currentTimeMillis() + 30 * 1000;
        while (logs("Unity").isEmpty() && System.currentTimeMillis() < deadline)
            Thread.sleep(250);
        assertEquals(List.of("Game.OnRegistrationSuccess(late)"), logs("Unity"));
    }
}
