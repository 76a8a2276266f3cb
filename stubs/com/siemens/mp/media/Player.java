// Stand-in for the phone's Siemens API (com.siemens.mp.media), which no registry serves:
// a player that hands each call on to the host's javax.microedition.media player.
package com.siemens.mp.media;

import com.siemens.mp.media.control.VolumeControl;

import javax.microedition.media.MediaException;

public class Player implements Controllable
{
  javax.microedition.media.Player player;

  Player(javax.microedition.media.Player player)
  {
    this.player = player;
  }

  public void realize() throws MediaException
  {
    player.realize();
  }

  public void prefetch() throws MediaException
  {
    player.prefetch();
  }

  public void start() throws MediaException
  {
    player.start();
  }

  public void stop() throws MediaException
  {
    player.stop();
  }

  public void setLoopCount(int count)
  {
    player.setLoopCount(count);
  }

  public Object getControl(String name)
  {
    final javax.microedition.media.control.VolumeControl control = (javax.microedition.media.control.VolumeControl)player.getControl(name);

    if (control == null)
    {
      return null;
    }

    return new VolumeControl()
    {
      public int setLevel(int level)
      {
        return control.setLevel(level);
      }
    };
  }
}
