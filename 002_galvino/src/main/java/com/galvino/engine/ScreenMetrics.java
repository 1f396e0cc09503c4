/*
 * Screen layout values for a 176×220 display, plus the two fonts used with them. The static block
 * derives nearly every coordinate once, at class load, from screenWidth and screenHeight, most of
 * them relative to a 33-pixel band above the bottom edge. Changing the mutable screenWidth or
 * screenHeight later does not update the final fields.
 */
package com.galvino.engine;

import javax.microedition.lcdui.Font;

/**
 * 屏幕尺寸和布局参数类
 * 提供游戏界面布局和显示相关的常量和计算值
 * 包含屏幕大小、游戏区域、列表布局等参数的定义
 */
public final class ScreenMetrics {
    /**
     * 屏幕宽度
     */
    public static int screenWidth = 176;

    /**
     * 屏幕高度
     */
    public static int screenHeight = 220;

    /**
     * 游戏区域高度 默认154
     */
    public static final int gameHeight;

    /**
     * 游戏面板顶部的Y坐标
     */
    public static final int panelTop;

    /**
     * 小字体定义
     */
    public static final Font smallFont;

    /**
     * 小字体的高度
     */
    private static int fontHeight;

    /**
     * 粗体字体定义
     */
    private static Font boldFont;

    /**
     * 初始化时的屏幕宽度
     */
    public static final int width;

    /**
     * 列表高度，默认154
     */
    public static final int listHeight;

    /**
     * 列表顶部的Y坐标
     */
    public static final int listTop;

    /**
     * 列表项之间的间距
     */
    public static int spacing = 15;

    /**
     * 模式定义 无模态对话框
     */
    public static int modeNone = 0;

    /**
     * 模式定义 选择模态对话框
     */
    public static int modeSelect = 1;

    /**
     * 模式定义 确认模态对话框
     */
    public static int modeConfirm = 2;

    /**
     * 面板内部的起始Y坐标
     */
    private static int panelInner;

    /**
     * 左列X坐标
     */
    public static final int leftColumnX;

    /**
     * 行顶部的Y坐标
     */
    public static final int rowTop;

    /**
     * 行底部的Y坐标
     */
    public static final int rowBottom;

    /**
     * 右列X坐标
     */
    public static final int rightColumnX;

    /**
     * 标签Y坐标
     */
    public static final int labelY;

    /**
     * 中心X坐标
     */
    public static final int centerX;

    /**
     * 页脚Y坐标
     */
    public static final int footerY;

    /**
     * 文本行起始X坐标
     */
    public static final int textLineX;

    /**
     * 文本行Y坐标
     */
    public static final int textLineY;

    /**
     * 文本基线Y坐标
     */
    public static final int textBaseY;

    /**
     * 图标X坐标
     */
    public static final int iconX;

    /**
     * 图标Y坐标
     */
    public static final int iconY;

    /**
     * 值X坐标
     */
    public static final int valueX;

    /**
     * 值Y坐标
     */
    public static final int valueY;

    /**
     * 提示X坐标
     */
    public static final int hintX;

    static {
        // This and listHeight both come to 220 - 66 = 154, but this one uses the literal 220
        // rather than screenHeight.
        gameHeight = 220 - 33 - 33;
        panelTop = screenHeight - 33;
        // 初始化小字体
        smallFont = Font.getFont(64, 0, 8);
        // smallFont is the MIDP proportional face, plain style, small size; boldFont below is
        // proportional, bold, medium size.
        fontHeight = smallFont.getHeight();
        // 初始化粗体字体
        boldFont = Font.getFont(64, 1, 0);
        boldFont.getHeight();
        width = screenWidth;
        listHeight = screenHeight - 33 - 33;

        // With the default 176×220 these come out as: panelTop 187, panelInner 188, leftColumnX
        // 86, rowTop 189, rowBottom 191, rightColumnX 136, labelY 189, centerX 143, footerY 193.
        panelInner = ScreenMetrics.panelTop + 1;
        leftColumnX = screenWidth - 90;
        rowTop = screenHeight - 33 + 2;
        rowBottom = ScreenMetrics.rowTop + 2;
        rightColumnX = screenWidth - 39 - 1;
        labelY = screenHeight - 33 + 2;
        centerX = screenWidth - 26 - 7;
        footerY = screenHeight - 33 + 6;
        // Derived from rowTop and rightColumnX: textLineX 201, textLineY 200, textBaseY 201, iconX
        // 138, iconY 211, valueX 153, valueY 211, listTop 187, hintX 146.
        textLineX = ScreenMetrics.rowTop + 12;
        textLineY = ScreenMetrics.rowTop + 11;
        textBaseY = ScreenMetrics.rowTop + 12;
        iconX = ScreenMetrics.rightColumnX + 2;
        iconY = screenHeight - 9;
        valueX = ScreenMetrics.rightColumnX + 17;
        valueY = screenHeight - 9;
        listTop = panelTop;
        hintX = screenWidth - 29 - 1;
    }
}
