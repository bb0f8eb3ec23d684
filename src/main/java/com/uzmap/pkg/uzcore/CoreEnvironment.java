package com.uzmap.pkg.uzcore;

import android.content.pm.ApplicationInfo;

/**
 * 应用环境信息，取自运行时的上下文。
 */
public final class CoreEnvironment {

    private static CoreEnvironment instance;

    public final ApplicationInfo applicationInfo;

    private CoreEnvironment(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    /**
     * CoreRuntime.init must run first. The info is taken on the first call and kept after that.
     */
    public static synchronized CoreEnvironment getInstance() {
        if (instance == null) {
            instance = new CoreEnvironment(CoreRuntime.getInstance().getContext().getApplicationInfo());
        }
        return instance;
    }

}
