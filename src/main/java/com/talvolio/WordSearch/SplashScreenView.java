/*
 * Draws a dark decorative letter grid built by PuzzleGrid from the app name string, with colored
 * lines over its words, letters of found cells in white and all other letters dimmed. Sizing is
 * lazy: onLayout sets needsLayout when the bounds change, and the next onDraw picks spacing and
 * font size, centers the grid and builds a new PuzzleGrid before drawing. One Paint is shared, and
 * each helper sets the color it needs.
 */
package com.talvolio.WordSearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.taltevel.wordsearch.R;

public class SplashScreenView extends View {
    /**
     * Gap on each side of a letter on both axes; textWidth and textHeight are the bounds of an 'O'
     * at the chosen font size.
     */
    private int cellSpacing;
    private int textWidth;
    private int textHeight;
    private int offsetX;
    private int offsetY;
    private PuzzleGrid grid;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public SplashScreenView(Context context) {
        super(context);
        initPaint();
    }

    public SplashScreenView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initPaint();
    }


    /**
     * Starts true so the first draw sizes and creates the grid before onDraw reads it.
     */
    private boolean needsLayout = true;
    public PointF cellCenter(GridCell cell) {
        PointF center = new PointF();
        // A tile is spacing, letter, spacing, so column c is centered at (2c+1)*cellSpacing +
        // textWidth*(c+0.5); offsets are added by the callers.
        center.x = (float) ((2 * cell.column() + 1) * cellSpacing + textWidth * (cell.column() + .5));
        center.y = (float) ((2 * cell.row() + 1) * cellSpacing + textHeight * (cell.row() + .5));
        return center;
    }

    public void initPaint() {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void drawWordLine(Canvas canvas, WordEntry word, int color) {
        paint.setColor(color);
        PointF startPoint = cellCenter(word.startCell());
        PointF endPoint = cellCenter(word.endCell());

        // extend start/end points to "cover" half of the letters on each end
        if (startPoint.x < endPoint.x) {
            startPoint.x-=textWidth/2+cellSpacing;
            endPoint.x+=textWidth/2+cellSpacing;
        }else if (startPoint.x > endPoint.x) {
            startPoint.x+=textWidth/2+cellSpacing;
            endPoint.x-=textWidth/2+cellSpacing;
        }
        if (startPoint.y < endPoint.y) {
            startPoint.y-=textHeight/2+cellSpacing;
            endPoint.y+=textHeight/2+cellSpacing;
        }else if (startPoint.y > endPoint.y) {
            startPoint.y+=textHeight/2+cellSpacing;
            endPoint.y-=textHeight/2+cellSpacing;
        }

        canvas.drawLine(
                startPoint.x + offsetX, startPoint.y + offsetY,
                endPoint.x + offsetX, endPoint.y + offsetY, paint);
    }

    public void drawLetter(Canvas canvas, String letter, int x, int y) {
        canvas.drawText(
                letter,
                (float) ((2 * x + 1) * cellSpacing + textWidth * (x + .5)) + offsetX,
                (float) ((2 * y + 1) * cellSpacing + textHeight * (y + 1)) + offsetY,
                paint);
    }
    /**
     * The color stays set on the shared paint for later draws.
     */
    public void drawLetterColored(Canvas canvas, String letter, int x, int y, int color){
        paint.setColor(color);
        drawLetter(canvas, letter, x, y);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        if (needsLayout) {
            needsLayout = false;
            int letterSize = 0;
            try {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
                // A missing or non-numeric letterSize throws and leaves it at 0.
                letterSize = Integer.parseInt(prefs.getString("letterSize", ""));
            } catch (Throwable ignored) {
            }
            int width, height;
            int iteration = 0;
            // grow spacing and font until the grid is at most 28 tiles each way
            do {
                // Each pass adds 2 density-scaled units to spacing and font: at density 2 with
                // letterSize 0, the first pass gives spacing 16 and font 50, the next 20 and 54.
                // letterSize / 2 is integer division, so 3 adds 1.
                cellSpacing = (int) (getResources().getDisplayMetrics().density * (iteration + 8 + letterSize / 2) + 0.5F);
                int fontSize = (int) (getResources().getDisplayMetrics().density * (iteration + 25 + letterSize) + 0.5F);
                paint.setTextSize(fontSize);
                paint.setStrokeWidth(fontSize - 5);
                // use an 'O' to calculate cell height/width
                Rect bounds = new Rect();
                paint.getTextBounds("O", 0, 1, bounds);
                textWidth = bounds.width();
                textHeight = bounds.height();
                width = getWidth() / (cellSpacing * 2 + textWidth);
                height = getHeight() / (cellSpacing * 2 + textHeight);
                iteration += 2;
            } while ((width > 28 || height > 28));

            // Pixels left over after whole tiles are split so the grid is centered.
            offsetX = (getWidth() - (textWidth + cellSpacing * 2) * width) / 2;
            offsetY = (getHeight() - (textHeight + cellSpacing * 2) * height) / 2;

            grid = new PuzzleGrid(width, height, (getContext().getString(R.string.app_name))); //background grid
        }
        canvas.drawColor(Color.DKGRAY);
        for (WordEntry word : grid.words()) {
            drawWordLine(canvas, word, word.color);
        }
        paint.setColor(Color.WHITE);
        // Cells that PuzzleGrid reports as found are drawn white, and the rest in this mid gray.
        int dimColor = Color.argb(255, 110, 110, 110);
        final int width = grid.width();
        final int height = grid.height();
        for (int y=0; y<height; ++y) {
            for (int x=0; x<width; ++x) {
                GridCell cell = grid.cell(x, y);
                if(grid.isFound(cell)){
                    drawLetterColored(canvas, cell.toString(), x, y, Color.WHITE);
                }else{
                    drawLetterColored(canvas, cell.toString(), x, y, dimColor);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            // Only an actual change of size or position marks the grid for rebuilding on the next
            // draw.
            needsLayout = true;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

}
