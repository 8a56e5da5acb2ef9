package com.talvolio.WordSearch;

import android.app.Application;

import com.taltevel.wordsearch.R;

import java.util.Arrays;
import java.util.List;

/**
 * The application; GridView fills each new game from its word list.
 */
public class WordSearchApplication extends Application {
    /**
     * The shipped word list, the string array words in res/values/arrays.xml.
     */
    List<String> getWordList() {
        return Arrays.asList(getResources().getStringArray(R.array.words));
    }
}
