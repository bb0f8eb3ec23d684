package com.uzmap.pkg.uzcore.external;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public final class UiCompat {

    /**
     * Preferences files readable only by this app.
     */
    public static final int preferencesMode = Context.MODE_PRIVATE;

    /**
     * 沉浸式状态栏的颜色：透明
     */
    public static final int statusBarColor = Color.TRANSPARENT;

    private UiCompat() {
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {
        // setBackground exists from API 16; older versions have only the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

}
