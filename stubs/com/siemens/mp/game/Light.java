// Stand-in for the phone's Siemens API (com.siemens.mp.game), which no registry serves:
// the phone's backlight, a device the host does not have; switching it does nothing here.
package com.siemens.mp.game;

public class Light
{
  public static void setLightOn()
  {
  }

  public static void setLightOff()
  {
  }
}
