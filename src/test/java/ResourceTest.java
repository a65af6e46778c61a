/*
 * Checks CanvasRenderer's persistent records, its reading of whole resources, UTF text and
 * little-endian int arrays, and resources packed into one file through an index. Records go to the
 * in-memory store that GameTest selects with --rms memory, so nothing survives the test run.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResourceTest extends GameTest {

  @Test
  public void saveRecordReplacesWhatTheStoreHeld () {
    assertNull (CanvasRenderer.loadRecord ("never"));
    CanvasRenderer.saveRecord ("scores", new byte[] { 1, 2, 3 });
    assertArrayEquals (new byte[] { 1, 2, 3 }, CanvasRenderer.loadRecord ("scores"));
    CanvasRenderer.saveRecord ("scores", new byte[] { 4 });
    // A null payload or a null name is expected to leave the stored record as it was.
    CanvasRenderer.saveRecord ("scores", null);
    CanvasRenderer.saveRecord (null, new byte[] { 5 });
    assertArrayEquals (new byte[] { 4 }, CanvasRenderer.loadRecord ("scores"));
  }

  @Test
  public void resourcesAreReadWholeAndUtfAfterTheirBom () {
    byte[] texts = CanvasRenderer.loadResource ("texts.txt");
    // Three BOM bytes plus the 11 of "Loading...\n" make 14; readUtf turns the BOM into one
    // leading space.
    assertEquals (14, texts.length);
    assertEquals (" Loading...\n", CanvasRenderer.readUtf (texts));
    assertNull (CanvasRenderer.loadResource ("missing.bin"));
    // A name is found with or without its leading slash.
    assertTrue (CanvasRenderer.resourceExists ("/texts.txt"));
    assertFalse (CanvasRenderer.resourceExists ("missing.bin"));
  }

  @Test
  public void loadIntArrayReadsLittleEndianIntsAndNothingUnderFourBytes () {
    // Four bytes make each int, lowest first, giving 1 and 0x01020304; a file shorter than four
    // bytes gives null.
    assertArrayEquals (new int[] { 1, 0x01020304 }, CanvasRenderer.loadIntArray ("ints.bin"));
    assertNull (CanvasRenderer.loadIntArray ("short.bin"));
  }

  @Test
  public void packedResourcesAreReadOutOfTheirRange () {
    // packed.bin: "hello", then a 1 x 1 PNG of 70 bytes in 0x123456
    Hashtable index = new Hashtable ();
    // Each index value is "offset,length" into the packed file, so one.txt is bytes 0 to 4 and
    // dot.png the 70 bytes after them.
    index.put ("/one.txt", "0,5");
    index.put ("/dot.png", "5,70");
    index.put ("/texts.txt", "0,5");
    CanvasRenderer.setPackedResource ("/packed.bin", index);
    try {
      assertEquals ("hello", new String (CanvasRenderer.loadResource ("one.txt")));
      assertTrue (CanvasRenderer.resourceExists ("one.txt"));
      assertFalse (CanvasRenderer.resourceExists ("two.txt"));
      // texts.txt still comes back whole at 14 bytes, not as the five-byte range its index entry
      // names.
      assertEquals (14, CanvasRenderer.loadResource ("texts.txt").length);
      // loadImage falls back on the resource's bytes
      Image dot = CanvasRenderer.loadImage ("dot");
      int[] rgb = new int[1];
      dot.getRGB (rgb, 0, 1, 0, 0, 1, 1);
      assertEquals (0x123456, rgb[0] & 0xFFFFFF);
    } finally {
      // Clearing the packed file makes later tests read plain resources again.
      CanvasRenderer.setPackedResource (null, null);
    }
  }
}
