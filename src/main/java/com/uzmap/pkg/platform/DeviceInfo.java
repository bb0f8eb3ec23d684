/*
 * Produces device identifiers and a small JSON object of device details. getDeviceId first tries
 * the id saved in the "UzAppStorage" preferences. If that id fails isValidId, it tries a chain of
 * sources (IMEI, Wi-Fi or interface MAC, ANDROID_ID, serial, then a per-install UUID kept in a
 * file), saves the chosen value and holds it in a static field. getDeviceInfo collects the IMEI,
 * MAC, ANDROID_ID, phone number and local IP once and keeps its builder for later calls. Each
 * platform lookup swallows its exceptions and yields null, which callers treat as a reason to try
 * the next source or as an empty string.
 */
package com.uzmap.pkg.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.uzmap.pkg.common.util.StringUtil;
import com.uzmap.pkg.uzcore.external.JsonObjectBuilder;
import com.uzmap.pkg.uzcore.external.UiCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Keeps a random id in a file named APICLOUD_INSTANCE_ID in the app's files directory. The
     * file is created on first use and read back on every later start, so the id stays the same
     * until the file is removed.
     */
    public static class InstallationId {

        private static String cachedInstallationId = null;

        /**
         * Synchronized, so two threads cannot both create the file. If creating or reading fails,
         * the cache stays null and null is returned, so the next call tries again.
         */
        public synchronized static String getInstallationId(Context context) {
            if (cachedInstallationId == null) {

                File installation = new File(context.getFilesDir(), "APICLOUD_INSTANCE_ID");
                try {
                    if (!installation.exists()) {
                        createIdFile(installation);
                    }
                    cachedInstallationId = readIdFile(installation);
                } catch (Exception e) {}

            }
            return cachedInstallationId;
        }

        private static String readIdFile(File installation) throws IOException {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes;
            try {
                // The whole file is read into one array and decoded with the platform default
                // charset, the same charset createIdFile uses to encode it.
                bytes = new byte[(int) f.length()];
                f.readFully(bytes);
            } finally {
                f.close();
            }
            return new String(bytes);
        }

        private static void createIdFile(File installation) throws IOException {
            FileOutputStream out = new FileOutputStream(installation);
            // The stored value is "APICloud_" followed by the 36-character UUID string, 45
            // characters in all.
            String id = "APICloud_" + UUID.randomUUID().toString();
            try {
                out.write(id.getBytes());
            } catch (IOException e) {
                // An empty or partial file would be read back as the id; drop it so the next call retries.
                installation.delete();
                throw e;
            } finally {
                out.close();
            }
        }

    }

    private static String cachedDeviceId = null;

    /**
     * A stored id is used only if it passes isValidId; otherwise it is replaced. When the resolved
     * id is empty, nothing is stored and the cache stays empty, so later calls repeat the whole
     * lookup.
     */
    public static String getDeviceId(final Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        String deviceId = readStoredDeviceId(context);
        if (!isValidId(deviceId)) {
            deviceId = resolveDeviceId(context);
            storeDeviceId(context, deviceId);
        }

        cachedDeviceId = deviceId;

        return cachedDeviceId;
    }

    /**
     * get device id
     *
     * @return device id
     */
    private static String resolveDeviceId(Context context) {
        // Sources are tried in a fixed order and the first one that passes isValidId is returned.
        // The installation id at the end is returned without that check.
        String deviceId = getImei(context);
        if (isValidId(deviceId)) {
            return deviceId;
        }

        deviceId = getWifiMacAddress(context);
        if (isValidId(deviceId)) {
            return deviceId;
        }

        deviceId = getAndroidId(context);
        if (isValidId(deviceId)) {
            return deviceId;
        }

        deviceId = getSerial();
        if (isValidId(deviceId)) {
            return deviceId;
        }

        deviceId = getInstallationIdFallback(context);

        return deviceId;
    }

    /**
     * android_id to identify device
     */
    private static String getAndroidId(Context context) {
        String android_id = null;
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {}
        return android_id;
    }

    /**
     * imei to identify device
     */
    private static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure here, such as a missing service or a denied permission, is swallowed and
            // leaves null.
            imei = telephonyManager.getDeviceId();
        } catch (Exception e) {}
        return imei;
    }

    /**
     * get real mac address
     */
    private static String getWifiMacAddress(Context context) {
        String macAddress = null;

        try {
            final WifiManager wifiManager = (WifiManager)
                    context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }

        // When the Wi-Fi service returns no address or the fixed 02:00:00:00:00:00 value, the
        // hardware address of the interface that holds the local IP is used instead.
        if (TextUtils.isEmpty(macAddress)
                || TextUtils.equals(macAddress, "02:00:00:00:00:00")) {
            macAddress = getHardwareMac();
        }

        return macAddress;
    }

    /**
     * serial to identify device
     */
    private static String getSerial() {
        String serial = null;
        try {
            // SERIAL is read by reflection. A missing field or a null value ends in the catch and
            // leaves null.
            serial = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {}
        return serial;
    }

    /**
     * phone number
     */
    private static String getPhoneNumber(Context context) {
        String phoneNumber = null;
        try {
            TelephonyManager tMgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tMgr.getLine1Number();
        } catch (Exception e) {}
        return phoneNumber;
    }

    /**
     * Installation id to identify device
     *
     * @see InstallationId#getInstallationId(android.content.Context)
     */
    private static String getInstallationIdFallback(Context context) {
        return InstallationId.getInstallationId(context);
    }

    /**
     * mac
     */
    private static String getHardwareMac() {
        String ret = null;
        try {
            // The interface is found through the address that getLocalIpAddress picks, and only a
            // 6-byte hardware address is formatted.
            NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress
                    .getByName(getLocalIpAddress()));
            byte[] macBytes = ne.getHardwareAddress();
            if (null != macBytes && macBytes.length == 6) {
                ret = "";
                for (byte bt : macBytes) {
                    // Each byte becomes two lowercase hex digits and a colon, for example 0x0a and
                    // 0xff give "0a:ff:". Negative bytes print as their unsigned value. The
                    // trailing colon is cut on the next line.
                    ret += String.format("%02x:", bt);
                }
                ret = ret.substring(0, ret.length() - 1);
            }
        } catch (Exception e) {}
        return ret;
    }

    /**
     * ip
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first address, IPv4 or IPv6, in interface enumeration order that
                    // is neither loopback nor link-local. Returns null when there is none or when
                    // enumeration fails.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Read device id from storage device.
     */
    private static String readStoredDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("UzAppStorage",
                UiCompat.preferencesMode);
        String deviceId = preferences.getString("device_id", null);
        return deviceId;
    }

    /**
     * Store device id on storage device.
     */
    private static void storeDeviceId(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("UzAppStorage",
                UiCompat.preferencesMode);
        // commit writes synchronously, using the same file name and key that readStoredDeviceId
        // reads. Empty ids are never written.
        preferences.edit().putString("device_id", deviceId).commit();
    }

    /**
     * Rejects empty ids, ids containing "unknown" in any case, two fixed placeholder values, and
     * ids made of one repeated character.
     */
    private static boolean isValidId(String id) {
        if (TextUtils.isEmpty(id)
                || id.toLowerCase().contains("unknown")
                || "02:00:00:00:00:00".equals(id)
                || "9774d56d682e549c".equals(id)) {
            return false;
        }

        final int length = id.length();
        final char first = id.charAt(0);
        boolean isUniqueChars = true;
        // Example: "000000000000000" never finds a differing character and is rejected. A
        // one-character id skips the loop and is rejected too.
        for (int i = 1; i < length; ++i) {
            final char another = id.charAt(i);
            if (another != first) {
                isUniqueChars = false;
                break;
            }
        }

        return !isUniqueChars;
    }

    private static JsonObjectBuilder infoBuilder = null;

    private static JsonObjectBuilder infoCache = null;

    /**
     * The first call collects the values and keeps the builder; later calls only call build on it
     * again, so changes such as a new IP are not seen. Unlike getDeviceId, these values are not
     * filtered by isValidId, and missing ones become empty strings.
     */
    public static final JSONObject getDeviceInfo(final Context ctx) {
        if (infoCache != null) {
            return infoCache.build();
        }

        JsonObjectBuilder builder = new JsonObjectBuilder();

        String imei = getImei(ctx);
        imei = TextUtils.isEmpty(imei) ? "" : imei;
        builder.put("i", imei);

        String mac = getWifiMacAddress(ctx);
        mac = TextUtils.isEmpty(mac) ? "" : mac;
        builder.put("m", mac);

        String android_id = getAndroidId(ctx);
        android_id = TextUtils.isEmpty(android_id) ? "" : android_id;
        builder.put("ai", android_id);

        String phone = getPhoneNumber(ctx);
        // The phone number goes through StringUtil.encode before it is stored; a missing number
        // stays an empty string.
        phone = TextUtils.isEmpty(phone) ? "" : StringUtil.encode(phone);
        builder.put("p", phone);

        String ip = getLocalIpAddress();
        ip = TextUtils.isEmpty(ip) ? "" : ip;
        builder.put("ip", ip);

        infoCache = builder;

        return infoCache.build();
    }

}
