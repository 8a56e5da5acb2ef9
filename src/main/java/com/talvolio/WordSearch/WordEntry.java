package com.talvolio.WordSearch;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A straight run of grid cells: a placed word, or the cells a drag covers. GridView and
 * SplashScreenView read found and color directly.
 */
class WordEntry {
    final ArrayList<GridCell> cells;
    boolean found;
    int color;

    WordEntry(ArrayList<GridCell> cells) {
        this.cells = cells;
    }

    GridCell startCell() {
        return cells.get(0);
    }

    GridCell endCell() {
        return cells.get(cells.size() - 1);
    }

    /**
     * Start and end swap, so the letters read the other way.
     */
    void reverse() {
        Collections.reverse(cells);
    }

    /**
     * The letters from start to end, as the list of words to find shows them.
     */
    @Override
    public String toString() {
        StringBuilder letters = new StringBuilder();
        for (GridCell cell : cells) {
            letters.append(cell);
        }
        return letters.toString();
    }
}
