package com.uzmap.pkg.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Clear the static caches so each test starts as a new process would.
        ReflectionHelpers.setStaticField(DeviceInfo.class, "infoCache", null);
        ReflectionHelpers.setStaticField(DeviceInfo.InstallationId.class, "cachedInstallationId", null);
    }

    /** A new process: nothing cached, and with {@code clearStored} nothing stored either. */
    private String coldStartDeviceId(boolean clearStored) {
        ReflectionHelpers.setStaticField(DeviceInfo.class, "cachedDeviceId", null);
        if (clearStored) {
            app.getSharedPreferences("UzAppStorage", Context.MODE_PRIVATE).edit().clear().commit();
        }
        return DeviceInfo.getDeviceId(app);
    }

    @Test
    public void deviceIdTakesTheFirstValidIdInOrderAndStoresIt() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        shadowOf(wifiInfo).setMacAddress("0a:1b:2c:3d:4e:5f");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER123");
        // With all four sources valid, the telephony device id comes first.
        assertEquals("356938035643809", coldStartDeviceId(true));

        // This device id is rejected, so the MAC is used next.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("000000000000000");
        assertEquals("0a:1b:2c:3d:4e:5f", coldStartDeviceId(true));
        shadowOf(wifiInfo).setMacAddress("Unknown");
        assertEquals("a1b2c3d4e5f60718", coldStartDeviceId(true));
        // This ANDROID_ID is rejected, which leaves the serial.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("SER123", coldStartDeviceId(true));
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "unknown");
        // With every source rejected, a generated installation id is used.
        String id = coldStartDeviceId(true);

        assertTrue(id.startsWith("APICloud_"));
        assertTrue(new File(app.getFilesDir(), "APICLOUD_INSTANCE_ID").exists());
        // Clearing the cache shows the id is read back from the file, not made again.
        ReflectionHelpers.setStaticField(DeviceInfo.InstallationId.class, "cachedInstallationId", null);
        assertEquals(id, DeviceInfo.InstallationId.getInstallationId(app));
        // The chosen id is also stored in preferences.
        assertEquals(id, app.getSharedPreferences("UzAppStorage", Context.MODE_PRIVATE)
                .getString("device_id", null));
    }

    @Test
    public void validStoredIdWinsAndInvalidOneIsReplaced() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.getSharedPreferences("UzAppStorage", Context.MODE_PRIVATE).edit()
                .putString("device_id", "stored-id-42").commit();
        // A valid stored id is used before any device source.
        assertEquals("stored-id-42", coldStartDeviceId(false));

        app.getSharedPreferences("UzAppStorage", Context.MODE_PRIVATE).edit()
                .putString("device_id", "02:00:00:00:00:00").commit();
        // A rejected stored value is replaced by the first valid source.
        assertEquals("356938035643809", coldStartDeviceId(false));
    }

    @Test
    public void deviceInfoHoldsEncodedPhoneAndEmptyMissingValues() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613800138000");
        shadowOf(wifiInfo).setMacAddress("0a:1b:2c:3d:4e:5f");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");

        JSONObject info = DeviceInfo.getDeviceInfo(app);
        // No telephony device id is set here, so the value is empty, not absent.
        assertEquals("", info.getString("i"));
        assertEquals("0a:1b:2c:3d:4e:5f", info.getString("m"));
        assertEquals("a1b2c3d4e5f60718", info.getString("ai"));
        assertEquals("Kzg2MTM4MDAxMzgwMDA=", info.getString("p")); // Base64 of "+8613800138000"
        assertTrue(info.has("ip"));

        // Changing a returned object must not change the next one, because each call builds a
        // fresh object.
        info.put("i", "changed");
        assertEquals("", DeviceInfo.getDeviceInfo(app).getString("i"));
    }

}
