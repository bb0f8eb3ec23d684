package com.uzmap.pkg.openapi;

/**
 * 引擎的开放接口开关。
 */
public final class APICloud {

    /**
     * 云服务开关，由引擎在启动时设置。
     */
    public static boolean cloudEnabled = false;

    /**
     * Holds only the static switch and is never created.
     */
    private APICloud() {
    }

}
