/*
 * Shows short, scale-animated SuperToast messages with white size-14 text, either in a plain style
 * or in an error style with a red background. Each call builds a new SuperToast from the
 * application instance, so no activity or Context has to be passed in.
 */
package com.selvelix.jingyingquanzi.utils;

import android.graphics.Color;

import com.github.johnpersano.supertoasts.SuperToast;
import com.selvelix.jingyingquanzi.base.BaseApplication;

/**
 * Toast工具类
 */

public class ToastUtils {
    private static final int TEXT_SIZE = 14;//字体大小
    private static final int TEXT_COLOR = Color.WHITE;//字体颜色

    /**
     * 展示消息样式Toast
     * @param msg
     */
    public static void showToast(String msg) {
        SuperToast superToast = new SuperToast(BaseApplication.getInstance());
        superToast.setAnimations(SuperToast.Animations.SCALE);
        superToast.setDuration(SuperToast.Duration.VERY_SHORT);
        superToast.setTextSize(TEXT_SIZE);
        superToast.setTextColor(TEXT_COLOR);
        superToast.setText(msg);
        superToast.show();
    }

    /**
     * 展示错误样式Toast
     * @param msg
     */
    public static void showErrorToast(String msg) {
        // Uses the same settings as showToast plus a red background, so a change to the shared
        // style has to be made in both methods.
        SuperToast superToast = new SuperToast(BaseApplication.getInstance());
        superToast.setAnimations(SuperToast.Animations.SCALE);
        superToast.setDuration(SuperToast.Duration.VERY_SHORT);
        superToast.setTextSize(TEXT_SIZE);
        superToast.setTextColor(TEXT_COLOR);
        superToast.setBackground(SuperToast.Background.RED);
        superToast.setText(msg);
        superToast.show();
    }
}
