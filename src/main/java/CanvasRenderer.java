/*
 * Draws text, images and shapes on a MIDP canvas, loads resources, images, bitmap fonts and
 * record-store data, and runs an animated loading screen. Text calls go through drawString and
 * drawChar. These use the Graphics font, or, once registerFont has loaded a font and
 * setBitmapFontEnabled has turned it on, they copy glyph regions from a font image through
 * drawGlyph. Font state lives in parallel two-element arrays indexed by currentSlot, so setSlot
 * decides which loaded font every later call uses. openResource looks for a classpath resource
 * first, then for a range inside the packed resource given to setPackedResource, and sets
 * streamLength, which loadResource reads straight afterwards. Each instance runs a thread that
 * repaints once a second and steps a ten-cell progress animation drawn by paint.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * The static helpers need no instance; an instance only drives the loading screen through start,
 * run, stop and paint.
 */
public final class CanvasRenderer implements Runnable {
  
  
  
  /**
   * Used for centring on the screen and as the class source for getResourceAsStream, so setCanvas
   * must run before centred drawing or resource loading.
   */
  private static Canvas canvas = null;
  
  
  /**
   * Always 0 or 1; setSlot ignores other values, and a successful registerFont leaves it on the
   * newly filled slot.
   */
  private static byte currentSlot;
    
  
  
  
  /**
   * Font atlas per slot; null while the slot holds no font.
   */
  private static Image[] images = new Image[2];
  
  
  // per slot: character -> packed glyph (width << 24 | x << 12 | y)
  private static Hashtable[] charMaps = new Hashtable[2];
  
  
  /**
   * Height of every glyph region and the row step when glyphs are laid out in the atlas.
   */
  private static byte[] glyphHeights = new byte[2];
  
  
  /**
   * Added to x when a glyph is drawn and also to its advance.
   */
  private static byte[] glyphOffsetX = new byte[2];
  
  
  /**
   * Extra gap added to each glyph's advance.
   */
  private static byte[] glyphSpacing = new byte[2];
  
  
  /**
   * Added to y when a glyph is drawn and counted in the line height.
   */
  private static byte[] glyphOffsetY = new byte[2];
  
  
  /**
   * Counted only in the line height, never in drawing positions.
   */
  private static byte[] leading = new byte[2];
  
  
  /**
   * Advance returned for characters missing from the slot's map; such characters draw nothing.
   */
  private static byte[] defaultAdvance = new byte[2];
  
  /**
   * When true, the glyph's box is filled with the current colour before the glyph is copied over
   * it.
   */
  private static boolean[] glyphBackgroundEnabled = new boolean[2];
  
  
  /**
   * Applies to whichever slot is current; only setBitmapFontEnabled turns it on, and only when the
   * current slot has both an image and a map.
   */
  private static boolean useBitmapFont = false;
  
  
  /**
   * Used only on the Graphics-font path when anchor bit 0x80 asks for a shadow.
   */
  private static int shadowColor = 0x606060;
  
  
  
  
  
  
  public static void setCanvas (Canvas value) {
    canvas = value;
  }  //;- setCanvas
  
  
  
  public static void setColor (Graphics g, int rgb)
  {
      g.setColor (rgb);
  }

  
  public static void setRgbColor (Graphics g, int r, int gr, int b)
  {
      // Masking keeps each component in 0..255, so a byte value of -1 becomes 255.
      g.setColor (r & 0xFF, gr & 0xFF, b & 0xFF);
  }
  
  
  public static Font createFont (int face, int style, int size)
  {
      return Font.getFont (face, style, size);
  }


