// Stand-in for the phone's Siemens API (com.siemens.mp.game), which no registry serves:
// the phone's tone generator, a device the host does not have; a tone plays nothing here.
package com.siemens.mp.game;

public class Sound
{
  public static void playTone(int frequency, int duration)
  {
  }
}
