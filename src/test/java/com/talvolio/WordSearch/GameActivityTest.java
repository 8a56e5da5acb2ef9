/*
 * Builds the game screen with Robolectric and drives it as a player would. Touches are sent at
 * cell centres computed from the board's private cellCenter method and its offsetX and offsetY
 * fields, which are read by reflection. waitForBoard blocks until the grid generation queued on
 * the serial executor is done before the tests look at the board. Pause and resume cycles push
 * preference changes into the board and save the game that a second activity then restores. Native
 * graphics mode makes draw render real pixels, so the theme's background colour can be checked.
 */
package com.talvolio.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.taltevel.action.CloseActivity;
import com.taltevel.wordsearch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the game screen does, through the activity as the app runs it: find, finish, save and
 * restore, settings and the way out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own controller.
     */
    private final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);

    private GridView start() throws InterruptedException {
        // setup takes the activity through create, start and resume and makes it visible, so the
        // board has a size before the posted build.
        controller.setup();
        waitForBoard();
        return controller.get().findViewById(R.id.grid);
    }

    @Test
    public void dragMarksAWordFoundAndBackwardsOnlyWithReverseOn() throws Exception {
        GridView board = start();
        // The test assumes that at least two words were placed.
        WordEntry first = board.getWords().get(0);
        WordEntry second = board.getWords().get(1);

        drag(board, first.startCell(), first.endCell());
        assertTrue(first.found);
        Spanned listed = (Spanned) ((TextView) controller.get().findViewById(R.id.words)).getText();
        BackgroundColorSpan[] marks = listed.getSpans(0, listed.length(), BackgroundColorSpan.class);
        // Only the first word is found, so exactly one coloured span is expected.
        assertEquals(1, marks.length);
        assertEquals(first.color, marks[0].getBackgroundColor());
        // The span must cover exactly the word's letters and not the spaces that separate the
        // words.
        assertEquals(first.toString(), listed.subSequence(listed.getSpanStart(marks[0]), listed.getSpanEnd(marks[0])).toString());

        // A drag from end to start with reverse unset, which defaults to false, must not count.
        drag(board, second.endCell(), second.startCell());
        assertFalse(second.found);
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("reverse", true).commit();
        // The pause and resume make onResume pass the new reverse value to the board.
        controller.pause().resume();
        drag(board, second.endCell(), second.startCell());
        assertTrue(second.found);
    }

    /**
     * On this screen the board lies 44 px from the left edge; a finger resting in the middle of a
     * cell must not reach into the next one.
     */
    @Test
    @Config(qualifiers = "w428dp-h731dp-xxhdpi")
    public void aStillFingerSelectsOnlyItsOwnCell() throws Exception {
        GridView board = start();
        PointF point = screenPoint(board, board.getWords().get(0).startCell());
        touch(board, MotionEvent.ACTION_DOWN, point.x, point.y);
        // A one-pixel move stays inside the cell even with the board offset by 44 px.
        touch(board, MotionEvent.ACTION_MOVE, point.x + 1, point.y);
        // selectedWord is private, so it is read through reflection.
        Field selected = GridView.class.getDeclaredField("selectedWord");
        selected.setAccessible(true);
        assertEquals(1, ((WordEntry) selected.get(board)).cells.size());
    }

    @Test
    public void lastWordBringsTheFinishMessageAndANewGame() throws Exception {
        GridView board = start();
        // The dump is taken before finishing, so the new game's grid can be compared with it
        // afterwards.
        String finished = board.getGridDump();
        for (WordEntry word : board.getWords()) {
            drag(board, word.startCell(), word.endCell());
        }
        assertTrue(board.isComplete());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message must show the time in mm:ss form, as formatElapsedTime gives it for times
        // under an hour.
        assertTrue(shadowOf(dialog).getMessage().toString().matches("You found every word in \\d\\d:\\d\\d\\."));

        // The new game is generated in the background, so the test waits for it before checking.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForBoard();
        assertFalse(board.isComplete());
        assertNotEquals(finished, board.getGridDump());
    }

    @Test
    public void gameLeftIsRestoredInANewScreen() throws Exception {
        GridView board = start();
        WordEntry first = board.getWords().get(0);
        drag(board, first.startCell(), first.endCell());
        // The pause writes the grid and time into the default preferences, which the second
        // activity reads.
        controller.pause();

        // There is no waitForBoard here: the test expects the restored grid to be in place
        // straight after setup.
        GameActivity again = Robolectric.buildActivity(GameActivity.class).setup().get();
        GridView restored = again.findViewById(R.id.grid);
        assertEquals(board.getGridDump(), restored.getGridDump());
        assertTrue(restored.getWords().get(0).found);
        // The restored clock must start at no less than the saved time.
        assertTrue(restored.getTime() >= PreferenceManager.getDefaultSharedPreferences(again).getLong("time", -1));
    }

    @Test
    public void settingsChangeTheDrawnThemeAndTheLetterSize() throws Exception {
        GridView board = start();
        // The default theme paints the top-left pixel white.
        assertEquals(Color.WHITE, draw(board).getPixel(0, 0));
        String dump = board.getGridDump();

        // Menu id 2 is SETTINGS in the game screen.
        shadowOf(controller.get()).clickMenuItem(2);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        // The settings screen is built from the intent the game screen started.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ((ListPreference) screen.findPreference("theme")).setValue("dark");
        ((ListPreference) screen.findPreference("letterSize")).setValue("6");
        // The board is drawn again without any pause or resume, and its background must already be
        // dark grey.
        assertEquals(Color.DKGRAY, draw(board).getPixel(0, 0));

        // Menu id 1 is NEW_GAME; the new letter size applies to the grid built for the new game.
        shadowOf(controller.get()).clickMenuItem(1);
        waitForBoard();
        // Larger letters leave fewer columns: the dump starts with the grid's width.
        assertTrue(Integer.parseInt(board.getGridDump().split(" ")[0]) < Integer.parseInt(dump.split(" ")[0]));
    }

    @Test
    public void backOpensTheExitScreen() throws Exception {
        start();
        controller.get().onBackPressed();
        // The game screen must finish, and the next started activity must be the exit screen.
        assertTrue(controller.get().isFinishing());
        assertEquals(CloseActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Waits until the grids that GridView generates on AsyncTask's serial executor are done, then
     * lets the main thread handle their results.
     */
    static void waitForBoard() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this latch task runs only
        // after every grid task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // A ten-second limit makes a stuck generation fail the test instead of hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling the main looper delivers the results that the finished tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap draw(GridView board) {
        // The bitmap is sized to the view's laid-out size, so the view must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Drags a finger in small moves from the middle of one cell to the middle of another, as the
     * board draws them.
     */
    private static void drag(GridView board, GridCell from, GridCell to) throws Exception {
        PointF start = screenPoint(board, from);
        PointF end = screenPoint(board, to);
        touch(board, MotionEvent.ACTION_DOWN, start.x, start.y);
        // Twenty equal moves: from x 0 to x 100 each step adds 5 px, so the drag passes through
        // every cell in between.
        for (int i = 1; i <= 20; ++i) {
            touch(board, MotionEvent.ACTION_MOVE, start.x + (end.x - start.x) * i / 20, start.y + (end.y - start.y) * i / 20);
        }
        touch(board, MotionEvent.ACTION_UP, end.x, end.y);
    }

    private static PointF screenPoint(GridView board, GridCell cell) throws Exception {
        Method center = GridView.class.getDeclaredMethod("cellCenter", GridCell.class);
        center.setAccessible(true);
        PointF point = (PointF) center.invoke(board, cell);
        // cellCenter is taken relative to the grid, and adding the offsets gives the point in the
        // view's own coordinates.
        point.offset(field(board, "offsetX"), field(board, "offsetY"));
        return point;
    }

    private static int field(GridView board, String name) throws Exception {
        Field field = GridView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(board);
    }

    private static void touch(GridView board, int action, float x, float y) {
        // The down and event times are 0, and the last argument is the meta state; recycle returns
        // the event to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
    }
}
