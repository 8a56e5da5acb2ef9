/*
 * Connects the board view to the word list and the preferences. When the board reports it is
 * ready, or that a word was found, the list is rebuilt from the board's words, and the last word
 * found brings a dialog with the elapsed time and a button for a new game. The board is built in a
 * posted task that first tries to restore a saved game and otherwise starts a new one. Each resume
 * passes the reverse setting to the board, and each pause writes or removes the saved grid and
 * time that the restore on a later screen reads.
 */
package com.talvolio.WordSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.taltevel.action.CloseActivity;
import com.taltevel.wordsearch.R;

/**
 * The game screen: the board above the words to find. Leaving saves a game in progress, a new
 * screen restores it, and Back opens the exit screen.
 */
public class GameActivity extends Activity implements GridView.GridReadyListener, GridView.WordFoundListener {
    // Options menu item ids.
    private static final int NEW_GAME = 1;
    /**
     * onOptionsItemSelected treats any id other than NEW_GAME as this one.
     */
    private static final int SETTINGS = 2;

    private GridView gridView;
    private TextView wordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        gridView = findViewById(R.id.grid);
        wordList = findViewById(R.id.words);
        // Lets the word list scroll when the words outgrow its box.
        wordList.setMovementMethod(new ScrollingMovementMethod());
        // Both listeners are set before the posted build runs, so the first ready callback already
        // reaches this screen.
        gridView.setOnGridReadyListener(this);
        gridView.setOnWordFoundListener(this);
        // buildGrid measures the view, so it runs once the first layout has given it a size.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.buildGrid();
                // A false result means nothing usable was restored, so a fresh game is generated
                // instead.
                if (!gridView.restoreGame()) {
                    gridView.newGame();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is read on every resume rather than once in onCreate, so a change made in the
        // settings screen takes effect on return; the value defaults to false when unset.
        gridView.setReverseAllowed(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("reverse", false));
    }

    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Only a game in progress is kept; restoreGame reads these keys.
        if (gridView.isGridReady() && !gridView.isComplete()) {
            // The time is in milliseconds, as the division by 1000 in onWordFound shows.
            editor.putString("grid", gridView.getGridDump()).putLong("time", gridView.getTime());
        } else {
            editor.remove("grid").remove("time");
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a screen
        // created right after this pause already finds the keys.
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        // Finishing here takes the game screen off the back stack, so Back on the exit screen does
        // not return to it.
        startActivity(new Intent(this, CloseActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, NEW_GAME, Menu.NONE, R.string.new_game);
        menu.add(Menu.NONE, SETTINGS, Menu.NONE, R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == NEW_GAME) {
            // This replaces the board at once; whatever game is then in progress is what the next
            // pause saves.
            gridView.newGame();
        } else {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        return true;
    }

    @Override
    public void onGridReady() {
        // This runs for a new game and for a restored one alike, so the list always matches the
        // grid on screen.
        listWords();
    }

    @Override
    public void onWordFound(WordEntry word, int color) {
        // The list is rebuilt before the dialog opens, so the last word already shows its colour
        // behind the dialog.
        listWords();
        if (gridView.isComplete()) {
            // formatElapsedTime takes seconds: 125000 ms becomes 125 s and shows as 02:05.
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.finished, DateUtils.formatElapsedTime(gridView.getTime() / 1000)))
                    .setPositiveButton(R.string.new_game, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gridView.newGame();
                        }
                    })
                    .show();
        }
    }

    /**
     * Lists the words to find; a found one is marked in its colour, as on the board.
     */
    private void listWords() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (WordEntry word : gridView.getWords()) {
            // start is taken before the append, so the span covers the word only. With CAT listed
            // and DOG found, the text is "CAT  DOG  " and the span runs from 5 to 8. The two
            // spaces after each word are added after the span and stay unmarked.
            int start = text.length();
            text.append(word.toString());
            if (word.found) {
                text.setSpan(new BackgroundColorSpan(word.color), start, text.length(), 0);
            }
            text.append("  ");
        }
        wordList.setText(text);
    }
}
