package com.uzmap.pkg.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.uzmap.pkg.uzcore.CoreRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatusBarHelperTest {

    private Activity activity;

    private Window window;

    private View page;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // true asks for a transparent window background.
        CoreRuntime.init(activity, true);
        window = activity.getWindow();
        page = new FrameLayout(activity);
        activity.setContentView(page);
        // Reset the static flag that an earlier test may have left set.
        StatusBarHelper.immersiveApplied = false;
    }

    private boolean hasFlag(int flag) {
        return (window.getAttributes().flags & flag) != 0;
    }

    /** The page's height after a layout pass. */
    private int pageHeight() {
        // Forces a layout pass so the global-layout listener that fits the page runs.
        page.getRootView().requestLayout();
        ShadowLooper.idleMainLooper();
        // MATCH_PARENT is -1, so a positive height means the page was fitted to the visible frame.
        return page.getLayoutParams().height;
    }

    @Test
    public void transparentWindow() {
        window.getDecorView().setBackground(new ColorDrawable(Color.RED));
        StatusBarHelper.applyTransparentWindow(activity);
        ColorDrawable background = ReflectionHelpers.getField(window, "mBackgroundDrawable");
        assertEquals(Color.TRANSPARENT, background.getColor());
        // The transparent window still gets a black status bar and no decor background.
        assertEquals(Color.BLACK, window.getStatusBarColor());
        assertNull(window.getDecorView().getBackground());
    }

    @Test
    public void taskColorsAndDarkIcons() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        StatusBarHelper.setTaskColors(activity, Color.BLUE, Color.GREEN, true);
        assertEquals(Color.BLUE, window.getStatusBarColor());
        // Setting a status bar colour clears the translucent flag.
        assertTrue(!hasFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        ActivityManager.TaskDescription task = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals(Color.GREEN, task.getPrimaryColor());
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // -1 for both colours keeps the colours set before.
        StatusBarHelper.setTaskColors(activity, -1, -1, false);
        assertEquals(Color.BLUE, window.getStatusBarColor());
        task = ReflectionHelpers.getField(activity, "mTaskDescription");
        assertEquals(Color.GREEN, task.getPrimaryColor());
    }

    @Test
    public void immersiveStaysFittedAfterFullScreenOff() {
        StatusBarHelper.enableImmersive(activity);
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS));
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
                window.getDecorView().getSystemUiVisibility());
        assertTrue(pageHeight() > 0);

        StatusBarHelper.setFullScreen(activity, false);
        // Turning full screen off while immersive keeps the page fitted.
        assertTrue(pageHeight() > 0);

        StatusBarHelper.resizeForSoftInput(activity);
        // resizeForSoftInput gives the page back MATCH_PARENT.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight());
    }

    @Test
    public void fullScreenOnAndOff() {
        StatusBarHelper.setFullScreen(activity, true);
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(pageHeight() > 0);

        StatusBarHelper.setFullScreen(activity, false);
        assertTrue(!hasFlag(WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight());

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        StatusBarHelper.setFullScreen(activity, true);
        // With ADJUST_PAN, full screen does not fit the page.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, pageHeight());
    }

    @Test
    public void keepScreenOnAndSecure() {
        StatusBarHelper.setKeepScreenOn(activity, true);
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        StatusBarHelper.setKeepScreenOn(activity, false);
        assertTrue(!hasFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        StatusBarHelper.setSecure(activity, true);
        assertTrue(hasFlag(WindowManager.LayoutParams.FLAG_SECURE));
        StatusBarHelper.setSecure(activity, false);
        assertTrue(!hasFlag(WindowManager.LayoutParams.FLAG_SECURE));
    }

}
