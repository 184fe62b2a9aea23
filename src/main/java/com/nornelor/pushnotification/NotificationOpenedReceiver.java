package com.nornelor.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * Handles the tap on a push notification: opens its url in a browser, or else
 * the game
 * 
 */
public class NotificationOpenedReceiver extends BroadcastReceiver
{

    /**
     * Log tag
     */
    private final String TAG = "NotificationOpenedReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (PushNotificationManager.isDebugBuild())
        {
            Log.i(TAG, "Notification opened, pnid : " + intent.getStringExtra("pnid"));
        }

        String url = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(url))
        {
            PushNotificationManager.launchBrowser(context, url);
        }
        else
        {
            PushNotificationManager.launchMainActivity(context);
        }
    }

}
