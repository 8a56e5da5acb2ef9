package com.talvolio.WordSearch;

/**
 * One tile of a word grid: its place and its letter, 0 until a word or the filler sets it.
 */
class GridCell {
    private final int column;
    private final int row;
    char letter;

    GridCell(int column, int row) {
        this.column = column;
        this.row = row;
    }

    int column() {
        return column;
    }

    int row() {
        return row;
    }

    @Override
    public String toString() {
        return String.valueOf(letter);
    }
}