  public static void setFont (Graphics g, Font newFont)
  {
    g.setFont (newFont);
  } //- setFont
  
  
  public static Font getFont (Graphics g)
  {
      return g.getFont ();
  } //- getFont
  
  
  /**
   * With a bitmap font the font argument is ignored; for example height 10, y offset 1 and leading
   * 2 give a line height of 13.
   */
  public static int getFontHeight (Font font)
  {
  	if (useBitmapFont) {
    	return glyphHeights[currentSlot] + glyphOffsetY[currentSlot] + leading[currentSlot];
    }
    return font.getHeight ();
  } //- getFontHeight
  
  
  /**
   * Anchors 0 and 0x80 draw with x,y as the top-left corner. Bit 0x01 centres horizontally on x,
   * or on the canvas middle when bit 0x04 is clear; bit 0x02 centres vertically in the same way.
   * Bit 0x80 adds a shadow, but only for Graphics fonts.
   */
  public static void drawString (
    Graphics g, String text, int x, int y, int anchor)
  {
    if (anchor != 0 && anchor != 0x80) {
      if ((anchor & 0x01) != 0) {
        if ((anchor & 0x05) == 0x01) {
          x = canvas.getWidth () / 2;
        } //- if
        int width;
        if (useBitmapFont) {
        	// A null Graphics makes drawText only measure, so nothing is drawn.
        	width = drawText (null, text, 0, 0);
        } else {
        	width = g.getFont ().stringWidth (text);
        }
        // Example: canvas width 240 and text width 100 give x = 120 - 50 = 70.
        x -= width / 2;
      } //- if
      if ((anchor & 0x02) != 0) {
        if ((anchor & 0x06) == 0x02) {
          y = canvas.getHeight () / 2;
        } //- if
        int height;
        if (useBitmapFont) {
        	height = glyphHeights[currentSlot] + glyphOffsetY[currentSlot] + leading[currentSlot];
        } else {
        	height = g.getFont ().getHeight ();
        } //- if
        // Vertical centring uses the full line height, leading included, not just the glyph
        // height.
        y -= height / 2;
      } //- if
    } //- if
    // The shadow is drawn one pixel up and left first so that the main text covers it; the
    // caller's colour is then restored.
    if (!useBitmapFont && (anchor & 0x80) != 0) {
    	int tmpColor = g.getColor();
      g.setColor (shadowColor);
      g.drawString (text, x - 1, y - 1, 0);
      g.setColor (tmpColor);
    } //- if
    if (useBitmapFont) {
    	drawText (g, text, x, y);
    } else {
    	// In MIDP, anchor 0 is treated as TOP|LEFT, matching the bitmap path.
    	g.drawString (text, x, y, 0);
    } //- if
  } //- drawString
  
  
  /**
   * Only the shadow bit of anchor is honoured here; no centring is applied.
   */
  public static void drawChar (Graphics g, char ch, int x, int y, int anchor) {
  	if (!useBitmapFont && (anchor & 0x80) != 0) {
  	int tmpColor = g.getColor();
      g.setColor (shadowColor);
      g.drawChar (ch, x - 1, y - 1, 0);
      g.setColor (tmpColor);
    } //- if
    // The bitmap path is taken only with a non-null Graphics; otherwise the call goes to
    // Graphics.drawChar.
    if (useBitmapFont && g != null) {
    	drawGlyph (g, ch, x, y);
    } else {
    	g.drawChar (ch, x, y, 0);
    } //- if
  } //- drawChar
  
  /**
   * In bitmap mode the width is the full advance, x offset and spacing included, not the bare
   * glyph width.
   */
  public static int charWidth (Font font, char ch) {
  	if (useBitmapFont) {
    	return drawGlyph (null, ch, 0, 0);
    } else {
    	return font.charWidth (ch);
    } //- if
  } //- charWidth
  
  
  /**
   * In bitmap mode this is the sum of the advances, the same value drawText returns when it draws.
   */
  public static int stringWidth2 (Font font, String str) {
  	if (useBitmapFont) {
    	return drawText (null, str, 0, 0);
    } else {
    	return font.stringWidth (str);
    } //- if
  } //- stringWidth2
  
  
  /**
   * Returns false without drawing when image or g is null; otherwise it applies the same anchor
   * rules as drawString, using the image's size.
   */
  public static boolean drawImage (Graphics g, Image image, int x, int y, int anchor)
  {
      if (image == null || g == null) {
        return false;
      } //- if
      if (anchor != 0 && anchor != 0x80) {
        if ((anchor & 0x01) != 0) {
          if ((anchor & 0x05) == 0x01) {
            x = canvas.getWidth () / 2;
          } //- if
          x -= image.getWidth () / 2;
        } //- if
        if ((anchor & 0x02) != 0) {
          if ((anchor & 0x06) == 0x02) {
            y = canvas.getHeight () / 2;
          } //- if
          y -= image.getHeight () / 2;
        } //- if
      } //- if
      g.drawImage (image, x, y, 0);
      return true;
  } //- drawImage
  
  
  public static void drawRect (Graphics g, int x, int y, int width, int height)
  {
  	// Graphics.drawRect covers width+1 by height+1 pixels, so subtracting 1 makes the outline fill
  	// exactly the area fillRect would cover.
  	g.drawRect (x, y, width - 1, height - 1);
  } //- drawRect

  
  public static void fillRect (Graphics g, int x, int y, int width, int height)
  {
  	g.fillRect (x, y, width, height);
  } //- fillRect
  
  
  public static void fillRoundRect (
  	Graphics g,
  	int x, 
  	int y, 
  	int width, 
  	int height, 
  	int arcW, 
  	int arcH) 
  {
  	g.fillRoundRect (x, y, width, height, arcW, arcH);
  } //- fillRoundRect
  
  
  
