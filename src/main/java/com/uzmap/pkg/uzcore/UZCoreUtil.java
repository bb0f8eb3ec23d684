package com.uzmap.pkg.uzcore;

import android.content.Context;

public final class UZCoreUtil {

    private UZCoreUtil() {
    }

    /**
     * 应用名称：清单中的 label
     */
    public static String getAppName() {
        // Needs CoreRuntime.init first, because the context is null before it.
        Context context = CoreRuntime.getInstance().getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

}
