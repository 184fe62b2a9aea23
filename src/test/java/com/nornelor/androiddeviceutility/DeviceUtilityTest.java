/*
 * Checks DeviceUtility's static getters on Robolectric's Android: the Android id and its two
 * digests, the Wi-Fi MAC and its digest, and the maker and model. Before each test, every declared
 * field of DeviceUtility is reset to the string "null" and UnityPlayer.currentActivity is cleared,
 * so each getter starts with no activity to read from.
 */
package com.nornelor.androiddeviceutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilityTest
{
    @Before
    public void forgetKeptValues() throws Exception
    {
        // DeviceUtility keeps its values for the life of the process, which Robolectric's sandbox
        // outlives.
        for (Field field : DeviceUtility.class.getDeclaredFields())
        {
            // The fields may be private, so access is opened first; set(null, ...) also needs
            // every declared field to be static and able to hold a String, or this reset throws.
            field.setAccessible(true);
            // The string "null", not a Java null, is what the getters are expected to give before
            // any activity exists, so the reset writes that same value.
            field.set(null, "null");
        }
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void androidIdAndHashesWaitForTheActivity()
    {
        assertEquals("null", DeviceUtility.getAndroidId());
        assertEquals("null", DeviceUtility.getAndroidIdMD5());
        assertEquals("null", DeviceUtility.getODIN1());

        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The id is put only after the activity starts, yet the getters then return it, so their
        // earlier "null" answers were not kept.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        assertEquals("abc", DeviceUtility.getAndroidId());
        // These are fixed digests of the id "abc" in lowercase hex; they change if the hashing or
        // its formatting does.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtility.getAndroidIdMD5());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", DeviceUtility.getODIN1());
    }

    @Test
    public void macIdAndHashComeFromTheWifiConnection() throws Exception
    {
        assertEquals("null", DeviceUtility.getMACIdSHA1());

        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // Android 6 and later give every app the same placeholder in place of the Wi-Fi MAC.
        assertNotEquals("02:00:00:00:00:00", DeviceUtility.getMACId());
        // The call above may have kept the device's own MAC, which would hide the one set below.
        // Resetting again drops it, but also clears the activity, which is why the activity is set
        // back on the next line.
        forgetKeptValues();
        UnityPlayer.currentActivity = activity;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceUtility.getMACId());
        assertEquals("317060aa70a5a9e8460261106ff8bc05a2f162b4", DeviceUtility.getMACIdSHA1());
    }

    @Test
    public void makerAndModelAreTheDevicesOwn()
    {
        // The expected values keep their spaces as set, whereas the push tests expect
        // PushNotificationManager's maker and model with underscores.
        ShadowBuild.setManufacturer("Big Maker");
        ShadowBuild.setModel("Phone X 1");
        assertEquals("Big Maker", DeviceUtility.getDeviceManufacturer());
        assertEquals("Phone X 1", DeviceUtility.getDeviceModel());
    }
}
