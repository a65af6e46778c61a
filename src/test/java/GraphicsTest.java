/*
 * Draws images and shapes through CanvasRenderer onto GameTest's white screen image and checks
 * single pixels just inside and just outside what was drawn, so each pair of assertions pins one
 * bound to the pixel.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GraphicsTest extends GameTest {

  static final int BLACK = 0, WHITE = 0xFFFFFF, IMAGE = 0x336699;

  @Test
  public void loadImageFindsANameWithoutItsExtensionAndDrawImageAnchorsIt () throws Exception {
    // Anchor 0 puts the top-left corner on the point, 0x03 centres on the screen whatever point is
    // given, and 0x07 centres on the point.
    final Image image = CanvasRenderer.loadImage ("image"); // image.png, 4 x 2
    assertNull (CanvasRenderer.loadImage ("missing"));
    int[] screen = draw (g -> {
      assertTrue (CanvasRenderer.drawImage (g, image, 10, 10, 0));
      assertTrue (CanvasRenderer.drawImage (g, image, 0, 0, 0x03));
      // Centred on (50, 60), the 4 by 2 image covers x 48 to 51 and y 59 to 60, so row 58 stays
      // white.
      assertTrue (CanvasRenderer.drawImage (g, image, 50, 60, 0x07));
      // A null image or a null Graphics draws nothing and returns false.
      assertFalse (CanvasRenderer.drawImage (g, null, 0, 0, 0));
      assertFalse (CanvasRenderer.drawImage (null, image, 0, 0, 0));
    });
    assertEquals (IMAGE, pixel (screen, 10, 10));
    assertEquals (IMAGE, pixel (screen, 13, 11));
    assertEquals (WHITE, pixel (screen, 14, 10));
    assertEquals (IMAGE, pixel (screen, Game.screenWidth / 2 - 2, Game.screenHeight / 2 - 1));
    assertEquals (WHITE, pixel (screen, Game.screenWidth / 2 - 3, Game.screenHeight / 2 - 1));
    assertEquals (IMAGE, pixel (screen, 48, 59));
    assertEquals (WHITE, pixel (screen, 48, 58));
  }

  @Test
  public void shapesCoverTheirBounds () throws Exception {
    int[] screen = draw (g -> {
      // The outline covers x 2 to 5 and y 2 to 4, its width and height counting the edge pixels,
      // and leaves its inside at (3, 3) white.
      CanvasRenderer.drawRect (g, 2, 2, 4, 3);
      CanvasRenderer.fillRect (g, 10, 2, 3, 3);
      // The centre (25, 7) is filled, while the corner (20, 2) falls outside the rounding.
      CanvasRenderer.fillRoundRect (g, 20, 2, 10, 10, 6, 6);
      CanvasRenderer.drawLine (g, 40, 2, 45, 7);
    });
    assertEquals (BLACK, pixel (screen, 2, 2));
    assertEquals (BLACK, pixel (screen, 5, 4));
    assertEquals (WHITE, pixel (screen, 6, 4));
    assertEquals (WHITE, pixel (screen, 5, 5));
    assertEquals (WHITE, pixel (screen, 3, 3));
    assertEquals (BLACK, pixel (screen, 11, 3));
    assertEquals (WHITE, pixel (screen, 13, 2));
    assertEquals (BLACK, pixel (screen, 25, 7));
    assertEquals (WHITE, pixel (screen, 20, 2));
    assertEquals (BLACK, pixel (screen, 43, 5));
    assertEquals (WHITE, pixel (screen, 41, 2));
  }
}
