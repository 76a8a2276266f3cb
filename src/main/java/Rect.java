/**
 * Describes a rectangle whose position and size are stored in fixed point at 64 units per pixel,
 * along with a mode and a state that starts at zero. The constructor delegates to setRect, so both
 * fill the same fields.
 */
public class Rect
{
  public int posX;

  public int posY;

  public int sizeW;

  public int sizeH;

  public int mode;

  public static final int KIND_NONE = 0;

  public static final int KIND_SOLID = 1;

  public static final int SIDE_LEFT = 0;

  public static final int SIDE_RIGHT = 1;

  public static final int FLAG_A = 1;

  public static final int FLAG_B = 2;

  public static final int FLAG_C = 4;

  public static final int FLAG_D = 8;

  public int state = 0;

  // Stores the rectangle in fixed point, 64 units per pixel.
  public void setRect(GameScreen level, int x, int y, int width, int height, int mode)
  {
    posX = x * 64; posY = y * 64;
    sizeW = width * 64; sizeH = height * 64;
    this.mode = mode;
  }

  public Rect(GameScreen level, int x, int y, int width, int height, int mode)
  {
    setRect(level, x, y, width, height, mode);
  }
}
