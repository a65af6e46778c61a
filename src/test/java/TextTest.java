/*
 * Compares CanvasRenderer's text calls pixel by pixel with plain MIDP Graphics calls that draw
 * what they are expected to, and checks its colours, font metrics and line wrapping. With the
 * bitmap font off, as BitmapFontTest leaves it, text and metrics come from the device font.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextTest extends GameTest {

  @Test
  public void drawStringAnchorsOnTheScreensCentreOrOnTheGivenPoint () throws Exception {
    int w = Game.font.stringWidth ("Hi"), h = Game.font.getHeight ();
    int W = Game.screenWidth, H = Game.screenHeight;
    assertArrayEquals (draw (g -> g.drawString ("Hi", 10, 20, 0)),
        draw (g -> CanvasRenderer.drawString (g, "Hi", 10, 20, 0)));
    // As the expected drawings show, 0x03 centres on the screen and ignores the point, 0x05
    // centres horizontally on the point and 0x06 vertically.
    assertArrayEquals (draw (g -> g.drawString ("Hi", W / 2 - w / 2, H / 2 - h / 2, 0)),
        draw (g -> CanvasRenderer.drawString (g, "Hi", 10, 20, 0x03)));
    assertArrayEquals (draw (g -> g.drawString ("Hi", 10 - w / 2, 20, 0)),
        draw (g -> CanvasRenderer.drawString (g, "Hi", 10, 20, 0x05)));
    assertArrayEquals (draw (g -> g.drawString ("Hi", 10, 20 - h / 2, 0)),
        draw (g -> CanvasRenderer.drawString (g, "Hi", 10, 20, 0x06)));
  }

  @Test
  public void shadowIsDrawnUpAndLeftInGrey () throws Exception {
    Painter shadowed = g -> {
      g.setColor (0x606060);
      g.drawString ("Hi", 9, 19, 0);
      g.drawChar ('H', 49, 19, 0);
      g.setColor (0);
      g.drawString ("Hi", 10, 20, 0);
      g.drawChar ('H', 50, 20, 0);
    };
    assertArrayEquals (draw (shadowed), draw (g -> {
      // Flag 0x80 adds a 0x606060 copy one pixel up and left, drawn first so the black text lies
      // on top.
      CanvasRenderer.drawString (g, "Hi", 10, 20, 0x80);
      CanvasRenderer.drawChar (g, 'H', 50, 20, 0x80);
    }));
  }

  @Test
  public void colourAndMetricsComeFromTheDeviceFont () throws Exception {
    final Font font = CanvasRenderer.createFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    draw (g -> {
      // A component above 0xFF comes out as 0xFF.
      CanvasRenderer.setRgbColor (g, 0x1FF, 0x10, 0x20);
      assertEquals (0xFF1020, g.getColor ());
      CanvasRenderer.setFont (g, font);
      assertSame (font, CanvasRenderer.getFont (g));
    });
    assertEquals (font.getHeight (), CanvasRenderer.getFontHeight (font));
    assertEquals (font.charWidth ('W'), CanvasRenderer.charWidth (font, 'W'));
    assertEquals (font.stringWidth ("Hi"), CanvasRenderer.stringWidth2 (font, "Hi"));
  }

  /**
   * Packs a line as its start from bit 18, its length in bits 10 to 17 and its width in the low 10
   * bits.
   */
  static int line (int start, int length, int width) {
    return start << 18 | length << 10 | width;
  }

  @Test
  public void wrapTextBreaksAtSpacesNewlinesAndInsideLongWords () {
    Font font = Font.getFont (Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int c = font.charWidth ('a');
    // Space and letters share one width in this monospace font, so every expected width is a
    // character count times c.
    assertEquals (c, font.charWidth (' '));
    int[] offsets = new int[8];
    // "one" and "two" split at the space, which neither line keeps; the newline ends "two"; the 11
    // letters, wider than 5 * c, break into 5, 5 and 1 from index 8. The unused entries stay 0.
    assertEquals (5, CanvasRenderer.wrapText ("one two\nabcdefghijk", 5 * c, offsets, font));
    assertArrayEquals (new int[] {
      line (0, 3, 3 * c), line (4, 3, 3 * c), line (8, 5, 5 * c), line (13, 5, 5 * c), line (18, 1, c), 0, 0, 0
    }, offsets);
  }
}
