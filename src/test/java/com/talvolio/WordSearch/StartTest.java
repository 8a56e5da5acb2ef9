/*
 * Runs the app's start-up path under Robolectric. It resolves the launch intent from the package
 * manager, builds the splash activity and advances the main looper clock two seconds so the
 * delayed hand-over fires. It then builds the game activity from the intent the splash started.
 * After waitForBoard it checks that the board is ready, that more than three words were placed and
 * that each one appears in the listed text. Both screens' decor views are saved as PNG files, and
 * the writes need the target directory to exist.
 */
package com.talvolio.WordSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.taltevel.wordsearch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start, as the README runs it: launches the app's launcher activity, lets the splash screen
 * hand over to the game screen, waits for the board and writes target/splash.png and
 * target/game.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void splashHandsOverToAGameWithItsWordsListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, which must be the splash
        // activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        save(splash.getWindow().getDecorView(), "splash");

        // idleFor runs every task due within the next two seconds, which includes the splash's
        // delayed open of the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        // The splash only starts the game screen, so the test builds that activity itself from the
        // started intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        GameActivityTest.waitForBoard();

        GridView board = game.findViewById(R.id.grid);
        assertTrue(board.isGridReady());
        String listed = ((TextView) game.findViewById(R.id.words)).getText().toString();
        // More than three words must have been placed, and each one's letters must appear in the
        // listed text.
        assertTrue(board.getWords().size() > 3);
        for (WordEntry word : board.getWords()) {
            assertTrue(listed.contains(word.toString()));
        }
        save(game.getWindow().getDecorView(), "game");
    }

    private static void save(View view, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws; PNG is lossless, so the
        // quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