  public static void drawLine (
  	Graphics g, 
  	int x1, 
  	int y1, 
  	int x2, 
  	int y2) 
  {
  	g.drawLine (x1, y1, x2, y2);
  } //- drawLine
  
  
  
  
    /**
     * Replaces the whole store: the old store is deleted and a new one gets data as its only
     * record, with ID 1. All failures are swallowed, and null arguments return without touching
     * the store.
     */
    public static void saveRecord (String recName, byte[] data) {
        if (recName == null || data == null)
            return;
        RecordStore r = null;
        try {
            // Fails when the store does not exist yet; that is expected and ignored.
            RecordStore.deleteRecordStore (recName);
        } catch (Exception ex) {  /*recordStore delete*/  }
        try {
            r = RecordStore.openRecordStore (recName, true);
            r.addRecord (data, 0, data.length);
        } catch (Exception ex) {  /*recordStore save*/  }
        try {
            // Closes only if the open succeeded, so a failed open leaves nothing to close.
            if (r != null) 
                r.closeRecordStore ();
        } catch (Exception ex) {  /*recordStore close */}
    } //- saveRecord

    
    /**
     * Opening with create=true means a missing store is created empty and null is returned. Record
     * 1 is the one saveRecord writes.
     */
    public static byte[] loadRecord (String recName) {
        byte msg[] = null;
        RecordStore r = null;
        try {
            r = RecordStore.openRecordStore (recName, true);
            if (r.getNumRecords() != 0) {
                msg = r.getRecord (1);
            } //- if
        } catch (Exception ex) {  /*recordStore load*/  }
        try {
            if (r != null) r.closeRecordStore();
        } catch (Exception ex) {  /*recordStore close*/}
        // Null on an empty store or on any exception.
        return msg;
    } //- loadRecord
  
  
  //;===========================================================================
    
    private static String packedResourcePath;
    
    // resource name -> "offset,length" inside the packed resource
    private static Hashtable packedIndex;
    
    /**
     * Set by every openResource call: -1 for plain resources, the entry length for packed ones.
     * loadResource reads it right after its own openResource call.
     */
    private static int streamLength; 
    
    /**
     * Because openResource adds a leading '/' before the lookup, the keys in index must start with
     * '/'.
     */
    public static void setPackedResource (String path, Hashtable index) {
        packedResourcePath = path;
        packedIndex = index;
    } //- setPackedResource
      
    /**
     * Packed entries are read for exactly streamLength bytes, since the stream goes on past the
     * entry; plain resources are read to the end.
     */
    public static byte[] loadResource(String resource)
    {
        byte output[] = null;
        InputStream in_stream = openResource(resource);
        if (in_stream == null) { return null; }
        try {
            if (streamLength > 0) {
                output = new byte[streamLength];
                // Each int from read() in 0..255 is turned into a signed byte by toSignedByte.
                for (int i = 0; i < streamLength; ++i) { output[i] = toSignedByte(in_stream.read()); }
            } else {
                ByteArrayOutputStream out_stream = null;
                try {
                    out_stream = new ByteArrayOutputStream();
                    int b;
                    // read() returns -1 at the end of the stream, which ends the copy.
                    while ((b = in_stream.read()) >= 0) { out_stream.write(b); }
                    output = out_stream.toByteArray();
                } catch (Exception ex) {}
                try {
                    if (out_stream != null) { out_stream.close(); }
                } catch (Exception ex) {}
            }
        } catch (Exception ex) {}
        try {
            if (in_stream != null) { in_stream.close (); }
        } catch (Exception ex) {}
        // Asks for collection after the temporary buffers are released.
        System.gc();
        // Null when the resource is not found.
        return output;
    }      
    
    
    /**
     * Decodes little-endian 32-bit ints; for example, bytes 01 02 00 00 give 0x0201 = 513. A
     * trailing group of 1 to 3 bytes is ignored.
     */
    public static int[] loadIntArray (String resource)
    {
		byte[] rawData;
		// Null for a missing resource or one shorter than a single int.
		if ((rawData = loadResource (resource)) == null || rawData.length < 4) return null;
		final int count = rawData.length / 4, output[] = new int[count];
		for (int i = 0; i < count; ++ i) {
			output[i] |= rawData[i * 4] & 0xFF;
			output[i] |= (rawData[i * 4 + 1] & 0xFF) << 8;
			output[i] |= (rawData[i * 4 + 2] & 0xFF) << 16;
			output[i] |= (rawData[i * 4 + 3] & 0xFF) << 24;
		} //- for i
		return output;
    }
    
    
    
