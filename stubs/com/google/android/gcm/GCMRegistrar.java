// Stand-in for Google's GCM client library and push service, which aren't served. It checks the
// device and manifest, keeps the registration id, and plays the push server: its answers reach the
// app as the intents GCM sends, started as a service in the app's own package.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar
{
    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    static final String ERROR_INVALID_SENDER = "INVALID_SENDER";
    static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    public static void checkDevice(Context context)
    {
        if (Build.VERSION.SDK_INT < 8)
        {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    public static void checkManifest(Context context)
    {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try
        {
            context.getPackageManager().getPermissionInfo(permission, 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /**
     * @return The kept registration id, "" when there is none
     */
    public static String getRegistrationId(Context context)
    {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Registers with the senders, which are project numbers. The answer carries a fresh
     * registration id, or the error INVALID_SENDER.
     */
    public static void register(Context context, String... senderIds)
    {
        Intent answer = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        boolean valid = senderIds != null && senderIds.length > 0;
        for (int i = 0; valid && i < senderIds.length; i++)
        {
            valid = senderIds[i] != null && senderIds[i].matches("[0-9]+");
        }
        if (valid)
        {
            String regId = UUID.randomUUID().toString().replace("-", "");
            preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
            answer.putExtra(EXTRA_REGISTRATION_ID, regId);
        }
        else
        {
            answer.putExtra(EXTRA_ERROR, ERROR_INVALID_SENDER);
        }
        send(context, answer);
    }

    /**
     * Drops the kept registration id; the answer names it as unregistered.
     */
    public static void unregister(Context context)
    {
        String regId = getRegistrationId(context);
        preferences(context).edit().remove(PROPERTY_REG_ID).commit();
        send(context, new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).putExtra(EXTRA_UNREGISTERED, regId));
    }

    /**
     * The stand-in holds no receiver or other state for the context, so there is nothing to free.
     */
    public static void onDestroy(Context context)
    {
        Log.v("GCMRegistrar", "onDestroy: nothing is held for " + context);
    }

    private static void send(Context context, Intent answer)
    {
        context.startService(answer.setPackage(context.getPackageName()));
    }

    private static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
