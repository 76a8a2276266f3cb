/*
 * Moves a coloured point along a parabola from its start and draws it as a single pixel or a
 * square. update recomputes the position from the frame count instead of adding to it, and reports
 * expiry once a second of wall time has passed. paint converts fixed point back to pixels.
 */
import javax.microedition.lcdui.Graphics;

class Particle
{
  public static final int TIMEOUT_MS = 1000;

  public long startTime;

  public int color;

  public int x;

  public int y;

  public int velocityX;

  public int velocityY;

  public int size;

  public int gravity;

  GameScreen level;

  int frame = 1;

  int startX;

  int startY;

  // Positions are kept in fixed point, 64 units per pixel.
  public Particle(GameScreen level, int pixelX, int pixelY, int velocityX, int velocityY, int color, long startTime, int size, int gravity)
  {
    this.startTime = startTime;
    x = startX = pixelX * 64; y = startY = pixelY * 64;
    this.velocityX = velocityX; this.velocityY = velocityY; this.color = color; this.size = size; this.gravity = gravity;
  }

  public boolean update()
  {
    if (System.currentTimeMillis() - startTime > 1000)
    {
      return true;
    }

    // The position is closed form: with velocityY 128 and gravity 8, frame 4 gives y = startY -
    // 512 + 128, which is 6 pixels up.
    x = startX + frame * velocityX;

    y = (startY - velocityY * frame) + frame * frame * gravity;

    frame++;

    return false;
  }

  public void paint(Graphics graphics, int offsetX)
  {
    graphics.setColor(color);

    if (size == 1)
    {
      graphics.drawLine((x / 64) - size / 2 + offsetX, (y / 64) - size / 2, (x / 64) - size / 2 + offsetX, (y / 64) - size / 2);
    }
    else
    {
      graphics.fillRect((x / 64) - size / 2 + offsetX, (y / 64) - size / 2, size, size);
    }
  }
}
