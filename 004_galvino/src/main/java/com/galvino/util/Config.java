/*
 * Holds screen and layout constants derived from a 240 by 320 screen and the device's small font.
 * The final values are computed once at class initialisation, so changing screenWidth or
 * screenHeight later does not update them. With the defaults, groundY is 276, clipHeight is 232,
 * timerX is 128, and centerX and centerY are 120 and 160.
 */
package com.galvino.util;

import javax.microedition.lcdui.Font;

public final class Config {
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    public static final int groundY = screenHeight - 44;
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Must come before lineHeight in declaration order, since static fields initialise top to
     * bottom.
     */
    private static int smallFontHeight = font.getHeight();
    private static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    static {
        boldFont.getHeight();
    }

    public static final int clipWidth = screenWidth;
    public static final int clipHeight = screenHeight - 44 - 44;

    public static int trajectorySteps = 15;
    public static int stateIdle = 0;
    public static int stateWin = 1;
    public static int stateFail = 2;

    private static int hudBottomPad = groundY + 1;
    public static final int timerX = screenWidth - 112;
    public static final int panelWidth = screenWidth;

    public static final int centerX = screenWidth >> 1;
    public static final int centerY = screenHeight >> 1;
    public static final int bottomY = screenHeight;
    public static final int lineHeight = smallFontHeight;
}
