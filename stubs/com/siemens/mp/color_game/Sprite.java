// Stand-in for the phone's Siemens API (com.siemens.mp.color_game), which no registry serves:
// an animated layer whose frames are cut row by row from one image.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Layer
{
  Image image;

  int frame = 0;

  int collisionX;

  int collisionY;

  int collisionWidth;

  int collisionHeight;

  public Sprite(Image image, int frameWidth, int frameHeight)
  {
    this.image = image; width = frameWidth; height = frameHeight;
    setCollisionRectangle(0, 0, frameWidth, frameHeight);
  }

  public Sprite(Sprite source)
  {
    this(source.image, source.width, source.height);
    setPosition(source.x, source.y); visible = source.visible; frame = source.frame;
    setCollisionRectangle(source.collisionX, source.collisionY, source.collisionWidth, source.collisionHeight);
  }

  public void setFrame(int frame)
  {
    this.frame = frame;
  }

  public final int getFrame()
  {
    return frame;
  }

  public void setCollisionRectangle(int x, int y, int width, int height)
  {
    collisionX = x; collisionY = y; collisionWidth = width; collisionHeight = height;
  }

  // Only the collision rectangles are compared; pixel-level testing is not offered.
  public final boolean collidesWith(Sprite other, boolean pixelLevel)
  {
    if (!visible || !other.visible)
    {
      return false;
    }

    int left = x + collisionX;
    int top = y + collisionY;
    int otherLeft = other.x + other.collisionX;
    int otherTop = other.y + other.collisionY;
    return left < otherLeft + other.collisionWidth && otherLeft < left + collisionWidth && top < otherTop + other.collisionHeight && otherTop < top + collisionHeight;
  }

  public final void paint(Graphics graphics)
  {
    if (visible)
    {
      int columns = image.getWidth() / width;
      graphics.drawRegion(image, (frame % columns) * width, (frame / columns) * height, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
}
