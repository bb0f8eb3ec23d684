/*
 * Changes window flags, status bar colors, icon tint, full-screen, keep-screen-on and secure state
 * on an Activity's window, choosing the method by API level and manufacturer. The static
 * immersiveApplied flag links enableImmersive to setFullScreen: once immersive mode is on,
 * full-screen changes no longer touch the soft-input handling. adjustSoftInput attaches or
 * detaches SoftInputHelper unless the window already uses adjustPan. The vendor dark-icon flags
 * are set by reflection, and on other ROMs the attempt fails without error.
 */
package com.uzmap.pkg.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.uzmap.pkg.uzcore.CoreRuntime;
import com.uzmap.pkg.uzcore.external.SoftInputHelper;
import com.uzmap.pkg.uzcore.external.UiCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏与窗口相关操作：透明、颜色、全屏、常亮及安全标识等。
 */
public final class StatusBarHelper {

    /**
     * Read once when the class loads; every version check here compares against it.
     */
    final static int sdkInt = Build.VERSION.SDK_INT;

    /**
     * 标识是否应用了沉浸式模式
     */
    static boolean immersiveApplied = false;

    /**
     * Lowercased once when the class loads. A null manufacturer becomes an empty string, so the
     * comparisons never see null.
     */
    final static String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.toLowerCase() : "";

