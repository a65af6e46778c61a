/*
 * Drives SoundPlayer through its slots, preloading, playback and muting, and reads each outcome
 * from SoundEvents through GameTest.endedSlot, which waits up to two seconds for an end-of-media
 * event and gives -1 when none comes.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SoundTest extends GameTest {

  @Before
  public void noEventYet () {
    // Cleared so that endedSlot only sees events sent during this test.
    SoundEvents.lastEvent = null;
  }

  @Test(expected = IllegalArgumentException.class)
  public void aPlayerWithoutSlotsIsRefused () {
    new SoundPlayer (0);
  }

  @Test
  public void slotsRunOutAndAMissingPreloadTakesNone () {
    SoundPlayer player = new SoundPlayer (1);
    // A failed preload gives -1 and leaves the one slot free for tune.mid; once it is taken, every
    // further add gives -1.
    assertEquals (-1, player.addPreloadedSource ("missing.wav"));
    assertEquals (0, player.addSource ("tune.mid"));
    assertEquals (-1, player.addSource ("tune.mid"));
    assertEquals (-1, player.addPreloadedSource ("game.wav"));
  }

  @Test
  public void wavAndMidiPlayToTheEndReportingTheirSlots () throws Exception {
    SoundPlayer player = new SoundPlayer (2);
    int wav = player.addPreloadedSource ("game.wav");
    int midi = player.addSource ("tune.mid");
    player.play (midi, 1);
    assertEquals (midi, endedSlot ());
    SoundEvents.lastEvent = null;
    player.play (wav, 1);
    assertEquals (wav, endedSlot ());
  }

  @Test
  public void noLoopsPlaysUntilMutedAndMutedPlaySendsNothing () throws Exception {
    SoundPlayer player = new SoundPlayer (1);
    int wav = player.addPreloadedSource ("game.wav");
    // A loop count of 0 keeps the sound playing, so no event comes within half a second; muting
    // stops it and sends its end.
    player.play (wav, 0);
    Thread.sleep (500);
    assertNull (SoundEvents.lastEvent);
    player.setMuted (true);
    assertEquals (wav, endedSlot ());
    SoundEvents.lastEvent = null;
    // Playing while muted sends no event, so endedSlot gives -1.
    player.play (wav, 1);
    assertEquals (-1, endedSlot ());
  }

  @Test
  public void aNameOfAnUnknownTypeDoesNotPlay () throws Exception {
    SoundPlayer player = new SoundPlayer (1);
    // silence.snd holds a WAV
    player.play (player.addPreloadedSource ("silence.snd"), 1);
    assertEquals (-1, endedSlot ());
  }
}
