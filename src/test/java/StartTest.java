/*
 * Checks how the game starts and the loading screen that CanvasRenderer draws: the first test
 * reads the state startApp left behind, the second drives a fresh CanvasRenderer through start and
 * stop, and the third the bounds of the texts.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class StartTest extends GameTest {

  static final int RED = 0xDD0F03;

  // the colour inside bar i of the loading screen
  static int bar (int[] screen, int i) {
    // Ten bars 2 pixels apart fill all but 18 pixels of the width, the rest split on both sides;
    // on a 240-wide screen bars are 22 wide from x 1, so bar 3 is sampled at 1 + 3 * 24 + 11 = 84.
    // The bars lie 4 pixels under the centred text and are sampled 2 rows down.
    int barWidth = (Game.screenWidth - 18) / 10;
    int barStartX = (Game.screenWidth - 10 * barWidth - 18) / 2;
    int barY = (Game.screenHeight + Game.font.getHeight ()) / 2 + 4;
    return pixel (screen, barStartX + i * (2 + barWidth) + barWidth / 2, barY + 2);
  }

  @Test
  public void startShowsTheLoadingScreenLoadsTheTextsAndPlaysTheSound () throws Exception {
    // The game's sound took slot 0 and played to its end while GameTest waited after startApp.
    assertEquals (0, startSoundSlot);
    assertEquals ("Loading...", Texts.get (Game.loadingTextId));
    assertSame (Game.canvas, Display.getDisplay (game).getCurrent ());
    // paint is protected on the anonymous Canvas, so it is reached by reflection.
    final Method paint = Game.canvas.getClass ().getDeclaredMethod ("paint", Graphics.class);
    paint.setAccessible (true);
    int[] screen = draw (g -> paint.invoke (Game.canvas, g));
    assertEquals (0xFCF9E9, pixel (screen, 0, 0));
    int red = 0;
    for (int i = 0; i < 10; ++i) if (bar (screen, i) == RED) ++red;
    assertEquals (1, red);
  }

  @Test
  public void loadingScreenMovesItsRedBarOnceASecondUntilStopped () throws Exception {
    CanvasRenderer loadingScreen = new CanvasRenderer ();
    int[] screen = draw (loadingScreen::paint);
    assertEquals (RED, bar (screen, 0));
    // A new loading screen starts with bar 0 red and the others black.
    assertEquals (0, bar (screen, 1));
    // the text, white, centred on the screen: on its middle row, whichever glyph stands there
    int white = 0, half = Game.font.stringWidth ("Loading...") / 2;
    for (int x = Game.screenWidth / 2 - half; x < Game.screenWidth / 2 + half; ++x) {
      if (pixel (screen, x, Game.screenHeight / 2) == 0xFFFFFF) ++white;
    }
    assertTrue (white > 0);
    assertEquals (0xFCF9E9, pixel (screen, Game.screenWidth / 2 - half - 2, Game.screenHeight / 2));
    loadingScreen.start ();
    Thread.sleep (1500);
    screen = draw (loadingScreen::paint);
    assertEquals (0, bar (screen, 0));
    assertEquals (RED, bar (screen, 1));
    loadingScreen.stop ();
    // the thread ends after its current sleep; then the bar moves no more
    Thread.sleep (1000);
    screen = draw (loadingScreen::paint);
    Thread.sleep (1500);
    assertArrayEquals (screen, draw (loadingScreen::paint));
  }

  @Test
  public void textsGiveNullForAnIdTheyDoNotHold () {
    assertNull (Texts.get (1));
    assertNull (Texts.get (-1));
  }
}
