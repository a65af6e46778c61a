import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/*
 * Sets MicroEmulator's device up as org.microemu.app.Headless does, then starts Game once,
 * so that every test runs through the program as it joins itself.
 */
public abstract class GameTest {

  static Game game;

  // the slot of the game's sound when it ended, or -1
  static int startSoundSlot;

  @BeforeClass
  public static void startGame () throws InterruptedException {
    // Every subclass runs this, but the game starts once per JVM, so all test classes share one
    // Game and its static state.
    if (game != null) return;
    // A headless context; resources come from the test class path.
    EmulatorContext context = new EmulatorContext () {
      final DisplayComponent displayComponent = new NoUiDisplayComponent ();
      final InputMethod inputMethod = new J2SEInputMethod ();
      final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay (this);
      final FontManager fontManager = new J2SEFontManager ();
      public DisplayComponent getDisplayComponent () { return displayComponent; }
      public InputMethod getDeviceInputMethod () { return inputMethod; }
      public DeviceDisplay getDeviceDisplay () { return deviceDisplay; }
      public FontManager getDeviceFontManager () { return fontManager; }
      public java.io.InputStream getResourceAsStream (String name) { return GameTest.class.getResourceAsStream (name); }
      public boolean platformRequest (String url) { return false; }
    };
    Vector params = new Vector ();
    // Record stores live in memory, so saved records don't outlive the run.
    params.addElement ("--rms");
    params.addElement ("memory");
    new Common (context).initParams (params,
        new DeviceEntry ("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    game = new Game ();
    game.startApp ();
    // Waits for game.wav, started by startApp, to end.
    startSoundSlot = endedSlot ();
  }

  interface Painter {
    void paint (Graphics g) throws Exception;
  }

  // what the painter draws on a white image of the screen's size, as RGB pixels
  static int[] draw (Painter painter) throws Exception {
    // A mutable image starts white; drawing is black until the painter sets a colour.
    Image image = Image.createImage (Game.screenWidth, Game.screenHeight);
    Graphics g = image.getGraphics ();
    g.setColor (0);
    g.setFont (Game.font);
    painter.paint (g);
    int[] pixels = new int[Game.screenWidth * Game.screenHeight];
    image.getRGB (pixels, 0, Game.screenWidth, 0, 0, Game.screenWidth, Game.screenHeight);
    // Drops alpha so pixels compare as 0xRRGGBB.
    for (int i = 0; i < pixels.length; ++i) pixels[i] &= 0xFFFFFF;
    return pixels;
  }

  static int pixel (int[] pixels, int x, int y) {
    return pixels[y * Game.screenWidth + x];
  }

  // waits until a sound has ended and returns its slot, or -1 after two seconds
  static int endedSlot () throws InterruptedException {
    // 40 polls of 50 ms make the two seconds; an earlier endOfMedia still counts, so callers clear
    // lastEvent first.
    for (int i = 0; i < 40 && !"endOfMedia".equals (SoundEvents.lastEvent); ++i) Thread.sleep (50);
    return "endOfMedia".equals (SoundEvents.lastEvent) ? SoundEvents.lastSlot : -1;
  }
}
