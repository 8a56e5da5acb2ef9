/*
 * Shows a full-screen image for one package picked from a fixed list of package ids that are not
 * installed, with one button that closes the screen and one that opens that package's store page.
 * The layout is built in code on create. On the first resume, and on the next resume after the
 * store page was opened, initData fills two candidate lists and loadData picks one id at random
 * and shows the drawable named after it. isInstalledApp counts a package as installed if the
 * package manager lists it or if it was opened from here within the last 30 days, using a
 * timestamp that openApp writes to a private preferences file. If either candidate list ends up
 * empty, the activity finishes instead.
 */
package com.taltevel.action;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class CloseActivity extends Activity {

    /**
     * Root vertical layout built by initLayout and passed to setContentView; it holds the image on
     * top and the button bar below.
     */
    LinearLayout root;

    ImageView imageView;

    Button btnExit, btnView;

    /**
     * Candidate ids that passed the install check in initData; randomApp removes entries from
     * these lists when a recheck finds them installed.
     */
    private ArrayList<String> mListApps;

    private ArrayList<String> mListGames;

    /**
     * Id picked by loadData and read by openApp; while it is null or empty, openApp opens the
     * store search through moreApp instead.
     */
    private String appId;

    /**
     * True at creation so the first onResume loads a pick; cleared as soon as it is used and set
     * again by openApp, so other resumes keep the current pick.
     */
    private boolean LOAD_ADS = true;
    /**
     * Filled from the package manager on the first check that the preferences timestamp does not
     * settle, then reused for every later check in this activity instance.
     */
    private List<PackageInfo> installedApps = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
        setContentView(root);
    }

    @Override
    protected void onResume() {
        if (LOAD_ADS) {
            LOAD_ADS = false;
            loadAds();
        }
        super.onResume();
    }

    private void loadAds() {
        if (initData()) {
            loadData();
        }
    }

    /**
     * Keeps each hard-coded id that is not counted as installed: the first six go to the games
     * list and the last to the apps list. The local appId shadows the field, which only loadData
     * sets.
     */
    private boolean initData() {
        mListApps = new ArrayList<>();
        mListGames = new ArrayList<>();

        String appId = "com.taltevel.pianotiles2";
        if (!isInstalledApp(appId)) {
            mListGames.add(appId);
        }

        appId = "com.taltevel.crazyaa";
        if (!isInstalledApp(appId)) {
            mListGames.add(appId);
        }

        appId = "com.taltevel.blockpuzzle";
        if (!isInstalledApp(appId)) {
            mListGames.add(appId);
        }

        appId = "com.taltevel.coloringbook.forkids";
        if (!isInstalledApp(appId)) {
            mListGames.add(appId);
        }

        appId = "com.taltevel.game2048";
        if (!isInstalledApp(appId)) {
            mListGames.add(appId);
        }

        appId = "com.taltevel.fidgetspinner";
        if (!isInstalledApp(appId)) {
            mListGames.add(appId);
        }

        appId = "com.taltevel.bbclisteningenglish";
        if (!isInstalledApp(appId)) {
            mListApps.add(appId);
        }

        // Both lists must hold at least one id; otherwise the activity closes, and false stops
        // loadAds from calling loadData.
        if (mListApps.isEmpty() || mListGames.isEmpty()) {
            finish();
            return false;
        }
        return true;
    }

    private void initLayout() {
        root = new LinearLayout(this);
        ViewGroup.LayoutParams pRoot = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        root.setLayoutParams(pRoot);
        root.setOrientation(LinearLayout.VERTICAL);

        imageView = new ImageView(this);
        // Height 0 with weight 1 makes the image take all the height the button bar leaves.
        LinearLayout.LayoutParams pImage =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        pImage.weight = 1;
        root.addView(imageView, pImage);

        // 10 dp converted to pixels for this screen, e.g. 20 px at density 2, used as padding on
        // all four sides of the button bar.
        int padding = (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        LinearLayout layoutBot = new LinearLayout(this);
        layoutBot.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams pBot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutBot.setLayoutParams(pBot);
        root.addView(layoutBot);

        int w = (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
        int h = (int) TypedValue.
                applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
        int text;
        // Labels are looked up by resource name at run time, so string resources named btn_exit
        // and btn_view must exist in the app's own package.
        text = getResources().getIdentifier("btn_exit", "string", getPackageName());
        btnExit = new Button(this);
        btnExit.setText(text);
        btnExit.setWidth(w);
        btnExit.setHeight(h);
        layoutBot.addView(btnExit);

        View view = new View(this);
        // A zero-width spacer with weight 1 takes all spare width, pushing the exit button to the
        // left edge and the view button to the right.
        LinearLayout.LayoutParams pView = new LinearLayout.LayoutParams(0, 1);
        pView.weight = 1;
        layoutBot.addView(view, pView);

        text = getResources().getIdentifier("btn_view", "string", getPackageName());
        btnView = new Button(this);
        btnView.setText(text);
        btnView.setWidth(w);
        btnView.setHeight(h);
        layoutBot.addView(btnView);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openApp();
            }
        });
    }

    /**
     * With more than one id, draws a random index and rechecks it; an id now counted as installed
     * is removed from the caller's list and another is drawn. For example, with three ids and an
     * installed first draw, that id is removed, len becomes 2, and the next draw comes from the
     * other two. A single id is returned without a recheck.
     */
    private String randomApp(ArrayList<String> mList) {
        String appId;
        int len = mList.size();
        if (len > 1) {
            boolean hasApp;
            do {
                int i = new Random().nextInt(len);
                appId = mList.get(i);
                hasApp = isInstalledApp(appId);
                if (hasApp) {
                    mList.remove(i);
                    len--;
                }
            } while (len >= 0 && hasApp);
        } else {
            appId = mList.get(0);
        }
        return appId;
    }

    private void loadData() {
        // Games are tried first; the apps list is used only when the game pick is null or empty.
        String appId = randomApp(mListGames);
        if (appId == null || appId.isEmpty()) {
            appId = randomApp(mListApps);
        }
        if (appId == null || appId.isEmpty()) {
            finish();
            return;
        }
        this.appId = appId;
        // The drawable name comes from the package id: "com.taltevel." is dropped and dots become
        // underscores, so "com.taltevel.x.y" gives "x_y".
        String icon = appId.replace("com.taltevel.", "");
        icon = icon.replaceAll("\\.", "_");
        // getIdentifier returns 0 when no drawable has the derived name.
        int image = getResources().getIdentifier(icon, "drawable", getPackageName());
        imageView.setImageResource(image);
    }

    /**
     * A stored timestamp younger than 30 days (30*24*60*60*1000 = 2,592,000,000 ms) counts as
     * installed without asking the package manager. An older stamp is deleted only for ids already
     * in the games list; past that point the answer comes from the installed-package list.
     */
    private boolean isInstalledApp(String packageId) {
        SharedPreferences sp = getSharedPreferences("com.taltevel.app.sp.installedapp", MODE_PRIVATE);
        long last = sp.getLong(packageId, 0);
        if (last > 0) {
            long time = 30L * 24 * 60 * 60 * 1000;
            if (System.currentTimeMillis() - last < time) {
                return true;
            } else {
                if (mListGames.contains(packageId)) {
                    sp.edit().remove(packageId).apply();
                }
            }
        }
        if (installedApps == null) {
            installedApps = getPackageManager().getInstalledPackages(0);
        }
        for (PackageInfo pi : installedApps) {
            if (pi.packageName.equals(packageId)) {
                return true;
            }
        }
        return false;
    }

    private void openApp() {
        if (appId == null || appId.isEmpty()) {
            moreApp();
            return;
        }
        // Makes the next onResume run initData again and show a new pick.
        LOAD_ADS = true;
        SharedPreferences sp = getSharedPreferences("com.taltevel.app.sp.installedapp", MODE_PRIVATE);
        // The timestamp makes isInstalledApp treat this id as installed for 30 days, so it is not
        // offered again in that time even if it was never installed.
        sp.edit().putLong(appId, System.currentTimeMillis()).apply();
        // The market: scheme is handled by a store app; if no activity handles it, the same page
        // opens as a web URL.
        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }


    /**
     * Opens a store search for a fixed query, falling back to a web URL when no activity handles
     * the market: scheme.
     */
    public void moreApp() {
        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:SAMPLESTUDIO")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=SAMPLESTUDIO")));
        }
    }

}
