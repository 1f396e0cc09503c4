/*
 * Checks TextUtil's text helpers: reading a text resource into wrapped lines, wrapping by font
 * width, drawing with an image font without losing the caller's clip, and splitting a numeric
 * range into equal steps. Fonts and screen size come from Config.
 */
package com.galvino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;

/** wrapped.txt: a // comment, then "first$second line", " continues here$$third". */
@RunWith(OnPhone.class)
public class TextUtilTest {

    @Test
    public void dollarBreaksLinesCommentsAreSkippedAndFileLinesJoin() {
        // The // line is skipped, the two file lines join into one, each $ starts a new line and
        // the double $ adds no empty line, giving three lines at width 240; a missing resource
        // gives null.
        Vector lines = TextUtil.readWrappedText("/wrapped.txt", Config.font, 240);
        assertEquals(3, lines.size());
        assertEquals("first", lines.elementAt(0));
        assertEquals("second line continues here", lines.elementAt(1));
        assertEquals("third", lines.elementAt(2));
        assertNull(TextUtil.readWrappedText("/missing.txt", Config.font, 240));
    }

    @Test
    public void longLinesWrapAtSpacesAndWordsLongerThanTheWidthBreak() {
        Font font = Config.font;
        // Breaks fall after spaces and keep them, so at the width of "second line " the text
        // splits into three pieces.
        Vector lines = TextUtil.wrapText("second line continues here", font, font.stringWidth("second line "));
        assertEquals("second line ", lines.elementAt(0));
        assertEquals("continues ", lines.elementAt(1));
        assertEquals("here", lines.elementAt(2));
        // Without spaces the text breaks where the width is reached, three characters to a line
        // here.
        lines = TextUtil.wrapText("抗日战争时期", font, font.stringWidth("抗日战"));
        assertEquals(2, lines.size());
        assertEquals("抗日战", lines.elementAt(0));
        assertEquals("争时期", lines.elementAt(1));
    }

    @Test
    public void imageFontTextLeavesTheCallersClip() throws Exception {
        // The image font covers only the digits and the colon, which is all that "12:30" needs.
        TextUtil.defineFont(Image.createImage("/number_blue2.png"), "0123456789:", 1, 1, 11);
        Graphics g = Image.createImage(Config.screenWidth, Config.screenHeight).getGraphics();
        TextUtil.setClipRect(g, 0, 0, Config.screenWidth, 44);
        TextUtil.drawText(g, "12:30", 1, 40, 10);
        // drawText leaves the clip as it found it, still full screen wide, and after restoreClip
        // the height is the 44 set by setClipRect.
        assertEquals(Config.screenWidth, g.getClipWidth());
        TextUtil.restoreClip(g);
        assertEquals(44, g.getClipHeight());
    }

    @Test
    public void aRangeIsSplitIntoEvenSteps() {
        // Entry i must be 25 times i, so the values run 0, 25, 50 and on through the array's
        // length.
        long[] range = TextUtil.splitRange(5, 0, 100);
        for (int i = 0; i < range.length; i++) {
            assertEquals(25 * i, range[i]);
        }
    }
}
