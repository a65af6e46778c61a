/*
 * Receives the sound players' events: keeps the last slot and event, so that the game
 * can tell when a sound has ended (PlayerListener.END_OF_MEDIA).
 */

public final class SoundEvents {
  
  /**
   * -1 until the first event comes; each event overwrites both fields.
   */
  public static int lastSlot = -1;
  
  public static String lastEvent;
  
  
  public static void onPlayerUpdate (int slot, String event) {
    lastSlot = slot;
    lastEvent = event;
  } //- onPlayerUpdate
}
