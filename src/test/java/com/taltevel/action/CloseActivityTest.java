/*
 * Drives the exit screen under Robolectric through its View and Exit buttons, and seeds or reads a
 * private preferences file of per-package timestamps to check which package is promoted. The tests
 * rely on a View click storing the current time under the promoted package. They also rely on a
 * package being skipped when it is installed or was stamped one or 29 days ago but not 31 days
 * ago, and on the screen finishing itself once every candidate is excluded.
 */
package com.taltevel.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The exit screen: which package it promotes, and its View and Exit buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class CloseActivityTest {
    /**
     * One day is 86,400,000 ms, so 29 * DAY is 2,505,600,000, which is past the int maximum of
     * 2,147,483,647; the long literal keeps the products in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * This is the file the screen writes its stamps to, read here through the same application
     * context.
     */
    private final SharedPreferences stamps = RuntimeEnvironment.getApplication()
            .getSharedPreferences("com.taltevel.app.sp.installedapp", Context.MODE_PRIVATE);

    /**
     * Clicks View and returns the package whose store page it opens.
     */
    private static String view(CloseActivity screen) {
        // The click is expected to start an activity with a market: URI whose id query parameter
        // names the promoted package.
        screen.btnView.performClick();
        Uri store = shadowOf(screen).getNextStartedActivity().getData();
        assertEquals("market", store.getScheme());
        return store.getQueryParameter("id");
    }

    @Test
    public void viewOpensTheStoreAndStampsTheGameThenExitCloses() {
        ActivityController<CloseActivity> controller = Robolectric.buildActivity(CloseActivity.class).setup();
        CloseActivity screen = controller.get();
        // setup must already have put the promotion image in place.
        assertTrue(screen.imageView.getDrawable() != null);

        String first = view(screen);
        // The stamp must hold the click's own time, which is less than a day before now.
        assertTrue(System.currentTimeMillis() - stamps.getLong(first, 0) < DAY);
        // Back from the store, a fresh promotion loads, and the stamped game is skipped.
        controller.pause().resume();
        assertNotEquals(first, view(screen));

        screen.btnExit.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void installedOrRecentlyStampedGamesAreSkippedButNotOldStamps() {
        // Marks three candidates as installed through the shadow package manager, so the screen's
        // package lookups find them.
        for (String id : new String[] {"com.taltevel.pianotiles2", "com.taltevel.crazyaa", "com.taltevel.blockpuzzle"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = id;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        long now = System.currentTimeMillis();
        // commit writes synchronously, so the screen built next reads all three stamps; only the
        // 31-day-old one is expected to be old enough to allow a package again.
        stamps.edit().putLong("com.taltevel.coloringbook.forkids", now - DAY)
                .putLong("com.taltevel.game2048", now - 29 * DAY)
                .putLong("com.taltevel.fidgetspinner", now - 31 * DAY).commit();

        CloseActivity screen = Robolectric.buildActivity(CloseActivity.class).setup().get();
        // Every other candidate is installed or recently stamped, so the single remaining package
        // must be the one promoted.
        assertEquals("com.taltevel.fidgetspinner", view(screen));
    }

    @Test
    public void closesItselfWhenNoGameIsLeft() {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = stamps.edit();
        // Stamping every candidate with the current time leaves nothing to promote.
        for (String id : new String[] {"pianotiles2", "crazyaa", "blockpuzzle", "coloringbook.forkids", "game2048", "fidgetspinner"}) {
            editor.putLong("com.taltevel." + id, now);
        }
        editor.commit();
        // With nothing left, the screen is expected to be finishing right after setup.
        assertTrue(Robolectric.buildActivity(CloseActivity.class).setup().get().isFinishing());
    }
}
