package com.nornelor.pushnotification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Handles the push notification events
 * 
 */
public class GCMIntentService extends GCMBaseIntentService
{

    /**
     * Log tag
     */
    private final String TAG = "GCMIntentService";

    /**
     * The intent extra key for the default GCM message
     */
    private final String EXTRA_MESSAGE = "message";

    /**
     * The intent extra key for the PlayBlazer message
     */
    private final String EXTRA_PLAYBLAZER_MESSAGE = "msg";

    /**
     * Marker string for an empty GCM message
     */
    private final String EMPTY_GCM_MESSAGE = "empty_message";

    /**
     * Default constructor, registers with the configured GCM sender id
     */
    public GCMIntentService()
    {
        // The sender id is read once, when the service object is built, so it must be available
        // before GCM creates this service.
        super(PushNotificationManager.getSenderId());
    }

    /**
     * Triggered when GCM reports that stored messages were deleted.
     * 
     * @param context
     *            The context from which the method was called, usually this is
     *            the application context
     * @param total
     *            The number of messages that were deleted since the app could
     *            not be notified about them
     */
    @Override
    protected void onDeletedMessages(Context context, int total)
    {
        try
        {
            if (PushNotificationManager.isDebugBuild())
            {
                Log.i(TAG, "Received deleted GCM messages notification");
            }
        }
        catch (Exception e)
        {
            // A catch variable is never null. Exceptions with a null message are dropped without
            // any log, and release builds log nothing.
            if (PushNotificationManager.isDebugBuild() && e != null && e.getMessage() != null)
            {
                Log.w(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered when GCM registration fails with a non-recoverable error
     * 
     * @param context
     *            The context from which the method was called, usually this is
     *            the application context
     * @param errorId
     *            The string error identifier
     */
    @Override
    public void onError(Context context, String errorId)
    {
        try
        {
            // Unity is notified before the debug log, so a logging problem cannot stop the
            // callback from reaching the game.
            PushNotificationManager.sendMessageToUnity("OnRegistrationFailed", errorId);
            if (PushNotificationManager.isDebugBuild())
            {
                Log.i(TAG, "Received GCM error : " + errorId);
            }
        }
        catch (Exception e)
        {
            if (PushNotificationManager.isDebugBuild() && e != null && e.getMessage() != null)
            {
                Log.w(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered when a GCM message is received. Messages carrying
     * EXTRA_MESSAGE produce a notification; messages carrying
     * EXTRA_PLAYBLAZER_MESSAGE are handled as async multiplayer messages
     * 
     * @param context
     *            The context from which the method was called, usually this is
     *            the application context
     * @param intent
     *            The Intent containing the GCM message
     */
    @Override
    protected void onMessage(Context context, Intent intent)
    {
        try
        {
            // If an intent carries both extras, only the plain "message" notification is produced
            // and the async multiplayer path is skipped.
            if (intent.hasExtra(EXTRA_MESSAGE))
            {
                PushNotificationManager.generateNotification(context, intent.getStringExtra(EXTRA_MESSAGE));
                if (PushNotificationManager.isDebugBuild())
                {
                    Log.i(TAG, "Received GCM message");
                }
            }
            else if (intent.hasExtra(EXTRA_PLAYBLAZER_MESSAGE))
            {
                // The whole extras bundle is passed on, not just the "msg" value.
                PushNotificationManager.generateNotificationAsyncMP(context, intent.getExtras());
                if (PushNotificationManager.isDebugBuild())
                {
                    Log.i(TAG, "Received async multiplayer message");
                }
            }
            else
            {
                // Intents with neither extra produce no notification and no Unity message.
                if (PushNotificationManager.isDebugBuild())
                {
                    Log.i(TAG, "Received empty GCM message");
                }
            }
        }
        catch (Exception e)
        {
            if (PushNotificationManager.isDebugBuild() && e != null && e.getMessage() != null)
            {
                Log.w(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered when GCM registration fails with a recoverable error
     * 
     * @param context
     *            The context from which the method was called, usually this is
     *            the application context
     * @param errorId
     *            The string error identifier
     */
    @Override
    protected boolean onRecoverableError(Context context, String errorId)
    {
        try
        {
            // Unity gets the same "OnRegistrationFailed" callback as for a fatal error, once for
            // every recoverable error reported.
            PushNotificationManager.sendMessageToUnity("OnRegistrationFailed", errorId);
            if (PushNotificationManager.isDebugBuild())
            {
                Log.i(TAG, "Received recoverable GCM error: " + errorId);
            }
        }
        catch (Exception e)
        {
            if (PushNotificationManager.isDebugBuild() && e != null && e.getMessage() != null)
            {
                Log.w(TAG, e.getMessage());
                e.printStackTrace();
            }
        }

        // The base class's result is returned unchanged, so its retry behaviour is kept even after
        // Unity has been told that registration failed.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Triggered when device registration to GCM is successful
     * 
     * @param context
     *            The context from which the method was called, usually this is
     *            the application context
     * @param regId
     *            The string registration ID to be used in connecting with the
     *            servers
     */
    @Override
    protected void onRegistered(Context context, String regId)
    {
        try
        {
            PushNotificationManager.sendMessageToUnity("OnRegistrationSuccess", regId);
            if (PushNotificationManager.isDebugBuild())
            {
                // The registration id is written to the log only in debug builds.
                Log.i(TAG, "Device registered with GCM. Registration id : " + regId);
            }
        }
        catch (Exception e)
        {
            if (PushNotificationManager.isDebugBuild() && e != null && e.getMessage() != null)
            {
                Log.w(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Triggered when device unregistration to GCM is successful
     * 
     * @param context
     *            The context from which the method was called, usually this is
     *            the application context
     * @param regId
     *            The string last registration ID which is now unregistered
     */
    @Override
    protected void onUnregistered(Context context, String regId)
    {
        try
        {
            // The id passed to Unity is the last one, which is no longer registered.
            PushNotificationManager.sendMessageToUnity("OnUnregistered", regId);
            if (PushNotificationManager.isDebugBuild())
            {
                Log.i(TAG, "Device unregistered from GCM");
            }
        }
        catch (Exception e)
        {
            if (PushNotificationManager.isDebugBuild() && e != null && e.getMessage() != null)
            {
                Log.w(TAG, e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
