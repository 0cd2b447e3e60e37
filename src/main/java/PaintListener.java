import java.util.Vector;

/**
 * Callbacks for painting the visible map tiles and scrolling the view to a column and row.
 */
interface PaintListener
{
  public abstract void paintTiles(com.a.a.e.o g, int mapCol, int mapRow,
			int viewCol, int viewRow, Vector tileList, int tileWidth, int tileHeight, int mapWidth);

  public abstract void scrollTo(int col, int row);

}
