/*
 * Static helpers shared by the game: clip save and restore, horizontal image tiling, image
 * loading, string splitting, font-measured word wrapping, line reading of UTF-8 text resources,
 * evenly spaced time points, bounded random integers, five-slot bitmap fonts and insertion into a
 * y-sorted draw list. Several static fields carry state between calls. setClipRect stores the
 * rectangle that restoreClip reapplies. The two readers reset pendingChar before handing a stream
 * to readUtf8Line, which carries one character across lines through it. defineFontStrip must fill
 * a slot before drawFontText reads that slot's image, characters and cell sizes. readWrappedText
 * feeds its joined text to wrapDollarSections, which splits it on "$" with splitString and wraps
 * each part with wrapText.
 */
package com.galvino.engine;

import com.galvino.actor.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图形工具类
 * 提供游戏中常用的图形绘制工具方法和实用功能
 * 该类负责处理图像加载、文本读取与换行、图片字体绘制、随机数生成等工作
 */
public final class GraphicsUtil {

        /**
         * 渲染操作的裁剪区域参数
         * 定义了当前允许渲染的屏幕区域
         */
        private static int clipX, clipY, clipWidth, clipHeight;

        /**
         * 图片字体的数据容器列表
         * 每个槽位保存一种图片字体的信息
         */
        private static Vector imageSlots = new Vector();
        /**
         * Parallel to imageSlots, one entry per font slot: character count, column count, cell
         * width and cell height, each stored as a decimal string and turned back into an int with
         * Integer.parseInt when drawing.
         */
        private static Vector textSlots = new Vector();
        private static Vector columnCounts = new Vector();
        private static Vector cellWidths = new Vector();
        private static Vector cellHeights = new Vector();

        /**
         * One shared generator behind randomInt and randomRange.
         */
        private static RandomGenerator random;

        /**
         * 各槽位字体包含的字符
         */
        private static String[] slotText;

        /**
         * 读取一行时在换行符之后多读出的字符，留给下一行
         */
        private static int pendingChar;

        static {
                // setSize(5) fills each Vector with five null entries, so setElementAt can write
                // slots 0 to 4 directly; setElementAt on an index at or past the size throws.
                random = new RandomGenerator();
                imageSlots.setSize(5);
                textSlots.setSize(5);
                columnCounts.setSize(5);
                cellWidths.setSize(5);
                cellHeights.setSize(5);
                slotText = new String[5];
        }

        /**
         * 设置图形上下文的裁剪区域
         * 同时保存裁剪区域信息以便后续恢复
         * 
         * @param g 图形上下文对象
         * @param x 裁剪区域的x坐标
         * @param y 裁剪区域的y坐标
         * @param w 裁剪区域的宽度
         * @param h 裁剪区域的高度
         */
        public static void setClipRect(Graphics g, int x, int y, int w, int h) {
                // Only one rectangle is remembered; a second call replaces it, so restoreClip
                // always returns to the most recent rectangle given here.
                clipX = x;
                clipY = y;
                clipWidth = w;
                clipHeight = h;
                g.setClip(x, y, w, h);
        }

