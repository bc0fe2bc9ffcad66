/**
 * The level's tile map, a tile number per cell; the low 12 bits above UnitManager.hitThreshold
 * make a wall.
 */
public class TileMap {
    public short[][] cells;

    public TileMap(int columns, int rows) {
        // Rows come first, cells[row][column], so tileAt swaps the index order.
        cells = new short[rows][columns];
    }

    public int tileAt(int column, int row) {
        return cells[row][column];
    }
}
