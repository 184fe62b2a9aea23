/*
 * Connects a Unity game to Android push messaging through GCM: it registers the device, reports
 * the registration id to a Unity game object, and turns incoming payloads into status-bar
 * notifications. There are two notification paths. A JSON string carrying message, url and pnid
 * yields a notification whose tap is broadcast to NotificationOpenedReceiver. A Bundle of
 * multiplayer event fields yields a notification whose tap opens the app's launcher activity. Both
 * paths share the static NOTIFICATION_ID counter, every catch block logs only when the debug flag
 * is set, and register passes whatever SENDER_ID initialize stored, so initialize has to run first
 * for that value to be present.
 */
package com.nornelor.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

// IMPORTANT :
// Register broadcast receiver for notification tap event in the Androidmanifest.xml file
public class PushNotificationManager
{	
	private static final String TAG 							= "PushNotificationManager";
	private static final String ANDROID_OS_UNKNOWN 				= "unknown";
	private static final String ANDROID_SDK_VERSION_UNKNOWN 	= "unknown";
	private static final String APP_VERSION_UNKNOWN 			= "unknown";
	private static final String DEVICE_ID_UNKNOWN 				= "unknown";
	private static final String DEVICE_MANUFACTURER_UNKNOWN		= "unknown";
	private static final String DEVICE_MODEL_UNKNOWN			= "unknown";
	private static final String LOCALE_UNKNOWN 					= "unknown";
	
	/**
	 * Written only by register, from GCMRegistrar's stored registration id.
	 */
	private static String sRegistrationId 	= null;
	
	/**
	 * Gates the Log.w and printStackTrace calls in the catch blocks; it is changed through
	 * setDebug.
	 */
	static boolean IS_DEBUG_BUILD = false;
	/**
	 * Stored by initialize; getSenderId replaces an empty value with a random one.
	 */
	static String  SENDER_ID = null;
	/**
	 * Target object name for every UnitySendMessage call; initialize overwrites this default.
	 */
	static String GAME_OBJECT_NAME	= "_PushNotificationManagerAuto";
	/**
	 * Starts at 1 and is incremented after each posted notification, so each notification gets its
	 * own id and does not replace the previous one. The same value is the PendingIntent request
	 * code, so FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier notification's
	 * intent.
	 */
	private static int NOTIFICATION_ID = 1;

