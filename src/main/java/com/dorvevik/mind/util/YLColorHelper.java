package com.dorvevik.mind.util;

import android.graphics.Color;

/**
 * Any original alpha is dropped: 0x80FF0000 becomes 0x55FF0000.
 */
public class YLColorHelper {

    /**
     * 将一个 ARGB 的颜色值 alpha 通道设置为 0x55
     *
     * @param color 原本的颜色
     * @return 降低透明度后的颜色
     */
    public static int reduceColorOpacity(int color) {
        // 获取去掉 alpha 通道后的颜色十六进制字符串
        String colorHex = String.format("%06X", 0xFFFFFF & color);
        // 设置 alpha 通道值
        return Color.parseColor("#55" + colorHex);
    }
}
