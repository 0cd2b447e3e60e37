/*
 * Callback for painting a map view's tiles into a Graphics and for scrolling the view to a tile
 * column and row.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

interface PaintListener
{
  public abstract void paintTiles(Graphics g, int mapCol, int mapRow,
			int viewCol, int viewRow, Vector tileList, int tileWidth, int tileHeight, int mapWidth);

  public abstract void scrollTo(int col, int row);

}