    /**
     * Opens and closes the stream, so as a side effect it also updates streamLength.
     */
    public static boolean resourceExists (String resName)
    {
        InputStream in;
        if ((in = openResource (resName)) != null) 
        {
            try {
                if (in != null) in.close ();
            } catch (Exception ex) {/*close resource*/}
            return true;
        }
        return false; 
    } //- resourceExists
  
  
  
    
    /**
     * A leading '/' makes Class.getResourceAsStream resolve the name from the classpath root
     * rather than from the class's package; an empty name is left as it is.
     */
    public static InputStream openResource(String resource) {
        InputStream is = null;
    // try as a plain resource
        if (resource.length() > 0) {
            if (resource.charAt(0) != '/') {
                resource = ("/" + resource);
            }
        }
        try {
            is = canvas.getClass().getResourceAsStream(resource);
            if (is != null) {
                // -1 tells loadResource to read until the end of the stream.
                streamLength = -1;
                return is;
            }
        } catch (Exception ex) {
        }
        if (packedResourcePath == null) {
            return null;
        }
    // check packed resource 
        String position;
        // An index value has the form "offset,length"; for example "120,40" skips 120 bytes and
        // sets streamLength to 40.
        if ((position = (String) packedIndex.get(resource)) == null) { return null; }
        int commaIndex;
        if ((commaIndex = position.indexOf(',')) < 0) { return null; }
        int startOffset = Integer.parseInt(position.substring(0, commaIndex));
        streamLength = Integer.parseInt(position.substring(commaIndex + 1));
        try {
            is = canvas.getClass().getResourceAsStream(packedResourcePath);
            if (is != null) {
                // skip may skip fewer bytes than asked, so the loop repeats until the offset is
                // used up or skip makes no progress.
                for (long n; startOffset > 0 && (n = is.skip(startOffset)) > 0; startOffset -= n);
            }
        } catch (Exception ex) {
        }
        // The stream is left at the start of the entry, or null when the packed resource cannot be
        // opened.
        return is;
    }  //- openResource
  
  
  
  /**
   * Example: 200 becomes -(256 - 200) = -56, the same value as (byte) 200.
   */
  private static byte toSignedByte (int val) {
  	return val < 128 ? (byte)val : (byte) -(256 - val);
  } //; private byte toSignedByte
  
  
  
  //;===========================================================================
  
  
  
  
	public static Image loadImage (String name)
  {
    // Tries, in order: the name as given, the name plus .png, the name plus .jpg, then the
    // resource bytes through loadResource, which also reach packed entries.
    Image img = null;
    // try to load image
    try {
      // createImage throws when the file is missing; the exception is caught so the next attempt
      // runs.
      img = Image.createImage (name);
    } catch (Exception ex) {  /* file not found */  }
    // try with .png extension
    try {
      if (img == null) {
        img = Image.createImage (name + ".png");
      } //- if
    } catch (Exception ex) {  /* file not found */  }
    // try with .jpg extension
    try {
      if (img == null) {
        img = Image.createImage (name + ".jpg");
      }
    } catch (Exception ex) {  /* file not found */  }
    // try to load as resource
    try {
      byte resource[] = null;
      // Because && binds tighter than ||, the bare name is loaded only when it already ends in
      // .png or .jpg; otherwise the name plus .png and then plus .jpg are tried. The img == null
      // test guards all three attempts.
      if (img == null && ((name.endsWith (".png") || name.endsWith (".jpg") ) &&
        (resource = loadResource (name)) != null || (resource = loadResource (name + ".png")) != null || 
        (resource = loadResource (name + ".jpg")) != null)) 
        {
          img = Image.createImage (resource, 0, resource.length);
          System.gc ();
        } //- if
    } catch (Exception ex) {  /* file not found */  }
    // Null when every attempt fails.
    return img;
  } //- loadImage
  
  
  
  
  /**
   * Collects garbage, then sleeps 50 ms; registerFont calls it after a font is loaded.
   */
  private static void pauseBriefly () {
  	System.gc ();
    try {
    	Thread.sleep (50);
    } catch(Exception ex) { /* empty */ }
  } //; private void pauseBriefly ()
  
  
  