    public static void applyTransparentWindow(Activity activity) {
        final Window w = activity.getWindow();

        // The transparent background is applied only when the runtime asks for it. The root-view
        // reset below runs in both cases whenever a background is present.
        if (CoreRuntime.getInstance().useTransparentBackground()) {
            w.setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // 状态栏设为黑色
            w.setStatusBarColor(Color.BLACK);
        }

        // 根视图有背景时，在 UI 线程中重置
        View rootView = w.getDecorView().getRootView();
        if (rootView.getBackground() != null) {
            // runOnUiThread runs the reset at once when already on the UI thread and queues it
            // there otherwise.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    UiCompat.setBackground(rootView, null);
                }
            });
        }

    }

    public static void setTaskColors(Activity activity, int statusBarColor, int recentColor,
                                     boolean darkIcon) {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                applyTaskColors(activity, statusBarColor, recentColor, darkIcon);
            }
        };

        // The colors are applied on the UI thread, so a caller on another thread may return before
        // they take effect.
        activity.runOnUiThread(action);
    }

    private static void applyTaskColors(Activity activity, int statusBarColor, int recentColor,
                                        boolean darkIcon) {
        final Window w = activity.getWindow();

        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            // -1 means leave unchanged. Opaque white is also -1 as an int, so white is skipped
            // here too.
            if (-1 != statusBarColor) {
                // remove translucent status bar flag
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Calling FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                // allows us to set the background color
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(statusBarColor);
            }

            if (-1 != recentColor) {
                // The task description carries only a color, with a null label and icon.
                ActivityManager.TaskDescription tdes = new ActivityManager.TaskDescription(
                        null, null, recentColor);
                activity.setTaskDescription(tdes);
            }
        }

        // 小米和魅族使用各自的接口设置深色图标，其余在 6.0 及以上使用系统标识
        if (sdkInt >= Build.VERSION_CODES.KITKAT && darkIcon) {
            // Example: a Xiaomi phone on Android 8 with MIUI 10 skips the MIUI call and uses the
            // system flag. With MIUI 8, or a version below 1 because it could not be read, it uses
            // setMiuiDarkIcons. Meizu below Android 7 uses its own flag, and other devices below
            // Android 6 get no dark icons. With darkIcon false nothing is cleared, so dark icons
            // set earlier remain.
            if (isXiaomi() && (sdkInt < Build.VERSION_CODES.M || getMiuiVersion() < 9)) {
                setMiuiDarkIcons(w, darkIcon);
            } else if (isMeizu() && sdkInt < Build.VERSION_CODES.N) {
                setMeizuDarkIcons(w, darkIcon);
            } else if (sdkInt >= Build.VERSION_CODES.M) {
                int flags = w.getDecorView().getSystemUiVisibility();
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                w.getDecorView().setSystemUiVisibility(flags);
            }
        }
    }

    /**
     * 启用沉浸式状态栏，内容布局延伸到状态栏下方。
     *
     * @param activity
     */
    public static void enableImmersive(Activity activity) {
        // Below KitKat this does nothing, and immersiveApplied stays false.
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                w.setStatusBarColor(UiCompat.statusBarColor);
            }

            // 先清除透明标识
            int flagTranslucentNavigation = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            int flagClear = flagTranslucentNavigation | flagTranslucentStatus;
            w.clearFlags(flagClear);

            // The flags are read after both translucent bits are cleared, then added back with the
            // extra bits. As a result translucent status is on again while translucent navigation
            // stays off.
            int flags = w.getAttributes().flags;
            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            }
            flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            w.addFlags(flags);

            int decorViewflag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            int decorViewLayoutFullscreenFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorViewflag |= decorViewLayoutFullscreenFlag;

            View decorView = w.getDecorView();
            // This replaces the decor view's whole visibility value, so a light-status-bar bit set
            // earlier by applyTaskColors is dropped.
            decorView.setSystemUiVisibility(decorViewflag);

            adjustSoftInput(activity, true);

            // No code in this file sets it back to false, so it stays true for the rest of the
            // process.
            immersiveApplied = true;
        }

    }

    public static void setFullScreen(Activity activity, boolean enabled) {
        final Window activityWindow = activity.getWindow();
        final WindowManager.LayoutParams attr = activityWindow.getAttributes();
        if (enabled) {
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activityWindow.setAttributes(attr);
        } else {
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activityWindow.setAttributes(attr);
        }

        // After enableImmersive, the soft-input state set there is kept whatever full-screen state
        // is chosen.
        if (!immersiveApplied) {
            adjustSoftInput(activity, enabled);
        }
    }

    public static boolean setKeepScreenOn(Activity activity, boolean enabled) {
        final Window activityWindow = activity.getWindow();
        final WindowManager.LayoutParams attr = activityWindow.getAttributes();
        if (enabled) {
            // 窗口保持常亮
            attr.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            activityWindow.setAttributes(attr);
        } else {
            attr.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            activityWindow.setAttributes(attr);
        }
        // Returns true in every case, whether the flag was set or cleared.
        return true;
    }

    public static void setSecure(Activity activity, boolean secure) {
        final Window w = activity.getWindow();

        final int secureFlag = WindowManager.LayoutParams.FLAG_SECURE;
        if (!secure) {
            w.clearFlags(secureFlag);
        } else {
            // setFlags with the same value and mask turns FLAG_SECURE on without touching other
            // flags. The system then keeps the window out of screenshots and off non-secure
            // displays.
            w.setFlags(secureFlag, secureFlag);
        }
    }

    public static void resizeForSoftInput(Activity activity) {
        SoftInputHelper.detach(activity);
    }

    private static void adjustSoftInput(Activity activity, boolean fullscreen) {
        int flags = activity.getWindow().getAttributes().softInputMode;
        // 仅在未设置 adjustPan 时处理
        if ((flags & WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) == 0) {
            if (fullscreen) {
                SoftInputHelper.attach(activity);
            } else {
                SoftInputHelper.detach(activity);
            }
        }
    }

    /**
     * 设置 flyme 窗口状态栏内容为黑色
     */
    private static boolean setMeizuDarkIcons(final Window window, final boolean darkMode) {
        // Stays false when the fields are missing, as on builds without these vendor flags;
        // applyTaskColors ignores the result.
        boolean result = false;

        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Class<?> windowClass = WindowManager.LayoutParams.class;

            Field darkFlag = windowClass.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = windowClass.getDeclaredField("meizuFlags");

            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);

            // The dark-icon bit is a static field, so null is passed as the instance. meizuFlags
            // is read from the window's current attributes and written back through setAttributes
            // so the change takes effect.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);

            if (darkMode) {
                value |= bit;
            } else {
                value &= ~bit;
            }

            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);

            result = true;
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 通过 miui 的 setExtraFlags 设置状态栏使用深色的图标和字体
     */
    private static boolean setMiuiDarkIcons(final Window window, final boolean darkMode) {
        boolean result = false;
        try {
            if (window != null) {
                Class<?> clazz = window.getClass();
                Class<?> layoutParams =
                        Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field =
                        layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The flag is static, so the object passed to getInt is ignored. setExtraFlags
                // takes a value and a mask: a value equal to the mask sets the dark-mode bit, and
                // a value of 0 clears it.
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkMode) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
                result = true;
            }
        } catch (Exception e) {

        }

        return result;
    }

    private static boolean isMeizu() {
        // manufacturer is already lowercased, so equalsIgnoreCase only covers the case of the
        // literal.
        return manufacturer.equalsIgnoreCase("meizu");
    }

    private static boolean isXiaomi() {
        return manufacturer.equalsIgnoreCase("xiaomi");
    }

    /**
     * 获取 MIUI 主版本号。
     */
    private static int getMiuiVersion() {
        // The result is below 1 when the device is not MIUI or the version could not be read,
        // which makes the "< 9" test in applyTaskColors true.
        return BuildInfo.getMiuiVersion();
    }

}