	static void generateNotification(Context aContext, String aMsg)
	{		
		// A null context or payload is ignored silently.
		if(aContext == null || aMsg == null)
			return;
		
		try
		{
			JSONObject lObj = new JSONObject(aMsg);
			
			String lMessageStr = "";			
			String lUrlStr 	   = "";
			// Stays "-1" when the payload has no pnid, and that value is still put on the tap
			// intent.
			String lPNIdStr   = "-1";

			if (lObj.has("message"))
				lMessageStr = lObj.getString("message");
		
			if(lObj.has("url"))
				lUrlStr	  = lObj.getString("url");
			
			if(lObj.has("pnid"))
				lPNIdStr  = lObj.getString("pnid");
			
			// Checked after the optional fields are read. A payload such as {"url":"x"} with no
			// message key posts nothing.
			if(!lObj.has("message"))
				return;

			// Create an intent and pending intent for the broadcast receiver
			Intent lNotificationClickReceiverIntent = new Intent(aContext,NotificationOpenedReceiver.class);
			// The url extra is added only when non-empty; pnid is always added.
			if(!TextUtils.isEmpty(lUrlStr))
				lNotificationClickReceiverIntent.putExtra("url", lUrlStr);
			lNotificationClickReceiverIntent.putExtra("pnid", lPNIdStr);
			PendingIntent lPendingIntent = PendingIntent.getBroadcast(aContext,NOTIFICATION_ID,lNotificationClickReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Create the notification message
			long lWhen = System.currentTimeMillis();
			NotificationManager lNotificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder lNotificationBuilder = new NotificationCompat.Builder(aContext)
					.setContentText(lMessageStr)
					.setWhen(lWhen)
					.setContentIntent(lPendingIntent)
					.setAutoCancel(true);

			// getIdentifier returns 0 when the resource is absent, so the title and ticker are set
			// only if the app defines an app_name string.
			int lAppNameStringId = aContext.getResources().getIdentifier("app_name", "string", aContext.getPackageName());
			if(lAppNameStringId != 0)
				lNotificationBuilder.setContentTitle(aContext.getString(lAppNameStringId)).setTicker(aContext.getString(lAppNameStringId));
					
			// Likewise, the small icon is set only if an app_icon drawable exists.
			int lAppIconId = aContext.getResources().getIdentifier("app_icon", "drawable", aContext.getPackageName());
			if(lAppIconId != 0)
				lNotificationBuilder.setSmallIcon(lAppIconId);
				
			Notification lNotification = lNotificationBuilder.getNotification();
			lNotificationManager.notify(NOTIFICATION_ID, lNotification);
			NOTIFICATION_ID = NOTIFICATION_ID + 1; 
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}
	}
	
	// Builds notifications for the custom multiplayer message types
	static void generateNotificationAsyncMP(Context aContext, Bundle bundle)
	{
		// Reads the event type from "msg", or from "type" when "msg" is absent. If both are
		// absent, strMessage stays null and the indexOf call below throws, which the catch turns
		// into no notification.
		try 
		{
			String strMessage = (String) bundle.get("msg");
			if(strMessage == null)
			{
				 strMessage = (String) bundle.get("type");
			}

			// Prints every extra to stdout. Each value is cast to String, so a non-String extra
			// throws ClassCastException here and the method ends without posting anything.
			for(String key : bundle.keySet())
			{
				String value = (String)bundle.get(key);
				System.out.println("NotifySysAsyncMP Key "+key+" "+value); 
			}                                      
			
			System.out.println("NotifySysAsyncMP "+ strMessage);

			// for updated notification manager 
			NotificationManager lNotificationManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);

			String vContentText="";
			boolean vHasNotification=false;
			System.out.println("NotifySysAsyncMP before ICON");
		
			System.out.println("NotifySysAsyncMP after ICON");
			
			System.out.println("NotifySysAsyncMP before compare");
			// Types are matched by substring and the first branch that matches wins. A type such
			// as "new_challenge_reply" therefore takes this branch, not the challenge_reply one.
			if(strMessage.indexOf("new_challenge") !=-1)
			{
				// from_user holds a JSON string. getString throws if first_name or last_name is
				// missing, which ends the method through the catch.
				JSONObject lFromUserObject = new JSONObject((String) bundle.get("from_user"));
				String strFirstName = lFromUserObject.getString("first_name");
				String lStrFirstName = null;
				// An empty name, or the literal text null in any case, becomes one space. Example:
				// first "null", last "smith" gives " " + " " + "smith" = "  smith", which
				// toTitleCase turns into "  Smith".
				if(TextUtils.isEmpty(strFirstName) || strFirstName.toLowerCase().equals("null"))
				{
					lStrFirstName = " ";
				}
				else
				{
					lStrFirstName = strFirstName;
				}
				
				String strLastName = lFromUserObject.getString("last_name");
				String lStrLastName = null;
				if(TextUtils.isEmpty(strLastName) || strLastName.toLowerCase().equals("null"))
				{
					lStrLastName = " ";
				}
				else
				{
					lStrLastName = strLastName;
				}
				vContentText = "Your Match with " + toTitleCase(lStrFirstName+" "+lStrLastName) + " is ready for your turn!";
				vHasNotification=true;
			}
			else if(strMessage.indexOf("challenge_reply") !=-1)
			{
				JSONObject lFromUserObject = new JSONObject((String) bundle.get("from_user"));
				String strFirstName = lFromUserObject.getString("first_name");
				String lStrFirstName = null;
				if(TextUtils.isEmpty(strFirstName) || strFirstName.toLowerCase().equals("null"))
				{
					lStrFirstName = " ";
				}
				else
				{
					lStrFirstName = strFirstName;
				}
				
				String strLastName = lFromUserObject.getString("last_name");
				String lStrLastName = null;
				if(TextUtils.isEmpty(strLastName) || strLastName.toLowerCase().equals("null"))
				{
					lStrLastName = " ";
				}
				else
				{
					lStrLastName = strLastName;
				}
				
				vContentText = toTitleCase(lStrFirstName+" "+lStrLastName)+" has replied to your challenge.";
				vHasNotification=true;
			}
			else if(strMessage.indexOf("gift_requested") !=-1)
			{
				JSONObject lFromUserObject = null;
				// A gift request's sender is read from event.from_user when an "event" extra
				// exists, and from the top-level from_user otherwise.
				if(bundle.containsKey("event"))
				{
					lFromUserObject = new JSONObject((String) bundle.get("event")).getJSONObject("from_user");
				}
				else
				{
					lFromUserObject = new JSONObject((String) bundle.get("from_user"));
				}
				String strFirstName = lFromUserObject.getString("first_name");
				String lStrFirstName = null;
				if(TextUtils.isEmpty(strFirstName) || strFirstName.toLowerCase().equals("null"))
				{
					lStrFirstName = " ";
				}
				else
				{
					lStrFirstName = strFirstName;
				}
				
				String strLastName = lFromUserObject.getString("last_name");
				String lStrLastName = null;
				if(TextUtils.isEmpty(strLastName) || strLastName.toLowerCase().equals("null"))
				{
					lStrLastName = " ";
				}
				else
				{
					lStrLastName = strLastName;
				}
				
				vContentText = toTitleCase(lStrFirstName+" "+lStrLastName)+" needs your help!";
				vHasNotification=true;
			}
			else if(strMessage.indexOf("gift_received") !=-1)
			{
				JSONObject lFromUserObject = null;
				// Same sender lookup as for gift_requested.
				if(bundle.containsKey("event"))
				{
					lFromUserObject = new JSONObject((String) bundle.get("event")).getJSONObject("from_user");
				}
				else
				{
					lFromUserObject = new JSONObject((String) bundle.get("from_user"));
				}
				String strFirstName = lFromUserObject.getString("first_name");
				String lStrFirstName = null;
				if(TextUtils.isEmpty(strFirstName) || strFirstName.toLowerCase().equals("null"))
				{
					lStrFirstName = " ";
				}
				else
				{
					lStrFirstName = strFirstName;
				}
				
				String strLastName = lFromUserObject.getString("last_name");
				String lStrLastName = null;
				if(TextUtils.isEmpty(strLastName) || strLastName.toLowerCase().equals("null"))
				{
					lStrLastName = " ";
				}
				else
				{
					lStrLastName = strLastName;
				}
				
				vContentText = toTitleCase(lStrFirstName+" "+lStrLastName)+" has sent you a gift!";
				vHasNotification=true;
			}
			else if(strMessage.indexOf("energy_gifted") !=-1)
			{
				JSONObject lFromUserObject = new JSONObject((String) bundle.get("from_user"));
				String strFirstName = lFromUserObject.getString("first_name");
				String lStrFirstName = null;
				if(TextUtils.isEmpty(strFirstName) || strFirstName.toLowerCase().equals("null"))
				{
					lStrFirstName = " ";
				}
				else
				{
					lStrFirstName = strFirstName;
				}
				
				String strLastName = lFromUserObject.getString("last_name");
				String lStrLastName = null;
				if(TextUtils.isEmpty(strLastName) || strLastName.toLowerCase().equals("null"))
				{
					lStrLastName = " ";
				}
				else
				{
					lStrLastName = strLastName;
				}
				
				vContentText = toTitleCase(lStrFirstName+" "+lStrLastName)+" has sent you a gift! Check & Redeem Now!.";
				vHasNotification=true;
			}
			else if(strMessage.indexOf("league_completed") !=-1)
			{
				// This type needs no sender data.
				vContentText ="Weekly League Finished! Check & compare your weekly scores!";
				vHasNotification=true;
			}

			// Unknown message types produce no notification
			if(vHasNotification==false)
			{
				return;
			}
			System.out.println("NotifySysAsyncMP after compare");
			// A tap opens the app's own launcher activity once (FLAG_ONE_SHOT). The request code
			// is the current counter value, so each notification's intent stays distinct.
			PendingIntent pendingIntent = PendingIntent.getActivity(aContext, NOTIFICATION_ID,aContext.getPackageManager().getLaunchIntentForPackage(aContext.getPackageName()), PendingIntent.FLAG_ONE_SHOT );
			// Uses the device's default notification sound, and a green light that is on for 300
			// ms and off for 1000 ms.
			Uri vSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			// Create the notification message
			long lWhen = System.currentTimeMillis();
			NotificationCompat.Builder builder= new NotificationCompat.Builder(aContext)
					.setContentText(vContentText)
					.setWhen(lWhen)
					.setSound(vSoundUri)
				    .setLights(Color.GREEN, 300, 1000)
					.setContentIntent(pendingIntent)
					.setAutoCancel(true);
			
					int lAppNameStringId = aContext.getResources().getIdentifier("app_name", "string", aContext.getPackageName());
					if(lAppNameStringId != 0)
						builder.setContentTitle(aContext.getString(lAppNameStringId)).setTicker(aContext.getString(lAppNameStringId));
					
					int lAppIconId = aContext.getResources().getIdentifier("app_icon", "drawable", aContext.getPackageName());
					if(lAppIconId != 0)
						builder.setSmallIcon(lAppIconId);
				
					Notification lNotification = builder.getNotification();
					// Shares the counter with generateNotification, so ids from the two paths do
					// not overlap within one process.
					lNotificationManager.notify(NOTIFICATION_ID, lNotification);
					NOTIFICATION_ID = NOTIFICATION_ID + 1;
		} 
		catch (Exception e) 
		{
			// Failures here go to stdout whether or not the debug flag is set.
			System.out.println("NotifySysAsyncMP Exception "+e.toString());
			}
	}
	
	
	
