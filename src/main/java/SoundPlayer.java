import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/*
 * Sound interface is used to play sound as Player from JSR-135.
 */

public final class SoundPlayer implements PlayerListener
{    
    private int capacity;
    public boolean muted;

    private Player player;    
    
    
    private int activeSlot = -1;
    private int loopCount = 1;
    
    private  int volume = -1;
    
	private static final String[] mimeTypes = {
		"audio/midi", //MIDI - [0]
		"audio/amr", //AMR - [1]
		"audio/mpeg", //MP3 - [2]
		"audio/x-wav", //WAV - [3]
		"audio/x-mmf"//MMF - [4]
	}; //- mime


    private static final String[] fileExtensions = {
	".mid", //MIDI - [0]
		".amr", //AMR - [1]
		".mp3", //MP3 - [2]
		".wav", //WAV- [3]
		".mmf"//MMF - [4]
    }; //- fileExtensions


    
    private String[] sourceNames;
    private byte[][] sourceData;
    private int[] typeIndices;    
      
  private final void allocateSlots (int sourcesCount)
  {
  	sourceNames = new String[sourcesCount];
  	sourceData = new byte[sourcesCount][];
  	typeIndices = new int[sourcesCount];
  } //; private final void allocateSlots (int sourcesCount)
              
    
    
	public final void playerUpdate (Player p, String event, Object eventData) {
    SoundEvents.onPlayerUpdate (activeSlot, event);
	} //; public void playerUpdate (Player p, String event, Object eventData)
    

  /**
   * @param fileName
   * @return -1 for unsuccessful
   */
     private final int reserveSlot (String fileName)
     {
        int i;
        for (i = 0; i < capacity && sourceNames[i] != null; ++ i);
        if (i == capacity) {
          return -1;                
        } //- if
        int j;
        for (j = 0; j < fileExtensions.length && !fileName.endsWith (fileExtensions[j]); ++j);
        if (j == fileExtensions.length) {
          typeIndices[i] = -1;                
        } else {
          typeIndices[i] = j;                
        }
        sourceNames[i] = fileName;
        return i;        
     } //- reserveSlot

    
  	private final void startPlayer (int index, int loops) {
    if (sourceNames[index] == null) { return; } //- if
    if (loops == 0) loops = -1;
    try{
	    if (player != null) {
	      try{
					player.stop ();
	      }catch (Exception ex) { }
	      try{
					player.deallocate ();
	      }catch (Exception ex) { }
	      try {
					player.close ();
	      } catch (Exception ex) { }
	      player = null;
	    } //- if
    	
	    if (player != null) {
	      return;
	    } //- if
    	
    	
	      activeSlot = index;
		  loopCount = loops;
	    try {
		      if (sourceData[activeSlot] != null) {
		        player = Manager.createPlayer (
		          new ByteArrayInputStream (sourceData[activeSlot]),
		          mimeTypes[typeIndices[activeSlot]]);
		      } else {
		        player = Manager.createPlayer (
		          CanvasRenderer.openResource (sourceNames[activeSlot]),
		          mimeTypes[typeIndices[activeSlot]]);
		      } //- if

	        player.addPlayerListener (this);

	        try{
	        	player.realize ();
	        	player.prefetch ();
	        } catch (Exception ex) { /* continue */ }
	        
		    try{
		      player.setLoopCount (loopCount);
		    }catch (Exception ex) { /* continue */  } 

	        applyVolume ();
		    player.start ();
	        applyVolume ();
	        
	        
	    } catch (Exception ex) {
          return;
		} 
		   
		} catch (Exception ex) { }
    } //; private void startPlayer (int index, int loops)



private final void stopPlayer ()
{
    if (player == null) {
    	return;
    }
    
    int temp = volume;
    setVolume (0);
    volume = temp;
    
    try {
		player.stop ();
    } catch (Exception ex) {  /* stopping exceptions, ignore */ 
    }
    loopCount = 1;
    
} //- private final void stopPlayer ();


  private final void applyVolume() {
    try {
      if (player == null || volume < 0) return;
          VolumeControl vc = (VolumeControl) player.getControl ("VolumeControl");
          if (vc != null) vc.setLevel (volume);
    } catch (Exception ex) { }
  } //; private final void applyVolume()
  
  
  public SoundPlayer (int sourcesCount) throws IllegalArgumentException 
  {
  	if (sourcesCount <= 0) {
  		throw new IllegalArgumentException ("0");
  	} //; if
  	allocateSlots (sourcesCount);
  	capacity = sourcesCount;
  } //; public SoundPlayer (int sourceCount) throws IllegalArgumentException 

  
  /**
   * @param fileName
   * @return -1 for unsuccessful, index otherwise
   */
  public final int addSource(String fileName) {
    return reserveSlot (fileName);            
  } //; public int addSource(String fileName)

  
  /**
   * @param fileName
   * @return -1 for unsuccessful, index otherwise
   */
  public final int addPreloadedSource(String fileName) {
    int j = reserveSlot (fileName);
    if (j < 0) {
      return -1;
    }
    sourceData[j] = CanvasRenderer.loadResource(fileName);
    if (sourceData[j] != null) {
      System.gc();
    } else {
      sourceNames[j] = null;
      j = -1;
    }
    return j;
  } //; public int addPreloadedSource(String fileName)


  public final void play(int index, int loopCount) {
    if (muted) return;
    startPlayer (index, loopCount);
  } //; public void play()
  
  
  public final void stop () {
    stopPlayer ();
  } //; public void stop
  
  
  public final void setVolume(int volume_) {
    this.volume = volume_;
    applyVolume();
  } //; public void setVolume(int volume_)
  
  
  
  public final void setMuted(boolean muted) {
    if (muted) {
      stop();
    } //- if
    this.muted = muted;
  } //; public void setMuted(boolean muted)

  
  
}
