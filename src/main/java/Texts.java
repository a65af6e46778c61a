import java.util.Vector;

/*
 * The game's texts: one a line of texts.txt (UTF-8 with a BOM), the id is the line's number from 0.
 */

public final class Texts {
  
  private static String[] texts;
  
  
  public static void load () {
    String text = CanvasRenderer.readUtf (CanvasRenderer.loadResource ("texts.txt"));
    // Without the file, texts stays null and get gives null for every id.
    if (text == null) return;
    Vector lines = new Vector ();
    // A last line without '\n' runs to the end; a text ending in '\n' adds no empty line, so "
    // Loading...\n" gives one line.
    for (int start = 0, end; start < text.length (); start = end + 1) {
      if ((end = text.indexOf ('\n', start)) < 0) end = text.length ();
      // trim drops the space that readUtf leaves in place of the BOM, and '\r'
      lines.addElement (text.substring (start, end).trim ());
    } //- for
    texts = new String[lines.size ()];
    lines.copyInto (texts);
  } //- load
  
  
  public static String get (int id) {
    return texts != null && id >= 0 && id < texts.length ? texts[id] : null;
  } //- get
}
