package com.talvolio.WordSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A grid of letters with words placed in straight lines in any of eight directions. setWords runs
 * off the main thread; isReady tells when the grid may be drawn and played.
 */
class WordGrid {
    /**
     * Angles in degrees by GridView's direction index, counter-clockwise from east with the
     * screen's y turned up: 0 is right, 2 up, 4 left, 6 down.
     */
    static final int[] angles = {0, 45, 90, 135, 180, 225, 270, 315};

    // Column and row step of each direction; rows grow downwards, so up is -1.
    private static final int[] columnSteps = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] rowSteps = {0, -1, -1, -1, 0, 1, 1, 1};

    private final int width;
    private final int height;
    private final GridCell[][] cells;
    private final ArrayList<WordEntry> words = new ArrayList<>();
    private volatile boolean ready;
    private volatile boolean selecting;

    WordGrid(int width, int height) {
        this.width = width;
        this.height = height;
        cells = new GridCell[width][height];
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                cells[x][y] = new GridCell(x, y);
            }
        }
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    GridCell cell(int column, int row) {
        return cells[column][row];
    }

    boolean isReady() {
        return ready;
    }

    boolean isSelecting() {
        return selecting;
    }

    boolean isComplete() {
        for (WordEntry word : words) {
            if (!word.found) {
                return false;
            }
        }
        return true;
    }

    ArrayList<WordEntry> words() {
        return words;
    }

    /**
     * Places the words of the list in random order, each at a random place where it fits, crossing
     * other words only where the letters agree; a word that fits nowhere is skipped. The other
     * cells get random letters A-Z.
     */
    void setWords(List<String> list) {
        selecting = true;
        Random random = new Random();
        ArrayList<String> shuffled = new ArrayList<>(list);
        Collections.shuffle(shuffled, random);
        for (String text : shuffled) {
            ArrayList<WordEntry> fits = new ArrayList<>();
            for (int x = 0; x < width; ++x) {
                for (int y = 0; y < height; ++y) {
                    for (int direction = 0; direction < angles.length; ++direction) {
                        WordEntry run = walk(cells[x][y], direction, text.length() - 1);
                        if (fits(run, text)) {
                            fits.add(run);
                        }
                    }
                }
            }
            if (!fits.isEmpty()) {
                WordEntry word = fits.get(random.nextInt(fits.size()));
                for (int i = 0; i < text.length(); ++i) {
                    word.cells.get(i).letter = text.charAt(i);
                }
                words.add(word);
            }
        }
        for (GridCell[] column : cells) {
            for (GridCell cell : column) {
                if (cell.letter == 0) {
                    cell.letter = (char) ('A' + random.nextInt(26));
                }
            }
        }
        selecting = false;
        ready = true;
    }

    private static boolean fits(WordEntry run, String text) {
        // A run cut short by the edge is too short for the word.
        if (run.cells.size() != text.length()) {
            return false;
        }
        for (int i = 0; i < text.length(); ++i) {
            char letter = run.cells.get(i).letter;
            if (letter != 0 && letter != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The run of cells from start, steps cells on in the given direction, stopped at the edge.
     */
    WordEntry walk(GridCell start, int direction, int steps) {
        ArrayList<GridCell> run = new ArrayList<>();
        int x = start.column();
        int y = start.row();
        for (int i = 0; i <= steps && x >= 0 && y >= 0 && x < width && y < height; ++i) {
            run.add(cells[x][y]);
            x += columnSteps[direction];
            y += rowSteps[direction];
        }
        return new WordEntry(run);
    }

    /**
     * The word not yet found that starts and ends where hit does, else null.
     */
    WordEntry find(WordEntry hit) {
        for (WordEntry word : words) {
            if (!word.found && word.startCell() == hit.startCell() && word.endCell() == hit.endCell()) {
                return word;
            }
        }
        return null;
    }

    void markFound(WordEntry word, WordEntry hit, int color) {
        word.found = true;
        word.color = color;
    }

    /**
     * The size, the letters row by row, then each word as start and end cell, found flag and
     * colour, all split by spaces: "3 2 CATXYZ 0,0,2,0,true,-65536".
     */
    String dump() {
        StringBuilder state = new StringBuilder().append(width).append(' ').append(height).append(' ');
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                state.append(cells[x][y].letter);
            }
        }
        for (WordEntry word : words) {
            state.append(' ').append(word.startCell().column()).append(',').append(word.startCell().row())
                    .append(',').append(word.endCell().column()).append(',').append(word.endCell().row())
                    .append(',').append(word.found).append(',').append(word.color);
        }
        return state.toString();
    }

    /**
     * Takes back a dump of a grid of this size and makes the grid ready. A malformed dump or one
     * of another size returns false and leaves the grid as it was.
     */
    boolean load(String state) {
        String[] parts = state.split(" ");
        ArrayList<WordEntry> loaded = new ArrayList<>();
        try {
            if (Integer.parseInt(parts[0]) != width || Integer.parseInt(parts[1]) != height
                    || parts[2].length() != width * height) {
                return false;
            }
            for (int i = 3; i < parts.length; ++i) {
                String[] fields = parts[i].split(",");
                GridCell start = cells[Integer.parseInt(fields[0])][Integer.parseInt(fields[1])];
                GridCell end = cells[Integer.parseInt(fields[2])][Integer.parseInt(fields[3])];
                int columns = end.column() - start.column();
                int rows = end.row() - start.row();
                // The direction whose steps have the signs of the run's; a single cell has none.
                int direction = 0;
                while (direction < angles.length && (columnSteps[direction] != Integer.signum(columns)
                        || rowSteps[direction] != Integer.signum(rows))) {
                    ++direction;
                }
                if (direction == angles.length) {
                    return false;
                }
                WordEntry word = walk(start, direction, Math.max(Math.abs(columns), Math.abs(rows)));
                // Only a straight line ends on the given cell.
                if (word.endCell() != end) {
                    return false;
                }
                word.found = Boolean.parseBoolean(fields[4]);
                word.color = Integer.parseInt(fields[5]);
                loaded.add(word);
            }
        } catch (RuntimeException malformed) {
            return false;
        }
        for (int i = 0; i < width * height; ++i) {
            cells[i % width][i / width].letter = parts[2].charAt(i);
        }
        words.clear();
        words.addAll(loaded);
        ready = true;
        return true;
    }
}
