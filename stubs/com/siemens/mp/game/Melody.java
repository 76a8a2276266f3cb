// Stand-in for the phone's Siemens API (com.siemens.mp.game), which no registry serves:
// a melody for the phone's tone device, which the host does not have; playing it does nothing here.
package com.siemens.mp.game;

public class Melody
{
  int tempo;

  byte[] notes;

  Melody(int tempo, byte[] notes)
  {
    this.tempo = tempo; this.notes = notes;
  }

  public void play()
  {
  }

  public static void stop()
  {
  }
}
