// Stand-in for the phone's Siemens API (com.siemens.mp.game), which no registry serves:
// the phone's vibrator, a device the host does not have; triggering it does nothing here.
package com.siemens.mp.game;

public class Vibrator
{
  public static void triggerVibrator(int duration)
  {
  }
}
