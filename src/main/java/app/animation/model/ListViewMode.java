/*
 * Four display modes: list-or-grid and grid, each with a search variant.
 */
package app.animation.model;

public enum ListViewMode {
    listOrGrid,
    grid,
    listOrGridSearch,
    gridSearch
}
