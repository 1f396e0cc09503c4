package com.galvino.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.galvino.OnPhone;

/** wrapped.txt: a // comment, then "first$second line", " continues here$$third". */
@RunWith(OnPhone.class)
public class TextUtilTest {

    @Test
    public void dollarBreaksLinesCommentsAreSkippedAndFileLinesJoin() {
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
        Vector lines = TextUtil.wrapText("second line continues here", font, font.stringWidth("second line "));
        assertEquals("second line ", lines.elementAt(0));
        assertEquals("continues ", lines.elementAt(1));
        assertEquals("here", lines.elementAt(2));
        lines = TextUtil.wrapText("抗日战争时期", font, font.stringWidth("抗日战"));
        assertEquals(2, lines.size());
        assertEquals("抗日战", lines.elementAt(0));
        assertEquals("争时期", lines.elementAt(1));
    }
}