	/**
	 * Reads versionName through UnityPlayer.currentActivity. Any exception, such as having no
	 * current activity, leaves "unknown".
	 */
	public static String getAppVersion() 
	{
		String lVersion = APP_VERSION_UNKNOWN;
		
		try
		{
			lVersion = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(),0).versionName;
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}

		//The version name of this package, as specified by the <manifest> tag's versionName attribute.
		return lVersion;
	}
	
	/**
	 * Returns the release string, for example "4.4"; "unknown" is returned only if reading it
	 * throws.
	 */
	public static String getDeviceAndroidOSVersion() 
	{		
		String lVersion = ANDROID_OS_UNKNOWN;

		try
		{
			lVersion = Build.VERSION.RELEASE;
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}
		
		//The user-visible version string. E.g., "1.0" or "3.4b5".
		return lVersion;		
	}

	/**
	 * Returns the API level as a decimal string, for example "19".
	 */
	public static String getDeviceAndroidSDKVersion() 
	{		
		String lVersion = ANDROID_SDK_VERSION_UNKNOWN;
		
		try
		{
			lVersion = String.valueOf(Build.VERSION.SDK_INT);
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}
		
		//The user-visible SDK version of the framework; its possible values are defined in Build.VERSION_CODES.
		return lVersion;		
	}

	/**
	 * Reads ANDROID_ID through the current Unity activity's content resolver. The fallback applies
	 * only when an exception is thrown; any other result is returned as Settings.Secure gives it.
	 */
	public static String getDeviceId() 
	{
		String lDeviceId = DEVICE_ID_UNKNOWN;

		try
		{
			lDeviceId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}
		
		return lDeviceId;
	}

	/**
	 * Spaces become underscores, so "Some Maker" becomes "Some_Maker".
	 */
	public static String getDeviceManufacturer() 
	{		
		String lDeviceManufacturer = DEVICE_MANUFACTURER_UNKNOWN;

		try
		{
			lDeviceManufacturer =  Build.MANUFACTURER.replace(' ', '_');
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}
		
		return lDeviceManufacturer;
	}
	
	/**
	 * Same space-to-underscore rule as the manufacturer, for example "Model X 2" becomes
	 * "Model_X_2".
	 */
	public static String getDeviceModel() 
	{		
		String lDeviceModel = DEVICE_MODEL_UNKNOWN;
		
		try
		{
			lDeviceModel =  Build.MODEL.replace(' ', '_');
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}
		
		return lDeviceModel;
		
	}
	
	/**
	 * Returns Locale.toString form, for example "en_US".
	 */
	public static String getLocale() 
	{		
		String lLocale = LOCALE_UNKNOWN;

		try
		{
			lLocale = Locale.getDefault().toString();
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}

		return lLocale;		
	}

	/**
	 * When SENDER_ID is null or empty, it is replaced for the rest of the process by a time-seeded
	 * random long, which may be negative, for example "-4821…". A non-empty value is returned
	 * unchanged.
	 */
	public static String getSenderId()
	{
		if (TextUtils.isEmpty(SENDER_ID))
			SENDER_ID = String.valueOf((new Random(new Date().getTime())).nextLong());

		return SENDER_ID;
	}

	/**
	 * Stores both values as given, with no checks. GAME_OBJECT_NAME changes for later Unity
	 * messages, including delayed retries that have not yet run.
	 */
	public static void initialize(String senderId, String gameObjectStr) 
	{
		SENDER_ID = senderId;
		GAME_OBJECT_NAME = gameObjectStr;
	}
	
	@SuppressWarnings("all")
	public static boolean isDebugBuild()
	{
		return IS_DEBUG_BUILD;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for example a
	 * broadcast receiver. Starting an activity from such a context without the flag throws.
	 * Failures such as a malformed URL or no handler are swallowed.
	 */
	static void launchBrowser(Context aContext, String aUrl)
	{
		try 
		{
			Intent lIntent = new Intent(Intent.ACTION_VIEW);
			lIntent.setData(Uri.parse(aUrl));
			lIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aContext.startActivity(lIntent);
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}

	}
	
	/**
	 * Starts this package's launcher activity. Unlike launchBrowser, it adds no NEW_TASK flag
	 * here.
	 */
	static void launchMainActivity(Context aContext)
	{
		try 
		{
			aContext.startActivity(aContext.getPackageManager().getLaunchIntentForPackage(aContext.getPackageName()));
		}
		catch(Exception e)
		{
			if (isDebugBuild() && e!=null  && e.getMessage()!=null)
			{
				Log.w(TAG, e.getMessage());
				e.printStackTrace();				
			}
		}
	}
	
	/**
	 * Releases GCMRegistrar's resources tied to the current Unity activity; errors are swallowed.
	 */
	@SuppressWarnings("all")
	public static void onApplicationQuit()
	{
        try
        {
            GCMRegistrar.onDestroy(UnityPlayer.currentActivity);
        }
        catch(Exception e)
        {
        	if (isDebugBuild() && e!=null  && e.getMessage()!=null)
        	{
        		Log.w(TAG, e.getMessage());
        		e.printStackTrace();				
        	}
        }
	}

	/**
	 * checkDevice and checkManifest throw when GCM is unusable; that throw is caught below and
	 * nothing is registered. With no stored id, a registration request is sent using SENDER_ID and
	 * its result arrives asynchronously outside this method. With a stored id, Unity is told at
	 * once through OnRegistrationSuccess.
	 */
	public static void register()
	{
		try 
		{
	        GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
	        GCMRegistrar.checkManifest(UnityPlayer.currentActivity);

	        sRegistrationId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
	        if (TextUtils.isEmpty(sRegistrationId)) 
	        {
	            GCMRegistrar.register(UnityPlayer.currentActivity, SENDER_ID);
	        } 
	        else 
	        {
	            sendMessageToUnity("OnRegistrationSuccess", sRegistrationId);
	            if (isDebugBuild())
	            	Log.i(TAG, "Device registered with GCM. Registration id : " + sRegistrationId);
	        }   
		}
		catch(Exception e)
		{
        	if (isDebugBuild() && e!=null  && e.getMessage()!=null)
        	{
        		Log.w(TAG, e.getMessage());
        		e.printStackTrace();				
        	}
		}
	}

	/**
	 * UnsatisfiedLinkError means Unity's native side is not reachable yet. The message is then
	 * retried exactly once, 20 seconds later, on a named Timer thread; any other failure is only
	 * logged.
	 */
	static void sendMessageToUnity(final String aMethodName, final String aMethodArgument)
	{
		try
		{
			UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, aMethodName, aMethodArgument);
		}
		catch(UnsatisfiedLinkError e) // Unity not ready yet: retry once after a delay
		{
			final Timer timer = new Timer("unitysendmessage");
			timer.schedule(new TimerTask() 
			{				
				@Override
				public void run() 
				{				
					try
					{
						UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, aMethodName, aMethodArgument);
					}
					catch(UnsatisfiedLinkError g)
					{
                    	Log.w(TAG, "Could not notify Unity for " + aMethodName + " event as gameobject is not yet active");
					}
					catch(Exception h)
					{
                    	Log.w(TAG, "Could not notify Unity for " + aMethodName + " event");
					}
					finally
					{
	                    // Cancelling both the task and the timer ends the timer's thread after
	                    // this single attempt, whether it succeeded or not.
	                    cancel();
	                    timer.cancel();
					}
				}
			}, 20 * 1000);
		}
		catch (Exception e) 
		{
			Log.w(TAG, "Could not notify Unity for " + aMethodName + " event");
		}
	}


	/**
	 * Affects only later logging; messages already skipped are not replayed.
	 */
	public static void setDebug(boolean isActivated)
	{
		IS_DEBUG_BUILD = isActivated;
		return;
	}
	
	// Upper-cases the first letter of each word (after space, apostrophe, hyphen or slash) and lower-cases the rest
	public static String toTitleCase(String input) 
	{
	    StringBuilder titleCase = new StringBuilder();
	    boolean nextTitleCase = true;

	    for (char c : input.toCharArray()) 
	    {
	        if (nextTitleCase) 
	        {
	            c = Character.toUpperCase(c);
	        } 
	        else 
	        {
	            c = Character.toLowerCase(c);
	        }

	        titleCase.append(c);
	        // The next character is upper-cased only if this one is a space, apostrophe, hyphen or
	        // slash. Example: "o'neil-SMITH" becomes "O'Neil-Smith". A null input throws at
	        // toCharArray.
	        nextTitleCase = " '-/".indexOf(c) >= 0;
	    }

	    return titleCase.toString();
	}
	
	/**
	 * Asks GCMRegistrar to unregister the current activity's app. The cached sRegistrationId is
	 * not cleared here.
	 */
	public static void unRegister()
	{
		try 
		{
			GCMRegistrar.unregister(UnityPlayer.currentActivity);
		}
		catch(Exception e)
		{
        	if (isDebugBuild() && e!=null  && e.getMessage()!=null)
        	{
        		Log.w(TAG, e.getMessage());
        		e.printStackTrace();				
        	}
		}
	}
	
}