        /**
         * 恢复图形上下文的裁剪区域
         * 使用最后一次保存的裁剪区域参数
         * 
         * @param g 图形上下文对象
         */
        public static void restoreClip(Graphics g) {
                // Reapplies the rectangle from the last setClipRect, not whatever clip was active
                // before that call; before any setClipRect all four values are 0.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        /**
         * 水平平铺图像
         * 在指定的位置和长度内，重复绘制指定的图像
         * 
         * @param g 图形上下文对象
         * @param image 要重复绘制的图像
         * @param x 开始绘制的x坐标
         * @param y 绘制的y坐标
         * @param length 需要绘制的总长度
         */
        public static void tileImageHorizontally(Graphics g, Image image, int x, int y, int length) {
                int imageWidth = image.getWidth();
                // The +1 covers a partial last tile, and the row can run past length: length 100
                // with a 30-pixel image draws 4 copies covering 120 pixels, and length 90 also
                // draws 4. An image of width 0 makes the division throw ArithmeticException.
                int repeatCount = length / imageWidth + 1;
                int currentX = x;

                for (int i = 0; i < repeatCount; i++) {
                        g.drawImage(image, currentX, y, Graphics.LEFT | Graphics.TOP);
                        currentX += imageWidth;
                }
        }

        /**
         * 加载图像
         * 根据提供的资源路径加载图像对象
         * 当加载失败时返回null并打印堆栈跟踪
         * 
         * @param resourcePath 图像资源路径
         * @return 加载的图像对象，如果加载失败则返回null
         */
        public static Image loadImage(String resourcePath) {
                // Only IOException is caught and gives null, so callers must check the result;
                // other exceptions from createImage reach the caller.
                Image image = null;

                try {
                        image = Image.createImage(resourcePath);
                } catch (IOException ioException) {
                        ioException.printStackTrace();
                }

                return image;
        }

        /**
         * 分割字符串
         * 根据指定的分隔符将字符串拆分为多个部分
         * 
         * @param text 要分割的原始字符串
         * @param delimiter 分割用的分隔符
         * @return 分割后的字符串数组
         */
        public static String[] splitString(String text, String delimiter) {
                // Empty fields are dropped: "a$$b" gives {"a","b"}, "$a$" gives {"a"}, and "$"
                // alone gives an empty array. A text with no delimiter, including "", comes back
                // as a single element.
                String remainingText = text;
                Vector stringParts = new Vector();

                while (true) {
                        // Nothing left to cut: the remainder is kept if it is non-empty, or if it
                        // is the only part, which is how a text without the delimiter returns
                        // itself.
                        if (remainingText.indexOf(delimiter) == -1) {
                                if (stringParts.isEmpty()) {
                                        stringParts.addElement(remainingText);
                                } else if (remainingText.length() > 0) {
                                        stringParts.addElement(remainingText);
                                }
                                break;
                        }

                        // A delimiter at position 0 yields no empty part.
                        if (remainingText.indexOf(delimiter) != 0) {
                                String part = remainingText.substring(0, remainingText.indexOf(delimiter));
                                if (part != null) {
                                        stringParts.addElement(part);
                                }
                        }

                        // When the delimiter is the last thing in the text, the loop ends without
                        // adding an empty trailing part.
                        if (remainingText.indexOf(delimiter) + delimiter.length() >= remainingText.length()) {
                                break;
                        }

                        remainingText = remainingText.substring(remainingText.indexOf(delimiter) + delimiter.length());
                }

                // 将Vector转换为数组并返回
                String[] result = new String[stringParts.size()];
                for (int i = 0; i < result.length; i++) {
                        result[i] = (String) stringParts.elementAt(i);
                }
                return result;
        }

        /**
         * 将文本按指定宽度换行处理
         * 根据字体和最大宽度，将长文本拆分为多行
         * 考虑了空格和换行符的处理
         * 
         * @param text 要处理的原始文本
         * @param font 用于测量文本宽度的字体
         * @param maxWidth 行的最大允许宽度
         * @return 换行后的文本向量
         */
        public static Vector wrapText(String text, Font font, int maxWidth) {
                // Works one segment at a time, from currentPos up to and including the next space,
                // CR or LF, so a measured segment carries its trailing separator. lineStart marks
                // the start of the line being built and remainingWidth is what is left of maxWidth
                // on it. Example with 10-pixel characters and maxWidth 40 on "aa bb": "aa " (30)
                // fits, leaving 10. "bb" (20) does not, so "aa " is emitted, the width is reset,
                // and "bb" is measured again and emitted as the last line. Blank lines survive:
                // "\n\n" yields two empty strings.
                Vector wrappedLines = new Vector();
                int lineStart = 0;
                int currentPos = 0;
                int textLength = text.length();
                int currentLineWidth = 0;

                int remainingWidth = maxWidth;
                int endIndex = 0;

                while (currentPos < textLength) {
                        int spaceIndex = 0;
                        int carriageReturnIndex = 0;
                        int newlineIndex = 0;

                        spaceIndex = text.indexOf(' ', currentPos);
                        newlineIndex = text.indexOf('\n', currentPos);
                        carriageReturnIndex = text.indexOf('\r', currentPos);

                        if (spaceIndex == -1) {
                                spaceIndex = textLength;
                        }

                        // The segment ends at the earliest of space, CR and LF, with any that are
                        // absent counted as the end of the text.
                        spaceIndex = Math.min(spaceIndex, Math.min(carriageReturnIndex == -1 ? textLength
                                        : carriageReturnIndex, newlineIndex == -1 ? textLength : newlineIndex));

                        // Clamped so the last segment ends at the text length rather than past it.
                        int nextPos = spaceIndex + 1;
                        if (nextPos >= textLength) {
                                nextPos = textLength;
                        }

                        String segment = text.substring(currentPos, nextPos);
                        int segmentWidth = font.stringWidth(segment);

                        if (segmentWidth > remainingWidth) {
                                // Flushes the line built so far, with its trailing space, before
                                // handling a segment that does not fit.
                                if (lineStart != currentPos) {
                                        wrappedLines.addElement(text.substring(lineStart, currentPos));
                                        remainingWidth = maxWidth;
                                        lineStart = currentPos;
                                }

                                // A segment that fits on an empty line is measured again from a
                                // fresh line by the next iteration, since currentPos did not move.
                                if (segmentWidth <= maxWidth) {
                                        continue;
                                }

                                // A single segment wider than a whole line is cut by characters.
                                // breakPos grows until the prefix from lineStart exceeds maxWidth,
                                // then steps back one so the emitted piece is the widest that
                                // fits, and the rest continues as a new line.
                                int breakPos = currentPos;
                                while (true) {
                                        breakPos++;
                                        String fragment = text.substring(lineStart, breakPos);
                                        if (font.stringWidth(fragment) > maxWidth) {
                                                breakPos--;
                                                fragment = text.substring(lineStart, breakPos);
                                                wrappedLines.addElement(fragment);
                                                lineStart = breakPos;
                                                currentPos = breakPos;
                                                break;
                                        }
                                }
                                continue;
                        }

                        // The segment ended on a CR or LF, or at the end of the text, so the line
                        // closes here; endPos stops before the line break so it is not part of the
                        // stored line.
                        if (nextPos - 1 == carriageReturnIndex || nextPos - 1 == newlineIndex || nextPos == textLength) {
                                int endPos = Math.min(carriageReturnIndex == -1 ? textLength : carriageReturnIndex,
                                                newlineIndex == -1 ? textLength : newlineIndex);
                                String line = text.substring(lineStart, endPos);
                                wrappedLines.addElement(line);

                                remainingWidth = maxWidth;
                                // A CR and an LF next to each other, in either order, count as one
                                // break; skipping the second keeps it from producing an extra
                                // empty line.
                                if (carriageReturnIndex != -1 && newlineIndex != -1 && Math.abs(carriageReturnIndex - newlineIndex) == 1) {
                                        nextPos++;
                                }
                                currentPos = nextPos;
                                lineStart = nextPos;
                        } else {
                                // The segment fits mid-line, so only the width budget shrinks;
                                // lineStart stays put.
                                remainingWidth -= segmentWidth;
                                currentPos = nextPos;
                        }
                }

                return wrappedLines;
        }

        /**
         * 按$符号分割并处理文本
         * 将文本按$符号拆分为多个部分，并对每部分进行换行处理
         * 
         * @param text 要处理的原始文本
         * @param font 用于测量文本宽度的字体
         * @param maxWidth 行的最大允许宽度
         * @return 处理后的文本向量
         */
        private static Vector wrapDollarSections(String text, Font font, int maxWidth) {
                // "$" acts as a forced paragraph break: each section is wrapped on its own and the
                // wrapped lines are appended in order. Consecutive "$" produce no empty section,
                // since splitString drops empty parts.
                Vector result = new Vector();
                String[] sections = splitString(text, "$");

                for (int i = 0; i < sections.length; i++) {
                        Vector wrappedLines = wrapText(sections[i], font, maxWidth);
                        for (int j = 0; j < wrappedLines.size(); j++) {
                                result.addElement(wrappedLines.elementAt(j));
                        }
                }

                return result;
        }

        /**
         * 读取文本文件并以行为单位返回
         * 跳过以//开头的注释行和空行
         * 
         * @param resourcePath 文件资源路径
         * @return 文件中的文本行向量
         */
        public static Vector readLines(String resourcePath) {
                Vector lines = new Vector();
                // pendingChar is shared with every earlier read, so it is cleared before a new
                // stream is read.
                pendingChar = 0;
                String line = null;
                // If the resource is missing the stream is null; the first read then throws inside
                // the try block, the exception is printed and an empty Vector is returned.
                InputStream inputStream = (new String()).getClass().getResourceAsStream(resourcePath);

                try {
                        while (true) {
                                StringBuffer buffer = readUtf8Line(inputStream);
                                line = buffer != null ? buffer.toString() : null;
                                if (line == null) {
                                        break;
                                }
                                // Lines starting with "//" and empty lines, including those from
                                // two LFs in a row, are dropped.
                                if (!line.startsWith("//") && !line.equals("")) {
                                        lines.addElement(line);
                                }
                        }

                        inputStream.close();
                } catch (Exception exception) {
                        exception.printStackTrace();
                }

                return lines;
        }

        /**
         * 读取文本文件并处理换行显示
         * 跳过以//开头的注释行，其余内容拼接后按$分段并换行
         * 
         * @param path 文件资源路径
         * @param font 用于测量文本宽度的字体
         * @param maxWidth 行的最大允许宽度
         * @return 处理后的文本向量，资源无法打开时返回null
         */
        public static Vector readWrappedText(String path, Font font, int maxWidth) {
                // Unlike readLines, a missing resource returns null rather than an empty Vector.
                Vector lines = new Vector();
                String line = null;
                StringBuffer buffer = new StringBuffer();
                pendingChar = 0;
                InputStream inputStream = null;

                try {
                        inputStream = (new String()).getClass().getResourceAsStream(path);
                } catch (Exception exception) {
                        return null;
                } catch (Throwable throwable) {
                        return null;
                }

                if (inputStream == null) {
                        return null;
                }

                try {
                        StringBuffer stringBuffer;

                        while ((stringBuffer = readUtf8Line(inputStream)) != null) {
                                line = stringBuffer.toString();
                                // Non-comment lines are joined with no separator, so the file's
                                // own line breaks disappear; only "$" breaks paragraphs, and
                                // wrapText decides the rest.
                                if (!line.startsWith("//")) {
                                        buffer.append(stringBuffer);
                                }
                        }

                        inputStream.close();
                } catch (Exception exception) {
                        exception.printStackTrace();
                }

                // Exceptions while reading are printed, and the text read so far is still wrapped
                // and returned.
                lines = wrapDollarSections(buffer.toString(), font, maxWidth);

                return lines;
        }

        // 读取utf-8流中的一行，流结束且没有内容时返回null
        private static StringBuffer readUtf8Line(InputStream inputStream) throws IOException {
                // Decodes one-, two- and three-byte UTF-8 sequences by hand. Examples: bytes C3 A9
                // give (0x03 << 6) | 0x29 = 0xE9, and E4 B8 AD give (0x4 << 12) | (0x38 << 6) |
                // 0x2D = 0x4E2D. A 0xFF byte, end of stream in mid-sequence, and a lead byte of
                // 0xF0 or above all end the line as if the stream had ended. A line ends at LF, at
                // CR LF, or at CR followed by anything else; in that last case the next character
                // is saved in pendingChar and starts the following line.
                StringBuffer line = new StringBuffer();
                boolean isNewline = false;

                // The character read past a lone CR on the previous call becomes the first
                // character of this line.
                if (pendingChar > 0) {
                        line.append((char) pendingChar);
                        pendingChar = 0;
                }

                while (true) {
                        int data = inputStream.read();

                        // 0xFF is taken as end of stream, the same as -1 from read().
                        if (data == 0xff) {
                                data = -1;
                        } else if (data < 0x80) {
                                // 1字节（流结束时为-1）
                        } else if (data < 0xc0) {
                                // A byte from 0x80 to 0xBF cannot start a sequence.
                                throw new IOException("Bad UTF-8 Encoding encountered");
                        } else {
                                // The mask turns -1 from end of stream into 0xFF, so the check
                                // below treats it as the end.
                                int next = inputStream.read() & 0xff;
                                if (next == 0xff) {
                                        data = -1;
                                } else if (next < 0x80) {
                                        // 错误
                                        throw new IOException("Bad UTF-8 Encoding encountered");
                                } else if (data < 0xe0) {
                                        // 2字节
                                        data = ((data & 0x1f) << 6) | (next & 0x3f);
                                } else {
                                        int third;
                                        // Only lead bytes 0xE0 to 0xEF read a third byte; 0xF0 and
                                        // above go straight to data = -1.
                                        if (data < 0xf0 && (third = inputStream.read() & 0xff) != 0xff) {
                                                if (third < 0x80) {
                                                        // 错误
                                                        throw new IOException("Bad UTF-8 Encoding encountered");
                                                }
                                                // 3字节
                                                data = ((data & 0xf) << 12) | ((next & 0x3f) << 6) | (third & 0x3f);
                                        } else {
                                                data = -1;
                                        }
                                }
                        }

                        // At end of input an empty buffer returns null, which the readers use to
                        // stop, while text without a final line break is still returned.
                        if (data < 0) {
                                if (line.length() == 0) {
                                        return null;
                                }
                                return line;
                        }

                        // Once a CR has been seen, any further non-break character ends the line
                        // instead of being appended.
                        if (data != '\r' && data != '\n') {
                                if (!isNewline) {
                                        line.append((char) data);
                                        continue;
                                }
                                // '\r'之后不是'\n'，该字符留给下一行
                                pendingChar = data;
                        } else {
                                // Repeated CRs keep reading; only an LF or a following ordinary
                                // character ends the line.
                                isNewline = true;
                                if (data != '\n') {
                                        continue;
                                }
                        }

                        return line;
                }
        }

        /**
         * 在起止时间之间等分插值
         * 首尾两个点分别为起始和结束时间
         * 
         * @param count 需要插值计算的点数
         * @param startTime 起始时间值
         * @param endTime 结束时间值
         * @return 插值计算得到的时间数组
         */
        public static long[] interpolateTimes(int count, long startTime, long endTime) {
                // Steps are computed in thousandths so fractional steps are not lost. Example:
                // count 4 from 0 to 10 gives a step of 10000 / 3 = 3333, points 0, 3 and 6, and
                // the last point is then forced to exactly 10 instead of 9. count must be at least
                // 2; a count of 1 divides by zero.
                long[] timePoints = new long[count];
                long timeStep = ((endTime - startTime) * 1000) / (count - 1);

                timePoints[0] = startTime;

                for (int i = 1; i < count; i++) {
                        timePoints[i] = (startTime * 1000 + timeStep * i) / 1000;
                }

                // Overwrites the rounded last value so the series always ends exactly at endTime.
                timePoints[count - 1] = endTime;

                return timePoints;
        }

        /**
         * 生成0到指定最大值之间的随机整数
         * 用于游戏中的随机事件、位置生成等场景
         * 
         * @param maxValue 随机数的上限值
         * @return 随机生成的整数
         */
        public static int randomInt(int maxValue) {
                // nextBounded takes 32 random bits, clears the sign and applies % maxValue, so the
                // result is 0 to maxValue - 1; a maxValue of 0 throws ArithmeticException.
                return random.nextBounded(maxValue);
        }

        /**
         * 生成指定范围内的随机整数
         * 用于生成指定区间内的随机值
         * 
         * @param minValue 随机数的下限值
         * @param maxValue 随机数的上限值
         * @return 随机生成的整数
         */
        public static int randomRange(int minValue, int maxValue) {
                // The upper bound is exclusive: randomRange(3, 7) returns 3 to 6. Equal bounds
                // divide by zero inside nextBounded.
                return minValue + random.nextBounded(maxValue - minValue);
        }

        /**
         * 定义图片字体
         * 字体图像固定按每行11个字符、单行切分
         * 
         * @param image 字体条带图像
         * @param characters 字符串表示字体包含的字符
         * @param slotIndex 字体数据槽位索引
         * @param columns 每行的字符数（未使用）
         * @param rowHeight 字体行的高度（未使用）
         */
        public static void defineFontStrip(Image image, String characters, int slotIndex, int columns, int rowHeight) {
                // Slots 0 to 4 fit the Vectors and the slotText array set up in the static block.
                if (slotIndex > 5)
                        return;

                slotText[slotIndex] = characters;
                int charCount = characters.length();
                // The grid is fixed at 11 columns in a single row, whatever columns and rowHeight
                // say. Example: a 110×12 strip gives 10×12 cells. The numbers are stored as
                // strings in the slot Vectors.
                int cellColumns = 11;
                int cellHeight = 1;

                imageSlots.setElementAt(image, slotIndex);
                textSlots.setElementAt(String.valueOf(charCount), slotIndex);
                columnCounts.setElementAt(String.valueOf(cellColumns), slotIndex);

                // 计算单元格尺寸
                int cellWidth = image.getWidth() / cellColumns;
                cellHeight = image.getHeight() / cellHeight;

                // 应用单元格尺寸
                cellWidths.setElementAt(String.valueOf(cellWidth), slotIndex);
                cellHeights.setElementAt(String.valueOf(cellHeight), slotIndex);
        }

        /**
         * 使用已定义的字体绘制文本
         * 在指定位置逐个绘制文本中的字符
         * 
         * @param g 图形上下文对象
         * @param text 要绘制的文本内容
         * @param slotIndex 字体数据槽位索引
         * @param x 绘制开始的x坐标
         * @param y 绘制的y坐标
         */
        public static void drawFontText(Graphics g, String text, int slotIndex, int x, int y) {
                if (slotIndex > 5)
                        return;

                for (int i = 0; i < text.length(); i++) {
                        // 查找字符在字体中的索引位置
                        int charIndex = slotText[slotIndex].indexOf(text.charAt(i));
                        int drawX = x + i * Integer.parseInt((String) cellWidths.elementAt(slotIndex));

                        drawFontCharacter(g, (Image) imageSlots.elementAt(slotIndex), charIndex, drawX, y,
                                        slotIndex);
                }
        }

        /**
         * 绘制单个字符
         * 根据字符在字体条带中的索引位置，绘制相应的字符图像
         * 
         * @param g 图形上下文对象
         * @param fontImage 字体图像条带
         * @param charIndex 字符在字体条带中的索引位置
         * @param x 绘制的x坐标
         * @param y 绘制的y坐标
         * @param slotIndex 字体数据槽位索引
         */
        private static void drawFontCharacter(Graphics g, Image fontImage, int charIndex, int x, int y, int slotIndex) {
                int cellWidth = Integer.parseInt((String) cellWidths.elementAt(slotIndex));
                int cellHeight = Integer.parseInt((String) cellHeights.elementAt(slotIndex));

                // 计算源图像的裁剪区域
                int sourceX = charIndex % Integer.parseInt((String) columnCounts.elementAt(slotIndex)) * cellWidth;
                int sourceY = charIndex / Integer.parseInt((String) columnCounts.elementAt(slotIndex)) * cellHeight;

                // 设置裁剪区域，保存调用者的裁剪区域
                int callerX = g.getClipX(), callerY = g.getClipY(), callerWidth = g.getClipWidth(), callerHeight = g.getClipHeight();
                // Clipping to one cell and drawing the whole strip shifted by the source offset
                // puts just that cell at (x, y); an anchor of 0 is treated as TOP|LEFT by MIDP.
                // The caller's clip is restored afterwards so this one-cell clip does not leak.
                g.setClip(x, y, cellWidth, cellHeight);

                // 绘制字符图像
                g.drawImage(fontImage, x - sourceX, y - sourceY, 0);

                g.setClip(callerX, callerY, callerWidth, callerHeight);
        }

        /**
         * 按y坐标将对象插入有序向量中
         * 确保列表中的对象按y坐标升序排列
         * 用于游戏中的渲染顺序管理
         * 
         * @param vector 有序的对象向量
         * @param drawable 要添加的可绘制对象
         */
        public static void insertSortedByKey(Vector vector, Drawable drawable) {
                // The vector must already be in ascending y order. An element goes before the
                // first one with a strictly greater y, so it follows any existing elements with
                // equal y: with ys 2, 5, 5, 9 a new 5 lands at index 3. If no element is greater
                // it is appended, and an empty vector simply receives it.
                if (vector.size() == 0) {
                        vector.addElement(drawable);
                        return;
                }

                for (int i = 0; i < vector.size(); i++) {
                        Drawable currentDrawable = (Drawable) vector.elementAt(i);

                        int comparisonResult = currentDrawable.getY() > drawable.getY() ? 1
                                        : (currentDrawable.getY() < drawable.getY() ? -1 : 0);

                        if (comparisonResult > 0) {
                                vector.insertElementAt(drawable, i);
                                return;
                        }

                        // Reaching the last element without finding a greater y means the new one
                        // belongs at the end.
                        if (i == vector.size() - 1) {
                                vector.addElement(drawable);
                                return;
                        }
                }
        }
}
