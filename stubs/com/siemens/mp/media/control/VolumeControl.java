// Stand-in for the phone's Siemens API (com.siemens.mp.media), which no registry serves:
// the volume of a player, 0 to 100.
package com.siemens.mp.media.control;

public interface VolumeControl
{
  int setLevel(int level);
}
