// Stand-in for the Unity engine's player class, which the game supplies on a device. It keeps the
// game's activity and writes each message for the game's scripts to the Android log (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    /**
     * The game's running activity, set by UnityPlayerActivity; null while Unity isn't running
     */
    public static Activity currentActivity;

    /**
     * Hands a message to a game object's method. Throws UnsatisfiedLinkError while Unity isn't
     * running, as the engine's native call does before the engine is loaded.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String argument)
    {
        if (currentActivity == null)
        {
            throw new UnsatisfiedLinkError("Unity is not loaded");
        }
        Log.i("Unity", gameObject + "." + methodName + "(" + argument + ")");
    }
}
