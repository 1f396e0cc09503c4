/*
 * Holds fixed screen geometry for a 176 by 208 display, with a 33-pixel band kept at the top and
 * at the bottom. Every other coordinate is worked out from those two sizes when the class
 * initializes. The static block also creates the shared small and large proportional fonts.
 */
package com.galvino.graphics;

import javax.microedition.lcdui.Font;

public final class ScreenLayout {
    public static int screenWidth = 176;
    public static int screenHeight = 208;

    /**
     * These finals are computed once from screenWidth and screenHeight when the class loads, so
     * assigning new sizes to those public fields later does not move any of them.
     */
    public static final int contentWidth = screenWidth;
    /**
     * 208 - 33 - 33 gives 142 rows between the two bands, the same value as menuTop.
     */
    public static final int contentHeight = screenHeight - 33 - 33;

    public static final int menuTop = screenHeight - 33 - 33;
    public static final int footerY = screenHeight - 33;

    public static int centerX = (screenWidth >> 1);
    private static int fontHeight;
    public static final Font smallFont;
    private static Font largeFont;
    public  static int selectedFontStyle = 15;
    public static int alignLeft = 0;
    public static int alignCenter = 1;
    public static int alignRight = 2;
    private static int lastRowY;
    public static final int leftButtonX = screenWidth - 90;
    /**
     * This is footerY plus 2, which is 175 + 2 = 177. The HUD rows below build on it, so hudTextY
     * is 189 and hudValueY is 188.
     */
    public static final int rightButtonX = ScreenLayout.footerY + 2;
    public static final int rightPanelX = ScreenLayout.rightButtonX + 2;
    /**
     * 176 - 39 - 1 gives 136. iconX and iconLabelX add 2 and 17 to it, giving 138 and 153.
     */
    public static final int panelX = ScreenLayout.screenWidth - 39 - 1;
    public static final int panelY = ScreenLayout.footerY + 2;
    public static final int rightEdgeX = ScreenLayout.screenWidth - 26 - 7;
    public static final int textY =ScreenLayout.footerY + 6;
    public static final int hudTextY = ScreenLayout.rightButtonX + 12;
    public static final int hudValueY = ScreenLayout.rightButtonX + 11;
    public static final int hudLabelY = ScreenLayout.rightButtonX + 12;
    public static final int iconX = ScreenLayout.panelX + 2;
    public static final int bottomIconY = ScreenLayout.screenHeight - 9;
    public static final int iconLabelX = ScreenLayout.panelX + 17;
    public static final int bottomLabelY = ScreenLayout.screenHeight - 9;
    public static final int footerRowY = ScreenLayout.footerY;
    public static final int hintX = ScreenLayout.screenWidth - 30;
    static {
        // This runs after the field initializers above. smallFont is final and gets its value only
        // here, and fontHeight caches its pixel height. lastRowY ends up at 176.
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = smallFont.getHeight();
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        largeFont.getHeight();
        lastRowY = footerY + 1;
   }
}
