// Stand-in for the GCM client library's base service: it hands the intents that GCM sends to the
// app's handlers.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService
{
    protected GCMBaseIntentService(String... senderIds)
    {
        super("GCMIntentService-" + TextUtils.join(",", senderIds));
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total)
    {
    }

    /**
     * @return Whether registration should be tried again; the stand-in makes no second try
     */
    protected boolean onRecoverableError(Context context, String errorId)
    {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent)
    {
        Context context = getApplicationContext();
        String action = intent.getAction();
        // This stub handles only these two actions and releases no wake lock afterwards, whereas
        // the GCM library's service also handles its own retry action and releases the wake lock
        // that its receiver took.
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action))
        {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            if (regId != null)
            {
                onRegistered(context, regId);
            }
            else if (unregistered != null)
            {
                onUnregistered(context, unregistered);
            }
            else if (GCMRegistrar.ERROR_SERVICE_NOT_AVAILABLE.equals(error))
            {
                onRecoverableError(context, error);
            }
            else
            {
                onError(context, error);
            }
        }
        else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action))
        {
            if ("deleted_messages".equals(intent.getStringExtra("message_type")))
            {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            }
            else
            {
                onMessage(context, intent);
            }
        }
    }
}
