/*
 * Loads twelve melody resources from /melody/ into Nokia Sound objects at construction and plays
 * them by index, one at a time. A melody that fails to load leaves its slot null, and that slot is
 * then skipped by both playing and stopping.
 */
import com.nokia.mid.sound.Sound;

import java.io.InputStream;

public class SoundPlayer {
  private InputStream resourceStream;
  private Sound[] sounds = new Sound[12];
  public boolean soundEnabled = true;
  public final int soundCount = 12;
  
  private final String[] soundFiles = {
    "open.ott", 
    "select.ott", 
    "playdice.ott", 
    "inmj.ott", 
    "throwmj.ott", 
    "eat.ott", 
    "wo.ott", 
    "water.ott", 
    "game_over.ott", 
    "win.ott", 
    "show_girl.ott", 
    "add.ott" };
  
  public SoundPlayer()
  {
    for (int i = 0; i < soundCount; i++) {// 引用索引从0起
      loadSound(soundFiles[i], i);
    }
  }
  
  private void loadSound(String fileName, int index)
  {
    fileName = "/melody/" + fileName;
    try {
      resourceStream = getClass().getResourceAsStream(fileName);
      if (resourceStream != null) {
        // At most 400 bytes are taken from the resource with a single read call; any exception
        // while loading is swallowed.
        byte[] data = new byte[400];
        resourceStream.read(data, 0, data.length);
        sounds[index] = new Sound(data, 1);
        sounds[index].init(data, 1);
      }
    }
    catch (Exception e) {}
    finally {
      try {
        if (resourceStream != null) {
          resourceStream.close();
        }
      }
      catch (Exception e) {}
    }
  }
  
  public void stopAll()
  {
    // A slot left null by a missing melody is skipped.
    for (int i = 0; i < soundCount; i++) {
      if (sounds[i] != null) {
        sounds[i].stop();
      }
    }
  }
  
  public void playSound(int index, int loop)
  {
    if (index >= soundCount) {
      return;
    }
    if (soundEnabled) {
      // Stopping every slot first keeps at most one melody sounding; with soundEnabled false
      // nothing is stopped or played.
      stopAll();
      if (sounds[index] != null) {
        sounds[index].play(loop);
      }
    }
  }
}
