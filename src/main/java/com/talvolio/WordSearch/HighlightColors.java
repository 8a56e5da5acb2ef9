package com.talvolio.WordSearch;

/**
 * The colours found words are marked in: a fixed palette of clearly different colours, light
 * enough for dark letters on top, handed out in turn.
 */
class HighlightColors {
    private static final int[] colors = {
            0xFFE57373, // red
            0xFF64B5F6, // blue
            0xFF81C784, // green
            0xFFFFD54F, // yellow
            0xFFBA68C8, // purple
            0xFFFFB74D, // orange
            0xFF4DB6AC, // teal
            0xFFF06292, // pink
    };
    private static int next;

    static synchronized int nextColor() {
        int color = colors[next];
        next = (next + 1) % colors.length;
        return color;
    }
}
