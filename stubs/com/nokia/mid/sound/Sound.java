/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: it takes a melody and is told
 * to play and stop, but it is no sound device and makes no sound.
 */
package com.nokia.mid.sound;

public class Sound {
  public Sound(byte[] data, int type) {}

  public void init(byte[] data, int type) {}

  public void play(int loop) {}

  public void stop() {}
}
