package com.nornelor.androiddeviceutility;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 *
 * Utility class to retrieve/generate various device-related IDs
 *
 */
public class DeviceUtility
{

    /**
     * Android ID
     */
    private static String sAndroidId = "null";

    /**
     * MD5 hash of android Id
     */
    private static String sAndroidIdMD5 = "null";

    /**
     * Platform independent ODIN1 key
     */
    private static String sOdin1 = "null";

    /**
     * Platform independent MAC ID, present only on devices with WiFi enabled
     */
    private static String sMacId = "null";

    /**
     * Platform independent SHA1 hash of MAC ID, present only on devices with WiFi enabled
     */
    private static String sMacIdSha1 = "null";

    /**
     * Android device manufacturer
     */
    private static String sDeviceManufacturer = "null";

    /**
     * Android device model
     */
    private static String sDeviceModel = "null";

    /**
     * Retrieves the android ID
     * 
     * @return The android ID retrieved for this device
     */
    public static String getAndroidId()
    {
        // The string "null" marks a value not yet obtained. Every getter retries while it holds
        // "null" or null and keeps the first real value for the life of the process.
        if (null == sAndroidId || sAndroidId.equals("null"))
        {
            // If there is no current activity, the call below throws, the exception is caught and
            // the cache stays "null", so the next call tries again.
            Context context = UnityPlayer.currentActivity;
            try
            {
                sAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // If both lookups return null, sAndroidId becomes null and is returned as null,
                // not "null"; the next call retries.
                if (null == sAndroidId)
                {
                    // fallback legacy call
                    sAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
            catch (Exception e)
            {
                Log.w("DeviceUtility", "Could not fetch android id");
            }
        }
        return sAndroidId;
    }

    /**
     * Retrieves the MD5 hash of the ANDROID_ID
     * 
     * @return Lowercase hex MD5 hash of ANDROID_ID
     */
    public static String getAndroidIdMD5()
    {
        if (null == sAndroidIdMD5 || sAndroidIdMD5.equals("null"))
        {
            try
            {
                // Retrieve Android ID
                String id = getAndroidId();
                // Without an Android ID yet, the hash stays "null" and the next call retries. A
                // null Android ID throws here and is caught, with the same result.
                if (id.equals("null"))
                    return sAndroidIdMD5;

                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset.
                md.update(id.getBytes());
                byte[] bytes = md.digest();

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++)
                {
                    // Adding 0x100 forces three hex digits and substring(1) drops the leading "1",
                    // giving two zero-padded digits. For example, 0x0A gives 266, "10a", then
                    // "0a", and -1 gives 511, "1ff", then "ff". The 16-byte MD5 becomes 32
                    // lowercase characters.
                    sb.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
                }
                sAndroidIdMD5 = sb.toString();
            }
            catch (Exception e)
            {
                Log.w("DeviceUtility", "Error while creating MD5 hash of android id");
            }
        }
        return sAndroidIdMD5;
    }

    /**
     * Retrieves the device manufacturer
     * 
     * @return Device manufacturer
     */
    public static String getDeviceManufacturer()
    {
        if (null == sDeviceManufacturer || sDeviceManufacturer.equals("null"))
        {
            try
            {
                // Build fields are static constants, so this only copies the value into the cache.
                sDeviceManufacturer = Build.MANUFACTURER;
            }
            catch (Exception e)
            {
                Log.w("DeviceUtility", "Error while retrieving device manufacturer");
            }
        }

        return sDeviceManufacturer;
    }

    /**
     * Retrieve the device model
     * 
     * @return Device model
     */
    public static String getDeviceModel()
    {
        if (null == sDeviceModel || sDeviceModel.equals("null"))
        {
            try
            {
                sDeviceModel = Build.MODEL;
            }
            catch (Exception e)
            {
                Log.w("DeviceUtility", "Error while retrieving device model");
            }
        }

        return sDeviceModel;
    }

    /**
     * Retrieve the device MAC ID. MAC ID is present only on devices with WiFi
     * enabled
     * 
     * @return A string containing the device MAC address, or "null" if the MAC
     *         could not be obtained
     */
    public static String getMACId()
    {
        if (null == sMacId || sMacId.equals("null"))
        {
            try
            {
                WifiManager wifiMan = (WifiManager) UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInf = wifiMan.getConnectionInfo();
                // getMacAddress() may return null, which is stored and returned as null rather
                // than "null". Android 6 and later give every app the placeholder
                // 02:00:00:00:00:00 in place of the MAC.
                if (wifiInf != null && !"02:00:00:00:00:00".equals(wifiInf.getMacAddress()))
                {
                    sMacId = wifiInf.getMacAddress();
                }
                else
                {
                    // Fall back to the hardware address of the wlan0 interface
                    List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                    // The loop does not stop at the first match, so a later "wlan0" entry
                    // overwrites an earlier one.
                    for (NetworkInterface intf : interfaces)
                    {
                        if (intf.getName().equalsIgnoreCase("wlan0"))
                        {
                            byte[] mac = intf.getHardwareAddress();
                            if (mac != null)
                            {
                                StringBuilder buf = new StringBuilder();
                                // "%02X" gives two uppercase digits for each byte, including
                                // negative bytes (-1 gives "FF"). Six bytes give
                                // "AA:BB:CC:DD:EE:FF", 17 characters after the trailing colon is
                                // removed.
                                for (int idx = 0; idx < mac.length; idx++)
                                    buf.append(String.format("%02X:", mac[idx]));
                                if (buf.length() > 0)
                                    buf.deleteCharAt(buf.length() - 1);
                                sMacId = buf.toString();
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Log.w("DeviceUtility", "Error while retrieving MAC address");
            }
        }

        return sMacId;
    }

    /**
     * Return a platform independent SHA1 hash of the MAC ID. MAC ID is present
     * only on devices with WiFi enabled
     * 
     * @return A string containing the device SHA1 hash of the MAC ID, or "null"
     *         if the hash could not be obtained
     */
    public static String getMACIdSHA1()
    {
        if (null == sMacIdSha1 || sMacIdSha1.equals("null"))
        {
            try
            {
                // Obtain MAC address, if possible
                String mac = getMACId();
                // If getMACId() returned null, this throws and is caught, and the hash stays
                // "null".
                if (!mac.equals("null"))
                {
                    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                    sha1.update(mac.getBytes());
                    byte[] bytes = sha1.digest();

                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < bytes.length; i++)
                    {
                        // SHA-1 gives 20 bytes, so the hash is 40 lowercase hex characters.
                        sb.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
                    }
                    sMacIdSha1 = sb.toString();
                }
            }
            catch (Exception e)
            {
                Log.w("DeviceUtility", "Error while retrieving SHA1 hash of MAC address");
            }
        }

        return sMacIdSha1;
    }

    /**
     * Computes the platform-independent ODIN1 key
     * 
     * @return A string containing the ODIN1 id
     */
    public static String getODIN1()
    {
        if (null == sOdin1 || sOdin1.equals("null"))
        {
            try
            {
                // Retrieve Android ID
                String id = getAndroidId();
                // Without an Android ID yet, the hash stays "null" and the next call retries.
                if (id.equals("null"))
                    return sOdin1;

                // This hashes the same Android ID as getAndroidIdMD5(), but with SHA-1, giving 40
                // hex characters instead of 32.
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                messageDigest.update(id.getBytes());
                byte[] bytes = messageDigest.digest();

                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < bytes.length; i++)
                {
                    sb.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
                }
                sOdin1 = sb.toString();
            }
            catch (Exception e)
            {
                Log.w("DeviceUtility", "Error while retrieving ODIN1");
            }
        }

        return sOdin1;
    }
}
