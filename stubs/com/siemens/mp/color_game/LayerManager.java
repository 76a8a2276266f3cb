// Stand-in for the phone's Siemens API (com.siemens.mp.color_game), which no registry serves:
// an ordered list of layers, the first appended drawn on top.
package com.siemens.mp.color_game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class LayerManager
{
  Vector layers = new Vector();

  public void append(Layer layer)
  {
    layers.removeElement(layer);
    layers.addElement(layer);
  }

  public void remove(Layer layer)
  {
    layers.removeElement(layer);
  }

  public int getSize()
  {
    return layers.size();
  }

  public Layer getLayerAt(int index)
  {
    return (Layer)layers.elementAt(index);
  }

  // Draws the layers shifted by x, y, from the last appended to the first.
  public void paint(Graphics graphics, int x, int y)
  {
    graphics.translate(x, y);

    for (int i = layers.size() - 1; i >= 0; i--)
    {
      ((Layer)layers.elementAt(i)).paint(graphics);
    }

    graphics.translate(-x, -y);
  }
}
