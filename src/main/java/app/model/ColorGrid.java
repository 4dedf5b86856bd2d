/*
 * Fixed-size grid of theme colors stored sparsely, each cell keyed by row * columns + column, so a
 * cell that was never set reads back as null.
 */
package app.model;

import android.util.SparseArray;

public class ColorGrid {
    public int rows;
    public int columns;
    public SparseArray<ThemeColor> cells;

    public ColorGrid(int rows, int columns) {
        super();
        this.rows = rows;
        this.columns = columns;
        this.cells = new SparseArray<ThemeColor>(rows * columns);
    }

    /**
     * Keys are row-major: with 7 columns, row 2, column 3 reads key 2 * 7 + 3 = 17.
     */
    public ThemeColor cellAt(int row, int column) {
        return this.cells.get(row * this.columns + column);
    }

    /**
     * Same lookup, with the arguments in column, row order.
     */
    public ThemeColor getGridColor(int column, int row) { return cellAt(row, column); }

    /**
     * Scans row by row and returns the first cell whose name matches, or null when none does.
     */
    public ThemeColor findByName (String name) {
        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < columns; ++col) {
                ThemeColor color = this.cellAt(row, col);
                if (color != null && color.name.equals(name)) return color;
            }
        }
        return null;
    }
}
