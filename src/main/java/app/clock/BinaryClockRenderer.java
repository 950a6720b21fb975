/*
 * Draws a grid of lamp images into a fixed-size bitmap, each lamp on or off according to one
 * character of a string; callers fetch the result with getBitmap. The constructor sizes the grid
 * to fit the bitmap, drawPattern repaints the whole bitmap on each call, and releaseBitmap frees
 * it.
 */
package app.clock;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.melmerel.clockinfo.MainActivity;
import com.melmerel.clockinfo.R;

public class BinaryClockRenderer  {
    private int width, height, cellSize, rows, cols;
    private Drawable onDrawable, offDrawable;
    private Bitmap bitmap;

    public BinaryClockRenderer(Resources res, int numBits, int width, int height)
    {
        this.width = width;
        this.height = height;
        // numBits is split into rows of four, so 16 gives a 4 by 4 grid; below 4, rows is 0 and
        // the next line divides by zero.
        this.rows = numBits/4;
        this.cols= numBits/rows;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        onDrawable = res.getDrawable(R.drawable.light_on);
        offDrawable = res.getDrawable(R.drawable.light_off);
        // Each cell spans three units, a two-unit lamp and one unit of gap, plus one leading gap:
        // a 400 by 300 bitmap with a 4 by 4 grid gives min(30, 23) = 23.
        this.cellSize = Math.min(width/(3*cols+1),height/(3*rows+1));
    }

    public void releaseBitmap() {
        if(bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
        bitmap = null;
    }

    public void drawPattern(String binary)
    {
        Canvas c = new Canvas(bitmap);
        c.drawColor(MainActivity.BACKGROUND_COLOR);

        // Centers the grid: with those numbers offX is (400 - 299)/2 = 50 and offY is 0.
        int offX = (width - (3*cols+1)*cellSize) / 2;
        int offY = (height - (3*rows+1)*cellSize) / 2;

        for(int y=0; y<rows; y++)
        {
            for(int x=0; x< cols; x++)
            {
                int left = offX + x * cellSize * 3+ cellSize;
                int top = offY + y * cellSize * 3+ cellSize;
                // Row y reads the characters starting at 4y, so the string needs at least
                // (rows-1)*4+cols characters; any character other than '1' draws an off lamp.
                boolean on = binary.charAt(x+y*4) == '1';
                if(on) {

                    onDrawable.setBounds(left, top, left + cellSize * 2, top + cellSize * 2);
                    onDrawable.draw(c);
                }
                else {
                    offDrawable.setBounds(left, top, left + cellSize * 2, top + cellSize * 2);
                    offDrawable.draw(c);
                }
            }
        }
    }

    public Bitmap getBitmap(){
        return bitmap;
    }
    public int getHeight(){
        return height;
    }
    public int getWidth(){
        return width;
    }
}