  /**
   * Puts the next non-empty line into buffer without any '\r' and returns the position after its
   * newline. Example: for "a\n\nb", a call from 0 gives "a" and returns 2; a call from 2 skips the
   * empty line, gives "b" and returns 5.
   */
  private static int readLine (StringBuffer buffer, String text, int p) {
    buffer.setLength (0);
    while (true) {
      while (p < text.length () && text.charAt (p) != '\n') {
        if (text.charAt (p) != '\r') buffer.append (text.charAt (p));
        ++p;
      } //- while
      // The returned position can be past text.length(), so callers check with p < text.length().
      if (buffer.length () != 0 || p >= text.length ()) return p + 1;
      // skip the empty line
      ++p;
    } //- while
  } //; private int readLine (text, position in text)
  
  
  
  /**
   * Changes the array in place: the first two bytes become a big-endian count of the remaining
   * bytes, so readUTF decodes everything after them, and byte 2 becomes a space, which the trim
   * calls in registerFont remove. Example: a 10-byte array gets the prefix 0x00 0x08.
   */
  public static String readUtf (byte[] source) {
    if (source==null) {return null;} // if
    source[0] = (byte) (((source.length - 2) >> 8) & 0xff);
    source[1] = (byte) ((source.length - 2) & 0xff);
    source[2] = ' ';
    ByteArrayInputStream bais = new ByteArrayInputStream (source);
    DataInputStream dis = new DataInputStream (bais);
    String output = null;
    try {
      output = dis.readUTF ();
      dis.close ();
      bais.close ();
    } catch (Exception ex) {}
    // Null when decoding throws.
    return output;
  } //- readUtf
  
  
  
  
  public static void setSlot (int slot) {
  	if (slot >= 0 && slot < 2) currentSlot = (byte) slot;
  } //; public void setSlot (int slot)
  
  
  
  /**
   * Affects only the current slot.
   */
  public static void setGlyphBackgroundEnabled (boolean enabled) {
  	glyphBackgroundEnabled[currentSlot] = enabled;
  } //; public void setGlyphBackgroundEnabled (boolean enabled)
  
  
  
  public static boolean isBitmapFontEnabled () {
  	return useBitmapFont;
  } //; public boolean isBitmapFontEnabled ()
  
  
  
  /**
   * Enabling is refused, and the flag is forced off, when the current slot lacks an image or a
   * map.
   */
  public static void setBitmapFontEnabled (boolean enabled) {
  	if (images[currentSlot] == null || charMaps[currentSlot] == null) {
  		useBitmapFont = false;
  		return;
  	} //; if
  	useBitmapFont = enabled;
  } //; public void setBitmapFontEnabled (boolean enabled)
  
  
  // draws the glyph when g is not null; returns the advance width
  private static int drawGlyph (Graphics g, char ch, int x, int y) {
  	// Map values pack width << 24 | x << 12 | y; for example 0x0A014028 gives width 10, x 20 and y
  	// 40.
  	Integer value;
  	if ((value = (Integer) charMaps[currentSlot].get (new Character (ch))) != null) {
  		final int val = value;
  		final int width = (val >> 24) & 0xFF;
  		final int xOffs = (val >> 12) & 0xFFF;
  		final int yOffs = val & 0xFFF;
  		if (g != null) {
  			if (glyphBackgroundEnabled[currentSlot]) {
  				// The background box has the glyph's width and the slot's height, at the same
  				// offset position as the glyph.
  				fillRect (g, x + glyphOffsetX[currentSlot], y + glyphOffsetY[currentSlot], width, glyphHeights[currentSlot]);
  			} //; if
				// Copies only the glyph's region of the atlas, with anchor 0 placing its top-left
				// corner at the offset position.
				g.drawRegion (images[currentSlot], xOffs, yOffs, width, glyphHeights[currentSlot], Sprite.TRANS_NONE, x + glyphOffsetX[currentSlot], y + glyphOffsetY[currentSlot], 0);
			} //; if
  		// Example: width 10, x offset 1 and spacing 1 advance the pen by 12.
  		return width + glyphOffsetX[currentSlot] + glyphSpacing[currentSlot];
  	} //; if
  	return defaultAdvance[currentSlot];
  } //; private int drawGlyph (ch, x, y)
  
  
  
