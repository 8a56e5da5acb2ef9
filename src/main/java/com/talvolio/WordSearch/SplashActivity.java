package com.talvolio.WordSearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: shows the splash grid, then opens the game after two seconds or on a tap.
 */
public class SplashActivity extends Activity {
    private final Runnable openGame = new Runnable() {
        @Override
        public void run() {
            // The tap and the timer both come here; only the first opens the game.
            if (!isFinishing()) {
                startActivity(new Intent(SplashActivity.this, GameActivity.class));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View splash = new SplashScreenView(this);
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGame.run();
            }
        });
        setContentView(splash);
        splash.postDelayed(openGame, 2000);
    }
}
