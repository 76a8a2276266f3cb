// Stand-in for the phone's Siemens API (com.siemens.mp.color_game), which no registry serves:
// the game canvas hands on to the host's MIDP 2.0 GameCanvas.
package com.siemens.mp.color_game;

public abstract class GameCanvas extends javax.microedition.lcdui.game.GameCanvas
{
  protected GameCanvas(boolean suppressKeyEvents)
  {
    super(suppressKeyEvents);
  }
}
