import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet: shows the loading screen, loads the texts and plays the game's sound.
 */

public final class Game extends MIDlet {
  
  public static Canvas canvas;
  
  public static int screenWidth;
  
  public static int screenHeight;
  
  public static Font font;
  
  // line of texts.txt that holds the loading text
  public static int loadingTextId = 0;
  
  private CanvasRenderer loadingScreen;
  
  private SoundPlayer sound;
  
  
  protected void startApp () {
    // before any CanvasRenderer: its fields read the font's height
    font = CanvasRenderer.createFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    loadingScreen = new CanvasRenderer ();
    canvas = new Canvas () {
      protected void paint (Graphics g) {
        loadingScreen.paint (g);
      } //- paint
    };
    CanvasRenderer.setCanvas (canvas);
    // Read once here; draw, pixel and the bar layout in the tests take the screen's size from
    // these fields.
    screenWidth = canvas.getWidth ();
    screenHeight = canvas.getHeight ();
    Display.getDisplay (this).setCurrent (canvas);
    // Started before the texts and the sound load, so the loading screen moves while they do.
    loadingScreen.start ();
    Texts.load ();
    sound = new SoundPlayer (1);
    sound.play (sound.addPreloadedSource ("game.wav"), 1);
  } //- startApp
  
  
  protected void pauseApp () {
    loadingScreen.stop ();
    sound.stop ();
  } //- pauseApp
  
  
  protected void destroyApp (boolean unconditional) {
    // also called while paused, before startApp ran
    if (sound != null) pauseApp ();
  } //- destroyApp
}
