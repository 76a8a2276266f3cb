/*
 * Extends the color_game Sprite with its frame size, an inclusive point-in-frame test and readable
 * copies of the collision rectangle it sets. paintAt draws at a temporary offset and then restores
 * the position, so the stored position is the same before and after the call.
 */
import com.siemens.mp.color_game.Layer;
import com.siemens.mp.color_game.Sprite;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HitSprite extends Sprite
{
  int frameWidth;

  int frameHeight;

  public int collisionX;

  public int collisionY;

  public int collisionWidth;

  public int collisionHeight;

  public HitSprite(Image image, int frameWidth, int frameHeight)
  {
    super(image, frameWidth, frameHeight); this.frameWidth = frameWidth; this.frameHeight = frameHeight;
  }

  public HitSprite(HitSprite source)
  {
    super(source); frameWidth = source.frameWidth; frameHeight = source.frameHeight;
  }

  // Paints the sprite shifted by the given offset without moving it.
  public void paintAt(Graphics graphics, int offsetX, int offsetY)
  {
    // The sprite shifts, paints, then shifts back by the same offset; at x 10 with offset 5 it
    // paints at 15 and returns to 10.
    setPosition(getX() + offsetX, getY() + offsetY);

    paint(graphics);

    setPosition(getX() - offsetX, getY() - offsetY);
  }

  public int getFrameWidth()
  {
    return frameWidth;
  }

  public int getFrameHeight()
  {
    return frameHeight;
  }

  public boolean overlaps(HitSprite other)
  {
    return super.collidesWith(other, false);
  }

  public boolean containsPoint(int px, int py)
  {
    // Both edges are inclusive, so a 16-wide frame at x 0 accepts px 0 through 16.
    if ((px >= getX()) && (px <= getX() + getFrameWidth()) && (py >= getY()) && (py <= getY() + getFrameHeight()))
    {
      return true;
    }

    return false;
  }

  public void setCollisionRectangle(int x, int y, int width, int height)
  {
    // Mirrors the rectangle handed to the superclass in public fields so callers can read it back.
    super.setCollisionRectangle(x, y, width, height); collisionX = x;
    collisionY = y; collisionWidth = width; collisionHeight = height;
  }
}
