/*
 * Unit tests for WordGrid and PuzzleGrid, driven only through their public calls. They cover
 * walking runs of cells in eight directions, matching a run against placed words, the dump and
 * load round trip, random placement by setWords, and a splash grid built from a phrase. Each test
 * builds its own grid, so no state carries between tests.
 */
package com.talvolio.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The grid rules the board and the splash screen rest on.
 */
public class WordGridTest {
    @Test
    public void walkGoesEachDirectionAndStopsAtTheEdge() {
        WordGrid grid = new WordGrid(5, 5);
        // End cells two steps from the middle, by direction index: right, up-right, up, ...
        int[][] ends = {{4, 2}, {4, 0}, {2, 0}, {0, 0}, {0, 2}, {0, 4}, {2, 4}, {4, 4}};
        for (int direction = 0; direction < 8; ++direction) {
            // A length of 2 yields three cells, so the count is steps past the start cell;
            // direction 0 from (2,2) ends at (4,2).
            WordEntry run = grid.walk(grid.cell(2, 2), direction, 2);
            assertEquals(3, run.cells.size());
            assertSame(grid.cell(ends[direction][0], ends[direction][1]), run.endCell());
        }
        // From (3,1), four steps right would pass x=4, so the run stops at the edge with two cells
        // rather than failing.
        WordEntry cut = grid.walk(grid.cell(3, 1), 0, 4);
        assertEquals(2, cut.cells.size());
        assertSame(grid.cell(4, 1), cut.endCell());
    }

    @Test
    public void findMatchesForwardsBackwardsOnlyReversedAndEachWordOnce() {
        WordGrid grid = new WordGrid(3, 2);
        // The text gives width, height, the letters row by row (CAT on row 0, DOG on row 1), then
        // one comma-separated entry per word.
        assertTrue(grid.load("3 2 CATDOG 0,0,2,0,false,0 0,1,2,1,false,0"));
        WordEntry cat = grid.words().get(0);

        // Direction 4 from (2,0) runs left and reads TAC, which find rejects until the run is
        // reversed.
        WordEntry backwards = grid.walk(grid.cell(2, 0), 4, 2);
        assertNull(grid.find(backwards));
        backwards.reverse();
        assertEquals("CAT", backwards.toString());
        assertSame(cat, grid.find(backwards));
        // CA is only a prefix of CAT, so find gives no match.
        assertNull(grid.find(grid.walk(grid.cell(0, 0), 0, 1)));

        grid.markFound(cat, backwards, 7);
        // Once CAT is marked found, even its forward run no longer matches.
        assertNull(grid.find(grid.walk(grid.cell(0, 0), 0, 2)));
        assertFalse(grid.isComplete());
        grid.markFound(grid.words().get(1), grid.words().get(1), 8);
        assertTrue(grid.isComplete());
    }

    @Test
    public void loadTakesBackADumpAndRefusesAMalformedOneOrAnotherSize() {
        WordGrid grid = new WordGrid(8, 8);
        grid.setWords(Arrays.asList("APPLE", "LEMON", "TIGER"));
        grid.markFound(grid.words().get(0), grid.words().get(0), 5);
        String dump = grid.dump();

        WordGrid copy = new WordGrid(8, 8);
        assertTrue(copy.load(dump));
        assertTrue(copy.isReady());
        assertEquals(dump, copy.dump());
        assertTrue(copy.words().get(0).found);

        WordGrid other = new WordGrid(8, 8);
        String blank = other.dump();
        // The third field of a dump holds the letters, so each bad input below fails only for its
        // stated reason.
        String letters = dump.split(" ")[2];
        // Not a number, too few letters, a bent run, a single cell.
        for (String bad : new String[] {"x", "8 8 ABC", "8 8 " + letters + " 0,0,2,1,true,1", "8 8 " + letters + " 0,0,0,0,true,1"}) {
            assertFalse(bad, other.load(bad));
        }
        // A dump from an 8 by 8 grid is refused by a 7 by 8 one.
        assertFalse(new WordGrid(7, 8).load(dump));
        assertFalse(other.isReady());
        // The failed loads left the grid exactly as it was.
        assertEquals(blank, other.dump());
    }

    @Test
    public void setWordsPlacesReadableWordsAndFillsEveryCell() {
        List<String> list = Arrays.asList("APPLE", "LEMON", "TIGER", "ZEBRA", "CAT", "SPRING", "THUNDER");
        WordGrid grid = new WordGrid(6, 6);
        grid.setWords(list);
        assertTrue(grid.isReady());
        assertFalse(grid.isSelecting());
        assertFalse(grid.words().isEmpty());
        for (WordEntry word : grid.words()) {
            assertTrue(word.toString(), list.contains(word.toString()));
            // Seven letters fit nowhere in six columns and rows.
            assertNotEquals("THUNDER", word.toString());
        }
        for (int y = 0; y < 6; ++y) {
            for (int x = 0; x < 6; ++x) {
                // Every cell, including those outside placed words, holds one capital letter.
                assertTrue(grid.cell(x, y).toString().matches("[A-Z]"));
            }
        }
    }

    @Test
    public void splashGridShowsEachWordOfItsTextAsFound() {
        PuzzleGrid grid = new PuzzleGrid(9, 9, "Word Search");
        assertEquals(2, grid.words().size());
        for (WordEntry word : grid.words()) {
            assertTrue(word.found);
            assertTrue(word.toString().equals("WORD") || word.toString().equals("SEARCH"));
            assertTrue(grid.isFound(word.startCell()));
        }
        // The two words cover at most ten of the 81 cells.
        int found = 0;
        for (int y = 0; y < 9; ++y) {
            for (int x = 0; x < 9; ++x) {
                found += grid.isFound(grid.cell(x, y)) ? 1 : 0;
            }
        }
        // WORD and SEARCH have ten letters, and any cell they share lowers the count, hence at
        // most ten.
        assertTrue(found <= 10);
    }
}
