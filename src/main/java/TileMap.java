/*
 * Builds a tiled layer, places it, fills every cell from a flat row-major array and records its
 * total size in pixels.
 */
import com.siemens.mp.color_game.TiledLayer;

import javax.microedition.lcdui.Image;

public class TileMap extends TiledLayer
{
  int pixelWidth;

  int pixelHeight;

  public TileMap(int columns, int rows, Image image, int tileWidth, int tileHeight, byte[] cells, int mapX, int mapY)
  {
    super(columns, rows, image, tileWidth, tileHeight);
    setPosition(mapX, mapY);
    pixelWidth = tileWidth * columns;
    pixelHeight = tileHeight * rows;

    for (int row = 0; row < rows; row++)
    {
      for (int column = 0; column < columns; column++)
      {
        // cells needs at least rows times columns entries; row 2, column 3 of a 10-column map
        // reads index 23.
        setCell(column, row, cells[row * columns + column]);
      }
    }
  }

  public int getPixelWidth()
  {
    return pixelWidth;
  }

  public int getPixelHeight()
  {
    return pixelHeight;
  }
}
