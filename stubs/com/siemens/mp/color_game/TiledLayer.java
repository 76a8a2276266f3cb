// Stand-in for the phone's Siemens API (com.siemens.mp.color_game), which no registry serves:
// a grid of cells, each holding a tile number; 0 is empty and tiles count from 1, row by row
// in the image.
package com.siemens.mp.color_game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TiledLayer extends Layer
{
  Image image;

  int tileWidth;

  int tileHeight;

  int[][] cells;

  public TiledLayer(int columns, int rows, Image image, int tileWidth, int tileHeight)
  {
    this.image = image; this.tileWidth = tileWidth; this.tileHeight = tileHeight;
    cells = new int[rows][columns];
    width = columns * tileWidth; height = rows * tileHeight;
  }

  public void setCell(int column, int row, int tile)
  {
    cells[row][column] = tile;
  }

  public int getCell(int column, int row)
  {
    return cells[row][column];
  }

  public final int getRows()
  {
    return cells.length;
  }

  public final int getColumns()
  {
    return cells[0].length;
  }

  public final void paint(Graphics graphics)
  {
    if (!visible)
    {
      return;
    }

    int tilesPerRow = image.getWidth() / tileWidth;

    for (int row = 0; row < cells.length; row++)
    {
      for (int column = 0; column < cells[row].length; column++)
      {
        int tile = cells[row][column] - 1;

        if (tile >= 0)
        {
          graphics.drawRegion(image, (tile % tilesPerRow) * tileWidth, (tile / tilesPerRow) * tileHeight, tileWidth, tileHeight, 0, x + column * tileWidth, y + row * tileHeight, Graphics.TOP | Graphics.LEFT);
        }
      }
    }
  }
}
