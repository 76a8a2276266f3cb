// Stand-in for the phone's Siemens API (com.siemens.mp.color_game), which no registry serves:
// a visual element with a position, a size and a visibility.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Graphics;

public abstract class Layer
{
  int x;

  int y;

  int width;

  int height;

  boolean visible = true;

  public void setPosition(int x, int y)
  {
    this.x = x; this.y = y;
  }

  public final int getX()
  {
    return x;
  }

  public final int getY()
  {
    return y;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public abstract void paint(Graphics graphics);
}
