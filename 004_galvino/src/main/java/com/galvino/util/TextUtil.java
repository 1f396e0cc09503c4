package com.galvino.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import com.galvino.actor.Renderable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextUtil {

	private static BoundedRandom random;
	
	// private static memory variables
	// they are used to store info
	// in defineFont and later used
	// when trying to drawText
	private static Vector images 			= new Vector();          
    private static Vector lengths 			= new Vector(); 
	private static Vector columns 			= new Vector();
    private static Vector cellWidths 		= new Vector();
    private static Vector cellHeights		= new Vector(); 		
    private static String[] labels;

    // private variables and
	// cliprect features
	private static int CLIP_X, CLIP_Y;
	private static int CLIP_WIDTH, CLIP_HEIGHT;
	/**
	 * Only the rectangle set here is remembered, so restoreClip returns to the last setClipRect
	 * from any caller, not to an earlier clip.
	 */
	public static void setClipRect(Graphics g, int x, int y, int width, int height) {
		CLIP_X = x; CLIP_Y = y; CLIP_WIDTH = width; CLIP_HEIGHT = height;
		g.setClip(x, y, width, height);
	}
	public static void restoreClip(Graphics g) {
		g.setClip(CLIP_X, CLIP_Y, CLIP_WIDTH, CLIP_HEIGHT);
	}

	// This function will draw the passed image from
	// the x,y starting coordinate all the way to width
	// in tiles, using the image's width as the tile width.
	public static void tileImageHorizontally(Graphics g, Image img, int x, int y, int width) {
		int tile_width 		= img.getWidth();
		// The extra tile covers a partial last tile: width 100 with 32-pixel tiles draws 4 tiles,
		// out to 128. An image of width 0 throws.
		int tile_count = (width/tile_width)+1;
		int current_x = x;
		// start the loop
		for(int i=0; i < tile_count; i++) {
			g.drawImage(img, current_x, y, Graphics.LEFT | Graphics.TOP);
			current_x += tile_width;
		}
	}

	public static Image loadImage(String filename){
		Image img = null;
		// Returns null when the image cannot be loaded.
		try { img = Image.createImage(filename); }
		catch (java.io.IOException ex) { ex.printStackTrace(); }
		return img;
	}

//  Splits a string into an array of strings. Useful for splitting
//	the lines of a text file into an array of lines, and
//  for splitting lines in a file into individual values.

	public static String[] splitString(String input, String delim)
	{
		String str = input;
		Vector values = new Vector();
		// Empty pieces from leading, repeated or trailing delimiters are dropped, so "a$$b$" gives
		// {"a", "b"}. Input with no delimiter gives one element, even when it is empty.
		while( true )
		{
			if(str.indexOf(delim) == -1) {
				if(values.isEmpty())
					values.addElement(str);
				else
					if(str.length() > 0)
						values.addElement(str);
					
				break;
			}
			
			if(str.indexOf(delim) != 0)
				if(str.substring(0, str.indexOf(delim)) != null)
					values.addElement(str.substring(0, str.indexOf(delim)));

			if(str.indexOf(delim) + delim.length() < str.length()){
				str = str.substring(str.indexOf(delim) + delim.length());
			}
			else
				break;
		}

		String output[] = new String[values.size()];

		for(int i = 0, length = values.size(); i < length; i++)
			output[i] = (String)values.elementAt(i);

		return output;
	}

	public static Vector wrapText(String text, Font font, int width) {

		Vector result   = new Vector();
		int nCharIndex  = 0, // starting character index, incremented as we construct lines
        mCharIndex = 0,
		end_char   = text.length(),
		end_line = 0,
		space,
		newline,
		carriageReturn,
		xStringExt,   // width of the word being measured
		xLeft   = width;

		// nCharIndex marks the start of the current line and mCharIndex the end of the words
		// measured so far. xLeft is the width still free on the line.
		while(mCharIndex < end_char) {
			xStringExt = 0;
			end_line = 0;
			space = text.indexOf( ' ', mCharIndex);
			newline = text.indexOf( '\n', mCharIndex);
			carriageReturn = text.indexOf( '\r', mCharIndex);
			// the word ends right after the first space, line feed or carriage return
			end_line = Math.min(space == -1 ? end_char : space,
					Math.min(carriageReturn == -1 ? end_char : carriageReturn, newline == -1 ? end_char : newline)) + 1;

			if(end_line >= end_char)
				end_line = end_char;

			// The word is measured with its trailing separator, so a trailing space counts against
			// the width.
			if ((xStringExt = font.stringWidth(text.substring(mCharIndex, end_line))) > xLeft){
				if (nCharIndex != mCharIndex){
					result.addElement(text.substring(nCharIndex, mCharIndex));
					xLeft = width;
					nCharIndex = mCharIndex;
				}
				if (xStringExt > width){  // word is longer than the line, break it
					// Cuts at the longest prefix that still fits in the full width.
					do {
						mCharIndex++;
					} while (font.stringWidth(text.substring(nCharIndex, mCharIndex)) <= width);

					mCharIndex--;
					result.addElement(text.substring(nCharIndex, mCharIndex));
					nCharIndex = mCharIndex;
				}
			} else {
				
				if (((end_line - 1) == carriageReturn) || ((end_line - 1) == newline) || end_line == end_char){
					result.addElement(text.substring(nCharIndex, Math.min((carriageReturn == -1? end_char : carriageReturn), (newline == -1?end_char : newline) )));
					xLeft = width;
					// A CR right next to an LF, in either order, is skipped as a single break.
					mCharIndex = nCharIndex = ((carriageReturn != -1) && (newline != -1) && Math.abs(carriageReturn - newline) == 1) ? end_line + 1 : end_line;
				} else {
					xLeft -= xStringExt;
					mCharIndex = end_line;
				}
			}
		}  // end while
		return result;
	}
	
	private static Vector wrapDollarSegments(String text, Font font, int width) {
		Vector result = new Vector();
		// A '$' forces a line break.
		String[] segments = splitString(text, "$");
		for (int i = 0; i < segments.length; i++) {
			Vector vlines = wrapText(segments[i], font, width);
			for (int j = 0; j < vlines.size(); j++) {
				result.addElement(vlines.elementAt(j));
			}
		}
		return result;
	}

	private static int pushbackChar = 0;

	public static Vector readLines(String filename) {
		Vector lines = new Vector();
		// pushbackChar is shared, so a character left over from another file would start this
		// file's first line.
		pushbackChar = 0;
		StringBuffer line = new StringBuffer();
		// A missing resource yields null. The first read then throws NullPointerException, which
		// is caught, so an empty Vector comes back.
		InputStream istream = "".getClass().getResourceAsStream(filename);
		try {
			while((line = readUtf8Line(istream))!= null) {
				String sline = line.toString();
				// we first skip comments
				if(sline.startsWith("//")) { continue; }
				// an empty line is also
				// ignored
				if(sline.equals("")) continue;
				lines.addElement(sline);
			} istream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	public static Vector readWrappedText(String filename, Font font, int width) {
		Vector lines = new Vector();
		StringBuffer content = new StringBuffer();
		pushbackChar = 0;
		StringBuffer line = null;
		InputStream in;
		
		try {
			in = "".getClass().getResourceAsStream(filename);
		} catch (Exception e) {
			return null;
		} catch (Throwable e) {
			return null;
		}
		if (in == null) {
			return null;
		}
		try {
			while ((line = readUtf8Line(in)) != null) {
				if (line.toString().startsWith("//")) {
					continue;
				}
				// Lines are joined with nothing between them, so file line breaks never split
				// text; only '$' does.
				content.append(line);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		lines = wrapDollarSegments(content.toString(), font, width);
		return lines;
	}

	private static StringBuffer readUtf8Line(InputStream in) throws IOException {
		// read until CR, LF, CRLF, or EOF
		StringBuffer line = new StringBuffer();
		int ch = 0;
		// The character that followed a lone CR on the previous call starts this line.
		if (pushbackChar > 0) {
			line.append((char) pushbackChar);
			pushbackChar = 0;
		}
		boolean seenCR = false;
		while (true) {
			int b;
			// read first UTF-8 byte; a 0xff byte ends the input, end of stream gives -1 below
			if ((b = in.read()) != 0xff) {
				if (b < 0x80) {
					ch = b;
				} else if (b < 0xc0) {
					throw new IOException("Bad UTF-8 Encoding encountered");
				} else {
					int b2;
					// read second UTF-8 byte
					if ((b2 = in.read() & 0xff) != 0xff) {
						if (b2 < 0x80) {
							throw new IOException("Bad UTF-8 Encoding encountered");
						} else if (b < 0xe0) {
							ch = ((b & 0x1f) << 6) | (b2 & 0x3f);
						} else if (b < 0xf0) {
							int b3;
							// read third UTF-8 byte
							if ((b3 = in.read() & 0xff) != 0xff) {
								if (b3 < 0x80) {
									throw new IOException("Bad UTF-8 Encoding encountered");
								}
								ch = ((b & 0x0f) << 12) | ((b2 & 0x3f) << 6) | (b3 & 0x3f);
							} else
								ch = -1;
						} else
							ch = -1;
					} else
						ch = -1;
				}
			} else
				ch = -1;

			// Null comes back only at end of input with nothing read. A blank line in the middle
			// returns an empty buffer.
			if (ch < 0) {
				if (line.length() == 0)
					return null;
				return line;
			}
			if (ch == 13 || ch == 10) {
				seenCR = true;
				if (ch == 10) {
					break;
				}
			} else if (seenCR == true) {
				pushbackChar = ch;
				break;
			} else {
				line.append((char) ch);
			}
		}
		return line;
	}

/**
 * This one takes 3 integers: splits the range defined by "start" and "end" integers
 * into the given "num" number of parts. The result is returned as an array of long
 * integers.
 */
    public static long[] splitRange(int num, long start, long end) {

    	// allocate the result array
	long[] range = new long[num];
	// The step is scaled by 1000 to keep three decimals. For num 4 from 0 to 10 the step is 3333
	// and the result is {0, 3, 6, 10}. num must be at least 2.
	long real = ( (end - start) * 1000 ) / (num - 1);

	// starting frame
	range[0] = start;

	// we know this starts with 1
	// because the first is the
	// 0 frame so we add 1 as first
	// offset
	for (int i=1; i<num; i++)
		range[i] = ((start * 1000) + real * i) / 1000;


	// ending frame
	range[num - 1] = end;

    	return range;
    }

	public static int randomBelow(int max) {
		return random.nextBounded(max);
	}

	public static int randomBetween(int min, int max) {
		// The result lies in [min, max), and max == min throws ArithmeticException.
		return min + random.nextBounded(max-min);
	}
	
	// font sheets are laid out as 11 columns in a single row;
	// the cell count arguments are not used
	public static void defineFont(Image image, String mapping, int id, int nCharWidth, int nCharHeight ) {
		if (id >= 5) return;

		labels[id]       = mapping;

		// Numbers are kept as Strings and parsed back in drawText. An id of 5 or more is ignored,
		// and a negative id throws.
		images.setElementAt(image, id);
		lengths.setElementAt(String.valueOf(labels[id].length()), id);
		columns.setElementAt(String.valueOf(11), id);
		// Cell width is a whole eleventh of the sheet, so a 110-pixel sheet gives 10-pixel glyphs.
		cellWidths.setElementAt(String.valueOf(image.getWidth() / 11), id);
		cellHeights.setElementAt(String.valueOf(image.getHeight() / 1), id);
	}

	public static void drawText(Graphics g, String txt, int id, int x, int y){
		int nLetterIndex;
		if (id >= 5) return;
		for (int i=0; i<txt.length(); i++) {
			nLetterIndex = labels[id].indexOf(txt.charAt(i));
			drawFrame(g, (Image)images.elementAt(id), Integer.parseInt((String)cellWidths.elementAt(id)), Integer.parseInt((String)cellHeights.elementAt(id)),
					   nLetterIndex % Integer.parseInt((String)columns.elementAt(id)),
					   nLetterIndex / Integer.parseInt((String)columns.elementAt(id)), x + i*Integer.parseInt((String)cellWidths.elementAt(id)), y);
		}
	}

    private static void drawFrame(Graphics g, Image img, int nWidth, int nHeight, int xCoord, int yCoord, int xDest, int yDest){
        int callerX = g.getClipX(), callerY = g.getClipY(), callerWidth = g.getClipWidth(), callerHeight = g.getClipHeight();
        g.setClip(xDest, yDest, nWidth, nHeight);
        // Anchor 0 is the same as TOP | LEFT. Cell column 3 with 8-pixel cells draws the image at
        // xDest - 24.
        g.drawImage(img, xDest - xCoord * nWidth, yDest - yCoord * nHeight, 0);
        g.setClip(callerX, callerY, callerWidth, callerHeight);
    }

	/*
	 * this will simply insert renderables 
	 * into a vector, keeping it sorted
	 * by ascending height (insertion sort)
	 */
	public static void insertSorted(Vector vector, Renderable object)
	{
		// Equal Y values go after the entries already present, so items with the same Y keep their
		// insertion order.
		if(vector.size() == 0) {
			vector.addElement(object);
			return;
		}
		for(int i=0; i<vector.size(); i++) {
			Renderable current = (Renderable)vector.elementAt(i);
			if(current.getY() > object.getY()) {
				vector.insertElementAt(object, i);
				return;
			}
			else {
				if(i==vector.size()-1) {
					vector.addElement(object);
					return;
				}
			}
		}
	}
	
	static {
		random = new BoundedRandom();
		// setElementAt needs index < size, so every font table is pre-sized to the five font ids.
		images.setSize(5);
		lengths.setSize(5);
		columns.setSize(5);
		cellWidths.setSize(5);
		cellHeights.setSize(5);
		labels  = new String[5];
	}
}
