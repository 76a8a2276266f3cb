/**
 * Holds one object's grid position, horizontal velocity, kind and size, with state and direction
 * constants. The constructor marks it active and takes its size from GameScreen.sizeTable, scaled
 * to fixed point at 64 units per pixel, along with half that size.
 */
class Piece
{
  public static final byte STATE_IDLE = 0;

  public static final byte STATE_MOVING = 1;

  public static final byte STATE_FALLING = 2;

  public static final byte STATE_DONE = 3;

  public static final byte DIR_UP = 0;

  public static final byte DIR_RIGHT = 1;

  public static final byte DIR_DOWN = 2;

  public int column;

  public int row;

  public int velocityX;

  public int active;

  public int kind;

  public int elapsed = 0;

  public int sizeIndex;

  public int phase;

  public int sizePx;

  public int halfSizePx;

  public int spin = 0;

  public Piece(GameScreen level, int column, int row, int velocityX, int sizeIndex, int kind)
  {
    this.kind = kind;
    this.column = column; this.row = row;
    this.velocityX = velocityX;
    active = 1;
    this.sizeIndex = sizeIndex;
    sizePx = GameScreen.sizeTable[sizeIndex] * 64;
    halfSizePx = sizePx / 2;
  }
}
