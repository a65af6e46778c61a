/*
 * Checks the bitmap font path of CanvasRenderer against the images and metrics described below.
 * loadFonts runs once and fills the shared slot state, each test switches the bitmap font on and
 * reads or draws through it, and deviceFont puts slot 0 and the device font back after every test
 * so the next one starts from the same state.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/*
 * font.png: glyph A (3 wide: two red columns, the third transparent) and B on the first row,
 * C (4 wide, green) on the second; font.dat: height 4, x offset 1, spacing 2, y offset 1,
 * leading 3, default advance 5. font2: the same image, all 0 but a default advance of 1, A 1 wide.
 */
public class BitmapFontTest extends GameTest {

  /**
   * Colours are compared as 0xRRGGBB, since draw masks the alpha off every pixel.
   */
  static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF;

  static boolean enabledOnEmptySlot;
  static int[] slots;

  @BeforeClass
  public static void loadFonts () {
    CanvasRenderer.setBitmapFontEnabled (true);
    // Enabling before any font is loaded is expected not to take, which the first test checks.
    enabledOnEmptySlot = CanvasRenderer.isBitmapFontEnabled ();
    int font = CanvasRenderer.loadFontFile ("font.png");
    // Enabled again now that slot 0 holds font.png, so the height read below is the bitmap font's
    // 8 and not the device font's.
    CanvasRenderer.setBitmapFontEnabled (true);
    // Expected as -1, -1, 0, 8, 1, -1: only two slots fill, so the third load of font.png is
    // refused.
    slots = new int[] {
      CanvasRenderer.loadFontFile ("missing.png"),
      CanvasRenderer.loadFontFile ("image.png"), // no image.dat
      font,
      CanvasRenderer.getFontHeight (Game.font),
      CanvasRenderer.loadFontFile ("font2.png"),
      CanvasRenderer.loadFontFile ("font.png")
    };
    CanvasRenderer.setSlot (0);
  }

  @After
  public void deviceFont () {
    CanvasRenderer.setSlot (0);
    CanvasRenderer.setGlyphBackgroundEnabled (false);
    CanvasRenderer.setBitmapFontEnabled (false);
  }

  @Test
  public void loadFontFileFillsTwoSlotsAndRefusesMissingFiles () {
    assertFalse (enabledOnEmptySlot);
    // the failed loads leave font.png in use
    assertArrayEquals (new int[] { -1, -1, 0, 8, 1, -1 }, slots);
  }

  @Test
  public void metricsComeFromTheGlyphsOfTheCurrentSlot () {
    CanvasRenderer.setBitmapFontEnabled (true);
    assertTrue (CanvasRenderer.isBitmapFontEnabled ());
    // 6 is A's three columns plus x offset 1 plus spacing 2; z has no glyph and takes the default
    // advance 5, and C gives 4 + 1 + 2 = 7.
    assertEquals (6, CanvasRenderer.charWidth (Game.font, 'A'));
    assertEquals (5, CanvasRenderer.charWidth (Game.font, 'z'));
    assertEquals (6 + 5 + 7, CanvasRenderer.stringWidth2 (Game.font, "AzC"));
    assertEquals (8, CanvasRenderer.getFontHeight (Game.font));
    CanvasRenderer.setSlot (1);
    // On font2 every offset is 0, so A advances by its width 1, and C, without a glyph there, by
    // the default advance 1.
    assertEquals (1, CanvasRenderer.charWidth (Game.font, 'A'));
    assertEquals (1 + 1, CanvasRenderer.stringWidth2 (Game.font, "AC"));
    assertEquals (4, CanvasRenderer.getFontHeight (Game.font));
  }

  @Test
  public void drawStringAndDrawCharPutTheGlyphsPixelsOnTheScreen () throws Exception {
    CanvasRenderer.setBitmapFontEnabled (true);
    int[] screen = draw (g -> {
      CanvasRenderer.drawString (g, "AzC", 10, 20, 0);
      CanvasRenderer.drawString (g, "A", 50, 50, 0x07);
      CanvasRenderer.drawChar (g, 'C', 0, 0, 0);
    });
    // A drawn at (10, 20) is moved by the offsets to (11, 21) and covers four rows, its third
    // column staying white; C starts after 6 + 5 at 21, plus the x offset, so at 22.
    assertEquals (RED, pixel (screen, 11, 21));
    assertEquals (RED, pixel (screen, 12, 24));
    assertEquals (WHITE, pixel (screen, 13, 21));
    assertEquals (WHITE, pixel (screen, 11, 25));
    assertEquals (GREEN, pixel (screen, 22, 21));
    assertEquals (GREEN, pixel (screen, 25, 24));
    assertEquals (WHITE, pixel (screen, 21, 21));
    // centred on (50, 50): 6 wide, 8 high
    assertEquals (RED, pixel (screen, 48, 47));
    // The 6 by 8 box's left edge is 50 - 3 = 47 and its top 50 - 4 = 46; A's first column lands
    // one pixel in, at 48, so 47 stays white.
    assertEquals (WHITE, pixel (screen, 47, 47));
    assertEquals (GREEN, pixel (screen, 1, 1));
  }

  @Test
  public void glyphBackgroundFillsTheGlyphsBoxInTheCurrentColour () throws Exception {
    CanvasRenderer.setBitmapFontEnabled (true);
    Painter a = g -> {
      CanvasRenderer.setColor (g, BLUE);
      CanvasRenderer.drawString (g, "A", 10, 20, 0);
    };
    // Without a background the glyph's transparent third column shows the white image; with it the
    // 3 by 4 box from (11, 21) turns blue, the glyph's red pixels stay on top, and column 14 lies
    // outside the box.
    assertEquals (WHITE, pixel (draw (a), 13, 21));
    CanvasRenderer.setGlyphBackgroundEnabled (true);
    int[] screen = draw (a);
    assertEquals (BLUE, pixel (screen, 13, 24));
    assertEquals (RED, pixel (screen, 11, 21));
    assertEquals (WHITE, pixel (screen, 14, 21));
  }
}
