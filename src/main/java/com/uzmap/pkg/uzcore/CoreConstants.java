package com.uzmap.pkg.uzcore;

/**
 * Constants only; the private constructor keeps it from being created.
 */
public final class CoreConstants {

    /**
     * 通知没有内容时显示的默认文字
     */
    public static final String DEFAULT_CONTENT = "You have a new message";

    private CoreConstants() {
    }

}
