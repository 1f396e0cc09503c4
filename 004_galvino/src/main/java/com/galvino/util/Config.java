package com.galvino.render;

import javax.microedition.lcdui.Font;

public final class Screen {
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public static final int playHeight = screenHeight - 44 - 44;
    public static final int hudY = screenHeight - 44;
    public static final Font smallFont = Font.getFont(64, 0, 8);
    private static int smallFontHeight = smallFont.getHeight();
    private static Font boldFont = Font.getFont(64, 1, 0);

    static {
        boldFont.getHeight();
    }

    public static final int contentWidth = screenWidth;
    public static final int contentHeight = screenHeight - 44 - 44;

    public static int maxItems = 15;
    public static int stateIdle = 0;
    public static int stateRun = 1;
    public static int stateJump = 2;

    private static int hudBottomPad = hudY + 1;
    public static final int sidebarX = screenWidth - 112;
    public static final int rightEdge = screenWidth;
}