  /**
   * Draws each character at the running pen position; with a null g it only adds up the advances.
   */
  private static int drawText (Graphics g, String str, int x, int y) {
  	int xo = x;
  	for (int i = 0; i < str.length (); ++ i) {
  		x += drawGlyph (g, str.charAt (i), x, y);
  	} //; for i
  	// Total advance from the start position, used as the text width.
  	return x - xo;
  } //; private int drawText (str, x, y)
  
  
  
  /**
   * Returns the new slot index, or -1 on failure.
   */
  public static int loadFontFile (String fileName) {
  	return registerFont (fileName, null);
  } //; public int loadFontFile (fileName)
  
  
  
  private static int registerFont (String fileName, Image img) {
  	int slot;
  	// Takes the first slot whose map is null. Map entries are only ever set, so after two
  	// successful registrations every later call returns -1.
  	for (slot = 0; slot < 2 && charMaps[slot] != null; ++ slot);
  	if (slot == 2) {
  		return -1;
  	} //; if
  	// Kept so that every failure path can restore the caller's current slot.
  	final byte previousSlot = currentSlot;
  	currentSlot = (byte) slot;
  	images[currentSlot] = img;
  	if (img == null) {
  		images[currentSlot] = loadImage (fileName);
  		if (images[currentSlot] == null) {
  			currentSlot = previousSlot;
  			return -1;
  		} //; if
  	} //; if
  	String text;
  	byte[] bData;
  	int dot = fileName.lastIndexOf ('.');
  	// Metrics come from the same name with its extension replaced by .dat: "font.png" and "font"
  	// both give "font.dat".
  	if ((bData = loadResource ((dot < 0 ? fileName : fileName.substring (0, dot)) + ".dat")) == null) {
  		images[currentSlot] = null;
  		currentSlot = previousSlot;
  		return -1;
  	} //; if
  	// On failure only the image is cleared; the map stays null, so the slot stays free.
  	if ((text = readUtf (bData)) == null) {
  		images[currentSlot] = null;
  		currentSlot = previousSlot;
  		return -1;
  	} //; if
  	if (charMaps[currentSlot] == null) {
  		charMaps[currentSlot] = new Hashtable ();
  	} else {
  		charMaps[currentSlot].clear ();
  	} //; if
  	StringBuffer buffer = new StringBuffer ();
  	int p, colonIndex;
  	p = readLine (buffer, text, 0);
  	// The six header lines come in this order: glyph height, x offset, spacing, y offset, leading,
  	// default advance; each must fit a byte (-128..127).
  	glyphHeights[currentSlot] = Byte.parseByte (buffer.toString ().trim ());
  	p = readLine (buffer, text, p);
  	glyphOffsetX[currentSlot] = Byte.parseByte (buffer.toString ().trim ());
  	p = readLine (buffer, text, p);
  	glyphSpacing[currentSlot] = Byte.parseByte (buffer.toString ().trim ());
  	p = readLine (buffer, text, p);
  	glyphOffsetY[currentSlot] = Byte.parseByte (buffer.toString ().trim ());
  	p = readLine (buffer, text, p);
  	leading[currentSlot] = Byte.parseByte (buffer.toString ().trim ());
  	p = readLine (buffer, text, p);
  	defaultAdvance[currentSlot] = Byte.parseByte (buffer.toString ().trim ());
  	
  	// remaining lines: "width:characters", glyphs laid out row by row in the image
  	int xOffset = 0;
  	int yOffset = 0;
  	String line;
  	while (p < text.length ()) {
  		p = readLine (buffer, text, p);
  		// Lines without a colon are skipped.
  		if ((colonIndex = (line = buffer.toString ().trim ()).indexOf (':')) < 0) continue;
  		// Example: "7:abc" gives a, b and c the same 7-pixel-wide region.
  		final int width = Integer.parseInt (line.substring (0, colonIndex));
  		
  		// Starts a new atlas row when the glyph would cross the image's right edge; for example,
  		// image width 64, xOffset 60 and width 7 wrap to x 0 on the next row.
  		if (xOffset + width > images[currentSlot].getWidth ()) {
  			xOffset = 0;
  			yOffset += glyphHeights[currentSlot];
  		} //; if
  		
  		// The masks limit width to 0..255 and x and y to 0..4095.
  		final int value = ((width & 0xFF) << 24) | ((xOffset & 0xFFF) << 12) | (yOffset & 0xFFF);
  		++ colonIndex;
  		for (; colonIndex < line.length (); ++ colonIndex) {
  			charMaps[currentSlot].put (new Character (line.charAt (colonIndex)), new Integer (value));
  		} //; for colonIndex < line.length ()
  		
  		xOffset += width;
    	// A glyph ending exactly on the right edge leaves xOffset equal to the width; the check
    	// before the next glyph then wraps it.
    	if (xOffset > images[currentSlot].getWidth ()) {
    		xOffset = 0;
    		yOffset += glyphHeights[currentSlot];
    	} //; if
  	} //; while
  	
    buffer.setLength (0);
  	
  	pauseBriefly ();
  	// The new slot stays current, but bitmap drawing stays off until setBitmapFontEnabled is
  	// called.
  	return currentSlot;
  } //; private int registerFont (fileName, img)
  
  
  
