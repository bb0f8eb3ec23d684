package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * 引擎运行时：调用方在启动时用应用上下文设置一次。
 */
public final class CoreRuntime {

    /**
     * The application context is kept, not the one passed, because this singleton outlives any
     * activity.
     */
    private static final CoreRuntime instance = new CoreRuntime();

    /**
     * Null until init. AlarmReceiver checks this to set up a new process.
     */
    private Context context;

    private boolean transparentBackground;

    private CoreRuntime() {
    }

    public static CoreRuntime getInstance() {
        return instance;
    }

    /**
     * Sets the runtime up; called once at start.
     *
     * @param context any context of the application; its application context is kept
     * @param transparentBackground whether windows get a transparent background
     */
    public static void init(Context context, boolean transparentBackground) {
        instance.context = context.getApplicationContext();
        instance.transparentBackground = transparentBackground;
    }

    public Context getContext() {
        return context;
    }

    public boolean useTransparentBackground() {
        return transparentBackground;
    }

}
