package com.uzmap.pkg.uzcore.external;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 全屏窗口不再随软键盘调整大小：监听内容视图的布局变化，把其子视图的高度设为窗口可见区域的高度。
 */
public final class SoftInputHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * One helper per activity, so attaching twice adds no second listener.
     */
    private static final Map<Activity, SoftInputHelper> attached = new WeakHashMap<Activity, SoftInputHelper>();

    private final View content;

    private final View child;

    private final int originalHeight;

    private SoftInputHelper(View content, View child) {
        this.content = content;
        this.child = child;
        // Kept to hand back on detach, for example MATCH_PARENT (-1).
        this.originalHeight = child.getLayoutParams().height;
    }

    /**
     * Starts fitting the content to the visible window frame; attaching twice keeps one listener.
     */
    public static void attach(Activity activity) {
        if (attached.containsKey(activity)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        // There is nothing to fit before setContentView. Nothing is recorded here, so a later
        // attach can try again.
        if (child == null) {
            return;
        }
        SoftInputHelper helper = new SoftInputHelper(content, child);
        content.getViewTreeObserver().addOnGlobalLayoutListener(helper);
        attached.put(activity, helper);
    }

    /**
     * Stops fitting the content and gives it back its own height.
     */
    public static void detach(Activity activity) {
        SoftInputHelper helper = attached.remove(activity);
        if (helper == null) {
            return;
        }
        helper.content.getViewTreeObserver().removeOnGlobalLayoutListener(helper);
        helper.resize(helper.originalHeight);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        // Bottom of the visible frame in screen coordinates. A 1920 px screen with an 800 px
        // keyboard gives 1120.
        content.getWindowVisibleDisplayFrame(frame);
        // a full-screen or immersive window lays its content out from the top of the screen
        resize(frame.bottom);
    }

    private void resize(int height) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Only on a change: requestLayout starts another layout pass, which calls this again each
        // time.
        if (params.height != height) {
            params.height = height;
            child.requestLayout();
        }
    }

}