  // each entry: start << 18 | length << 10 | line width
  public static int wrapText (String str, int width, int[] offsets, Font font) {
  	// Greedy word wrap. Each entry packs the line's start index (bits 18 and up), its length (bits
  	// 10-17, 0..255) and its pixel width (bits 0-9, 0..1023), and the return value is the line
  	// count. Example with width 50, letters 10 and space 5: "aaa bbb" gives two lines, (0,3,30)
  	// and (4,3,30).
  	int lineIndex = 0;
  	int lineWidth = 0;
  	int wordStart = 0;
  	int breakPos = -1;
  	int back = -1;
  	int wordBack = 0;
  	// The space width is measured once and reused for every space.
  	int spaceWidth = charWidth (font, ' ');
  	for (int i = 0; i < offsets.length; ++ i) offsets[i] = 0;
  	for (int i = 0; i < str.length ();) {
  		char ch;
  		// A newline forces a break at its own index and is then passed over.
  		if ((ch = str.charAt (i)) == '\n') {
  			breakPos = i;
  			++ i;
  		} else if (ch == ' ') {
  			// Spaces at the start of a line are skipped by moving wordStart past them.
  			if (lineWidth == 0) {
  				++ i;
  				wordStart = i;
  			} else {
  				// Remembers the last space as a break point and the line width before it.
  				back = i;
  				++ i;
  				wordBack = lineWidth;
  				lineWidth += spaceWidth;
  			} //; if
  		} else {
  			int charWidth = charWidth (font, ch);
  			// On overflow the line breaks at the last space and i rewinds to it; with no space, it
  			// breaks before the current character, which then starts the next line.
  			if (lineWidth + charWidth > width) {
  				if (back > 0 ) {
  					breakPos = back;
  					lineWidth = wordBack;
  					i = back;
  				} else {
  					breakPos = i;
  				} //; if
  			} else {
  				lineWidth += charWidth;
  				++ i;
  			} //; if
  		} //; if
  		if (breakPos >= 0) {
  			int value = 0;
  			value |= (wordStart & 0x3FFF) << 18;
  			value |= ((breakPos - wordStart) & 0xFF) << 10;
  			value |= (lineWidth & 0x03FF);
  			// The entry was zeroed at the start, so OR stores the packed value.
  			offsets[lineIndex] |= value;
  			++ lineIndex;
  			if (lineIndex >= offsets.length) {
  				int[] tmp = new int[offsets.length << 1];
  				System.arraycopy (offsets, 0, tmp, 0, offsets.length);
  				offsets = tmp;
  			} //; if
  			back = -1;
  			breakPos = -1;
  			lineWidth = 0;
  			wordStart = i;
  		} //; if
  	} //; for i < str.length()
  	// The remaining text is always added as a final line, even when it is empty, for example after
  	// a trailing newline.
  	int value = 0;
  	value |= (wordStart & 0x3FFF) << 18;
  	value |= ((str.length () - wordStart) & 0xFF) << 10;
  	value |= (lineWidth & 0x03FF);
  	offsets[lineIndex] |= value;
  	++ lineIndex;
  	return lineIndex;
  } //; public int wrapText (str, width, offsets)  
  
  
  
  
  
  
  //;===========================================================================
  
  
  
  
  private volatile boolean stopRequested;
  
  /**
   * Read only in paint, which sets it to true just before the check.
   */
  private boolean needsRedraw = true;

