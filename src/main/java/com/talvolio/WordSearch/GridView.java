/*
 * Draws a word-search letter grid sized to the view and lets the user select words by dragging
 * across it. buildGrid picks a cell size that fits the view and creates an empty WordGrid; newGame
 * then fills it on a background task, while restoreGame loads saved state into it instead, so
 * buildGrid must run first. Either path starts the timer and calls GridReadyListener. The touch
 * listener turns a drag into a direction and a cell count, asks the grid for the path, and on a
 * match marks it found, calls WordFoundListener and moves to the next highlight color. The layout
 * fields set while measuring are shared by drawing, hit-testing and drag conversion.
 */
package com.talvolio.WordSearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class GridView extends View {
    /**
     * implement if you want to be notified when the grid contents have been generated.
     */
    interface GridReadyListener {
        void onGridReady();
    }

    interface WordFoundListener {
        void onWordFound(WordEntry word, int color);
    }

    /**
     * Gap on each side of a letter; a tile is paddingX + cellWidth + paddingX wide and paddingY +
     * cellHeight + paddingY tall. All four are set by measureCells.
     */
    private int paddingX;
    private int paddingY;
    private int cellWidth;
    private int cellHeight;
    /**
     * Drag distance in pixels per cell along a diagonal, the hypotenuse of stepX and stepY.
     */
    private int diagonalStep;

    /**
     * Drag distance in pixels per cell horizontally and vertically; smaller than a full tile, so
     * fewer pixels of drag count as one cell.
     */
    private int stepX;
    private int stepY;

    /**
     * Margins that center the grid in the view; drawing adds them and cellAt subtracts them.
     */
    private int offsetX;
    private int offsetY;

    private boolean reverseAllowed;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Game start; getTime measures against it, and restoreGame moves it back by the saved elapsed
     * time.
     */
    private final GregorianCalendar startTime = new GregorianCalendar();
    private WordGrid grid;
    private WordEntry selectedWord;
    /**
     * Color for the current selection and for the next word found; replaced after each find.
     */
    private int highlightColor;
    private GridReadyListener gridReadyListener;
    private WordFoundListener wordFoundListener;


    public GridView(Context context) {
        super(context);
        initView();
    }

    public GridView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initView();
    }


    /**
     * @param bounds place to store the calculated screen bounds, in grid tile units.
     * @return the scale step at which the grid fits within 25 by 25 tiles.
     */
    private int fitGridToRect(Rect bounds) {
        // Starts at step 0, the smallest cells, and raises the step by one until it fits; the last
        // measureCells call leaves that step's padding, cell size and text size in the fields.
        int s = 0;
        measureCells(s, bounds);

        // grow cells until the grid is at most 25 tiles each way
        while (bounds.width() > 25 || bounds.height() > 25) {
            measureCells(++s, bounds);
        }
        return s;
    }

    /**
     * Example: paddingX 8, cellWidth 20, column 2 gives 5*8 + 20*2.5 = 90, the middle of that
     * tile's span of 72 to 108. Offsets are not included.
     */
    private PointF cellCenter(GridCell cell) {
        PointF center = new PointF();
        center.x = (float) ((2 * cell.column() + 1) * paddingX + cellWidth * (cell.column() + .5));
        center.y = (float) ((2 * cell.row() + 1) * paddingY + cellHeight * (cell.row() + .5));
        return center;
    }

    /**
     * Truncating division picks the tile, e.g. offsetX 10, tile width 36 and x 100 give 90/36 =
     * 2.5, so column 2. Clamping maps touches in the margins to the edge cells.
     */
    private GridCell cellAt(MotionEvent event) {
        int w = paddingX * 2 + cellWidth;
        int h = paddingY * 2 + cellHeight;
        int c = (int) ((event.getX() - offsetX) / w);
        int r = (int) ((event.getY() - offsetY) / h);
        // limit col/row to at least 0, and maximum of grid width/height.
        c = Math.max(0, Math.min(grid.width() - 1, c));
        r = Math.max(0, Math.min(grid.height() - 1, r));
        return grid.cell(c, r);
    }

    private void measureCells(int s, Rect bounds) {
        // Densities below 1 are treated as 1, so padding and font never drop below their base
        // pixel sizes.
        double density = getResources().getDisplayMetrics().density;
        if (density < 1.)
            density = 1.0;

        Rect temp = new Rect();
        // Padding grows by 1.1^s and font by 1.04^s, rounded by adding 0.5 before truncating; at
        // density 2 and s = 0 this gives paddingX 16, paddingY 14 and a 50 px font.
        paddingX = (int) (8 * density * Math.pow(1.1, s) + 0.5);
        paddingY = (int) (7 * density * Math.pow(1.1, s) + 0.5);
        int fontSize = (int) (density * 25 * Math.pow(1.04, s) + 0.5);
        paint.setTextSize(fontSize);
        // The stroke width sets the thickness of the highlight lines drawn with this paint.
        paint.setStrokeWidth(fontSize - 5);

        // use an 'O' to calculate cell height/width
        paint.getTextBounds("O", 0, 1, temp);
        cellWidth = temp.width();
        cellHeight = temp.height();

        // Counts whole tiles only; bounds stores these counts, not pixels, e.g. 1080 px with 62 px
        // tiles gives 17 columns.
        final int columns = getWidth() / (paddingX * 2 + cellWidth);
        final int rows = getKindleFireHackedHeight() / (paddingY * 2 + cellHeight);

        bounds.set(0, 0, columns, rows);
    }

    /**
     * Each end moves outward by half a cell plus padding on every axis where the two ends differ,
     * so the line reaches the outer edge of both end tiles; on an axis where they match, nothing
     * moves.
     */
    private void drawWordLine(Canvas canvas, WordEntry word, int color) {
        paint.setColor(color);
        PointF startPoint = cellCenter(word.startCell());
        PointF endPoint = cellCenter(word.endCell());

        // extend start/end points to "cover" half of the letters on each end
        if (startPoint.x < endPoint.x) {
            startPoint.x-=cellWidth/2+paddingX;
            endPoint.x+=cellWidth/2+paddingX;
        }else if (startPoint.x > endPoint.x) {
            startPoint.x+=cellWidth/2+paddingX;
            endPoint.x-=cellWidth/2+paddingX;
        }
        if (startPoint.y < endPoint.y) {
            startPoint.y-=cellHeight/2+paddingY;
            endPoint.y+=cellHeight/2+paddingY;
        }else if (startPoint.y > endPoint.y) {
            startPoint.y+=cellHeight/2+paddingY;
            endPoint.y-=cellHeight/2+paddingY;
        }

        canvas.drawLine(
                startPoint.x + offsetX, startPoint.y + offsetY,
                endPoint.x + offsetX, endPoint.y + offsetY, paint);
    }

    /**
     * x is the cell center because the paint aligns text to the center; y uses row + 1 to land on
     * the bottom of the letter box, since drawText places text on its baseline.
     */
    private void drawLetter(Canvas canvas, String letter, int x, int y) {
        canvas.drawText(
                letter,
                (float) ((2 * x + 1) * paddingX + cellWidth * (x + .5)) + offsetX,
                (float) ((2 * y + 1) * paddingY + cellHeight * (y + 1)) + offsetY,
                paint);
    }

    private void initView() {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        highlightColor = HighlightColors.nextColor();

        setOnTouchListener(touchListener);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext().
                getApplicationContext());
        // Read from the stored preference with default false; setReverseAllowed can change it
        // later.
        reverseAllowed =  sharedPreferences.getBoolean("reverse", false);
    }

    /**
     * Caps the usable height at 811 px for one device model; measureCells and buildGrid both use
     * it, so the row count and the vertical offset agree.
     */
    private int getKindleFireHackedHeight() {
        if (Build.MODEL.equals("Kindle Fire"))
            return Math.min(getHeight(), 811);

        return getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until generation has finished or a saved grid has loaded.
        if (grid != null && grid.isReady()) {
            Boolean lightTheme = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("theme", "light").equals("light");
            Boolean grayscaleTheme = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("grayscale", false);

            canvas.drawColor(lightTheme ? Color.WHITE : Color.DKGRAY);

            // mark found words.
            for (WordEntry word : grid.words()) {
                if (word.found) {
                    // Grayscale mode replaces word colors with light gray on the light theme and
                    // gray otherwise; lines are drawn before the letters so the letters sit on
                    // top.
                    drawWordLine(canvas, word, grayscaleTheme && lightTheme ? Color.LTGRAY : grayscaleTheme ? Color.GRAY : word.color);
                }
            }
            if (selectedWord != null) {
                drawWordLine(canvas, selectedWord, grayscaleTheme && lightTheme ? Color.LTGRAY : grayscaleTheme ? Color.GRAY : highlightColor);
            }

            // drawWordLine leaves the paint set to the last line color, so the letter color is
            // reset here.
            paint.setColor(lightTheme ? Color.DKGRAY : Color.WHITE);

            // draw all letters.
            for (int y = 0; y < grid.height(); ++y) {
                for (int x = 0; x < grid.width(); ++x) {
                    drawLetter(canvas, grid.cell(x, y).toString(), x, y);
                }
            }
        }
    }

    void newGame() {
        grid = null;
        buildGrid();
        new GenerateGridTask().execute();
    }

    void buildGrid() {
        // measure cells and grid bounds for the view size.
        Rect bounds = new Rect();
        int defaultFontScale = fitGridToRect(bounds);

        // font can change at run time, so apply change now that grid bounds are measured.
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
            // An empty or non-numeric value throws and is ignored, keeping the fitted size; a
            // positive value enlarges the cells, e.g. fitted step 3 plus 2 calls measureCells(5),
            // which also recounts bounds.
            int scale = Integer.parseInt(prefs.getString("letterSize", ""));

            if (scale > 0) {
                // calc new measurements.
                measureCells(defaultFontScale + scale, bounds);
            }
        } catch (Throwable ignored) {
        }

        // With paddingX 16 and cellWidth 30, stepX is 50 while a tile is 62 px wide.
        stepX = (int) ((paddingX * 1.3 + cellWidth));
        stepY = (int) ((paddingY * 1.3 + cellHeight));
        diagonalStep = (int) Math.sqrt(Math.pow(stepX, 2) + Math.pow(stepY, 2));

        // Leftover pixels are split evenly: 1080 px minus 17 tiles of 62 px leaves 26, so offsetX
        // is 13.
        offsetX = (getWidth() - bounds.width() * (cellWidth + paddingX * 2)) / 2;
        offsetY = (getKindleFireHackedHeight() - bounds.height() * (cellHeight + paddingY * 2)) / 2;

        grid = new WordGrid(bounds.width(), bounds.height());
    }

    boolean isGridReady() {
        return grid != null && grid.isReady();
    }

    /**
     * Needs a grid from buildGrid because load is called on it, and a grid-ready listener, which
     * is called without a null check. The saved time is elapsed milliseconds, so startTime is set
     * that far back; a missing or unloadable state clears both keys.
     */
    boolean restoreGame() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        String state = prefs.getString("grid", null);

        if (state != null && state.length() > 0 && grid.load(state)) {
            long now = System.currentTimeMillis();
            long delta = prefs.getLong("time", 0);
            startTime.setTimeInMillis(now - delta);
            gridReadyListener.onGridReady();
            invalidate();
            return true;
        } else {
            prefs.edit().remove("grid").remove("time").apply();
            return false;
        }
    }

    void setOnGridReadyListener(GridReadyListener listener) {
        gridReadyListener = listener;
    }

    void setOnWordFoundListener(WordFoundListener listener) {
        wordFoundListener = listener;
    }

    void setReverseAllowed(boolean reverseAllowed) {
        this.reverseAllowed = reverseAllowed;
    }

    private void setSelectedWord(WordEntry word) {
        selectedWord = word;
        invalidate();
    }

    boolean isSelecting() {
        return grid != null && grid.isSelecting();
    }

    boolean isComplete() {
        return grid != null && grid.isComplete();
    }

    String getGridDump() {
        return grid != null ? grid.dump() : "";
    }

    public long getTime() {
        return (new GregorianCalendar()).getTimeInMillis() - startTime.getTimeInMillis();
    }

    ArrayList<WordEntry> getWords(){
        return grid == null ? null : grid.words();
    }
        /**
         * doInBackground places words off the UI thread; onPostExecute runs on the UI thread and
         * only starts the timer, notifies and redraws if the grid reports ready.
         */
        private class GenerateGridTask extends AsyncTask<Void, Void, Void> {

        protected Void generate(Void... params) {
            // The cast requires the application object to be a WordSearchApplication.
            grid.setWords(((WordSearchApplication) getContext().getApplicationContext()).getWordList());
            return null;
        }

        protected void onGenerated(Void nothing) {
            if(grid.isReady()){
                startTime.setTimeInMillis(System.currentTimeMillis());
                gridReadyListener.onGridReady();
                invalidate();
            }
        }

        @Override
        protected Void doInBackground(Void[] voids) {
            return generate(voids);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onGenerated(aVoid);
        }
    }

    //-------- touch-detection to path-find & select words --------

    private OnTouchListener touchListener = new OnTouchListener() {
        // Null when no drag is active or just after a find, so further moves are ignored until the
        // next touch down.
        private GridCell startCell;
        private WordEntry hitWord;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (grid != null && grid.isReady()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startCell = cellAt(event);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (startCell != null) {
                        PointF startPoint = cellCenter(startCell);
                        // cellCenter leaves the offsets out; touches come in view coordinates.
                        startPoint.offset(offsetX, offsetY);

                        // distance in pixels from the start cell's center.
                        double distance = Math.sqrt(Math.pow((event.getX() - startPoint.x), 2) + Math.pow((event.getY() - startPoint.y), 2));
                        // angle in radians formed by start and end points.
                        double angle = Math.atan2(startPoint.y - event.getY(), event.getX() - startPoint.x);
                        // angle in range of 0..2*PI radians.
                        if (angle < 0) angle = Math.PI * 2 + angle;
                        // map the angle to one of 8 directions (0..7).
                        int directionIndex = ((int) Math.round(angle / (Math.PI / 4))) % 8;
                        // The inverted y difference in atan2 makes index 0 point right and 2 point
                        // up; a 100 degree drag gives 100/45 = 2.2, so index 2, and angles near
                        // 360 round to 8 and wrap to 0. Table values 0 and 180 use stepX, 90 and
                        // 270 use stepY, anything else the diagonal step; a 160 px drag with stepX
                        // 50 rounds 3.2 to 3 cells.
                        switch (WordGrid.angles[directionIndex]) {
                            case 0:
                            case 180:
                                hitWord = grid.walk(startCell, directionIndex, (int) Math.round((distance) / stepX));
                                break;
                            case 90:
                            case 270:
                                hitWord = grid.walk(startCell, directionIndex, (int) Math.round((distance) / stepY));
                                break;
                            default:
                                hitWord = grid.walk(startCell, directionIndex, (int) Math.round((distance) / diagonalStep));
                                break;
                        }
                        if (hitWord != null) {
                            WordEntry foundWord = grid.find(hitWord);
                            // The path is reversed in place, so a match after reversal reports the
                            // reversed path.
                            if (foundWord == null && reverseAllowed) {
                                hitWord.reverse();
                                foundWord = grid.find(hitWord);
                            }
                            if (foundWord != null) {
                                // Clearing the drag state here makes setSelectedWord below remove
                                // the highlight.
                                grid.markFound(foundWord, hitWord, highlightColor);
                                wordFoundListener.onWordFound(hitWord, highlightColor);
                                highlightColor = HighlightColors.nextColor();
                                startCell = null;
                                hitWord = null;
                            }
                        }

                        setSelectedWord(hitWord);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    startCell = null;
                    hitWord = null;
                    setSelectedWord(null);
                }
                // Returning true on touch down keeps the following move events coming; false
                // passes events on while the grid is not ready.
                return true;
            } else
                return false;

        }
    };
}
