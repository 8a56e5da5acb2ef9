package com.talvolio.WordSearch;

import java.util.Arrays;

/**
 * The splash screen's grid: each word of a text placed where it fits among random letters, and
 * shown as found in a colour of its own.
 */
class PuzzleGrid extends WordGrid {
    PuzzleGrid(int width, int height, String text) {
        super(width, height);
        setWords(Arrays.asList(text.toUpperCase().split(" ")));
        for (WordEntry word : words()) {
            markFound(word, word, HighlightColors.nextColor());
        }
    }

    boolean isFound(GridCell cell) {
        for (WordEntry word : words()) {
            if (word.found && word.cells.contains(cell)) {
                return true;
            }
        }
        return false;
    }
}