  /**
   * Ten cells with nine 2-pixel gaps (18 pixels). Example: screen width 240 gives barWidth 22,
   * barHeight 7 and barStartX 1.
   */
  private int barWidth = (Game.screenWidth - 18) / 10;
  private int barHeight = Math.max (4, barWidth / 3);
  private int barStartX = (Game.screenWidth - 10 * barWidth - 18) / 2;
  /**
   * Places the bar 4 pixels below half a line under the vertical middle.
   */
  private int barY = (Game.screenHeight + getFontHeight (Game.font)) / 2 + 4;
  private String message; 
  
  /**
   * Index 0..9 of the highlighted cell.
   */
  private int frame;
    
  /**
   * Each start replaces this field, and a running loop exits once it no longer matches its own
   * thread, so only the newest thread keeps animating.
   */
  private volatile Thread worker;
  
  /**
   * Only sets a flag; the thread notices after its current sleep, which can take up to about one
   * second.
   */
  public final void stop() {
    stopRequested = true;
  } //; public void stop()
  
  
  /**
   * Restarts the animation from cell 0 on a new thread; any earlier thread then exits its loop.
   */
  public final void start() {
  	
    needsRedraw = true;
    frame = 0;
    
    stopRequested = false;
    worker = new Thread (this);
    worker.start();
  } //; public void start()
  
  
  public final void run() {
    while (!stopRequested && worker == Thread.currentThread ()) {
      Game.canvas.repaint();
      // serviceRepaints blocks until the paint is finished, so each frame is drawn before the
      // sleep.
      Game.canvas.serviceRepaints();
      if (!stopRequested) {
        try {
          Thread.sleep (1000 );
        } catch (Exception ex) { /* empty */ }
        advanceFrame();
      } //- if
    } //- while
    // Clears the field only when no newer start has replaced this thread.
    if (worker == Thread.currentThread ()) worker = null;
    System.gc();
  } //; public void run()
  
  
  private void advanceFrame() {
    // Wraps from 9 back to 0.
    frame = frame == 9 ? 0 : frame + 1;
  }
  
  
  public final void paint(Graphics g) { 
  
  	// Geometry is recomputed on every paint so that size changes take effect.
  	barWidth = (Game.screenWidth - 18) / 10;
  	barHeight = Math.max (4, barWidth / 3);
  	barStartX = (Game.screenWidth - 10 * barWidth - 18) / 2;
  	barY = (Game.screenHeight + getFontHeight (Game.font)) / 2 + 4;
  	
  	needsRedraw = true;
  	
    if (needsRedraw) {
      // draw background and background text
      setColor (g, 0xFCF9E9);
      g.setClip (0, 0, Game.screenWidth, Game.screenHeight);
			fillRect (g, 0, 0, Game.screenWidth, Game.screenHeight);
      // Falls back to "..." when Texts has no string for the loading text id.
      message = Texts.get (Game.loadingTextId);
      message = (message != null) ? message : "...";
      setColor (g, 0xFFFFFF);
      // Anchor 3 centres the message on the canvas both ways, so the 0,0 position is ignored.
      drawString (g, message, 0, 0, 3);
      // draw progress bar background
      for (int i = 0; i < 10; ++i) {
				setColor (g, 0x000000);        
        fillRect (g, barStartX + i * (2 + barWidth), barY, barWidth, barHeight);
      } //- for i
      needsRedraw = false;
    } //- if
    // draw progress bar foreground
    for (int i = 0; i < 10; ++i) {
      // The current cell gets the highlight colour and the previous cell is filled black, which
      // removes its earlier highlight. Example: frame 4 lights cell 4 and blackens cell 3.
      if (i == frame) {
        setColor (g, 0xDD0F03);
      } else {
        setColor (g, 0x000000);
      } //- if
      if (i == frame || i == (frame - 1)) {
        fillRect (g, barStartX + i * (2 + barWidth), barY, barWidth, barHeight);
      } else {
        if (frame == 0) {
          // At frame 0 the previous cell is cell 9, since frame - 1 is -1; it is filled once for
          // each non-matching iteration.
          fillRect (g, barStartX + 9 * (2 + barWidth), barY, barWidth, barHeight);
        } //- if
      } //- if
    } //- for i
		setColor (g, 0xFFFFFF);
    for (int i = 0; i < 10; ++i) {
			// Outlines are drawn last so that they sit on top of every cell; the drawRect wrapper
			// keeps each outline to barWidth by barHeight.
			drawRect (g, barStartX + i * (2 + barWidth), barY, barWidth, barHeight);
    } //- for i
  } //; public final void paint(Graphics g) 
  
  
  
  
  //;=============================================
  
  
      
}
