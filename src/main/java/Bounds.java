/**
 * Holds a rectangle, an extent value and a counter that starts at zero.
 */
class Bounds
{
  public int x;

  public int y;

  public int h;

  public int w;

  public int extent;

  public int count = 0;

  public Bounds(int x, int y, int w, int h, int extent)
  {
    this.x = x; this.y = y; this.w = w; this.h = h; this.extent = extent;
  }
}
