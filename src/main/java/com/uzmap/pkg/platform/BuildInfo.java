/*
 * Holds build facts read once when the class loads, a cloud switch read from APICloud, and the
 * MIUI version. getMiuiVersion reads that version through reflection and stores it in
 * miuiVersionCache, so after a successful read the property is not read again.
 */
package com.uzmap.pkg.platform;

import android.os.Build;

import com.uzmap.pkg.openapi.APICloud;

import java.lang.reflect.Method;

/**
 * 构建信息，包括 Android 系统版本与 MIUI 版本检测。
 */
public final class BuildInfo {

    public static int sdkInt = Build.VERSION.SDK_INT;
    public static String release = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";

    public static boolean isAndroid5() {
        // Only the first character is compared, so "5.0" and "5.1.1" both match.
        return release.startsWith("5");
    }

    /**
     * 读取 APICloud 中的开关状态。
     */
    public static boolean isCloudEnabled() {
        return APICloud.cloudEnabled;
    }

    /**
     * -1 means the version has not been read yet; any value of 0 or more is returned at once on
     * later calls.
     */
    static int miuiVersionCache = -1;

    /**
     * 获取 MIUI 版本，不是 MIUI 或读取失败时返回小于 1 的值。
     *
     * @return the version or less than 1.
     */
    public static int getMiuiVersion() {
        if (miuiVersionCache >= 0) return miuiVersionCache;
        try {
            Method get = Build.class.getDeclaredMethod("getString", String.class);
            get.setAccessible(true);

            String version = (String) get.invoke(null, "ro.miui.ui.version.name");
            // When the property is missing the cache stays at -1, so the next call tries the
            // lookup again.
            if (version == null) return miuiVersionCache;
            // 去掉版本名的首字符
            version = version.substring(1);
            int ver = 0;
            try {
                // Example: the name "V10" becomes "10" and parses to 10. A name that does not
                // parse leaves 0, and 0 is cached. An empty name makes substring throw, and the
                // outer catch keeps -1.
                ver = Integer.parseInt(version);
            } catch (Exception e) {

            }
            miuiVersionCache = ver;
            return miuiVersionCache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return miuiVersionCache;
    }

}
