/*
 * Draws a plain Date on an hour dial, with an optional label from StandardTime.format. setDate
 * stores each Date and invalidates the view only when its whole second differs from the stored
 * one. onDraw lazily sizes an AnalogClockRenderer from the measured view, draws three hands from
 * the Date's hours, minutes and seconds, then places the bitmap and label according to the
 * orientation read at construction. Detaching from the window releases the bitmap so the next draw
 * rebuilds it.
 */
package app.clock;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.time.StandardTime;
import com.melmerel.clockinfo.MainActivity;

import java.util.Date;

/**
 * Shows standard (24hr) time.
 */
public class StandardTimePanel extends ImageView implements DateListener 
    {
    //=========================================================================

    private AnalogClockRenderer renderer;
    /**
     * One anti-aliased paint is shared by the bitmap copy and the centred label.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This starts at construction time, so the first draw has a value; setDate replaces it with
     * the caller's own Date object.
     */
    private Date time = new Date();
    /**
     * orientation is read once in the constructor, and textSize 0 suppresses the label.
     */
    private int orientation, clockSize, textSize;
    private int lastWidth, lastHeight;


    //=========================================================================


    public StandardTimePanel(Context context) 
        {
        this(context, null);
        }
    //-------------------------------------------------------------------------


    public StandardTimePanel(Context context, AttributeSet attrs) 
        {
        super(context, attrs);
        this.orientation = context.getResources().getConfiguration().orientation;
        this.paint.setTextAlign(Align.CENTER);
        }
    //-------------------------------------------------------------------------


    private void updateRenderer(int width, int height) 
        {
        DebugLog.info("StandardTimePanel", "init " + width + "x" + height);

        if (width > 0 && height > 0) 
            {
            // Here and in the dark-mode check below, the view's context must be a MainActivity, or
            // the cast throws ClassCastException.
            final boolean showText = ((MainActivity) getContext()).isShowTextPanel();
            
            if(this.orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                if(!showText)
                    {
                    this.clockSize = Math.min(height * 9 / 10, width * 9 / 10);
                    this.textSize = 0;
                    }
                else
                    {
                    // Portrait with text: clock 65% of the height, at most 90% of the width.
                    // Example: 720x1280 gives clock min(832, 648) = 648 and text min(180, 320) = 180.
                    this.clockSize = Math.min(height * 65 / 100, width * 9 / 10);
                    this.textSize = Math.min(width / 4, height * 25 / 100);                
                    }
                }
            else 
                {
                // Example: landscape 1280x720 gives clock min(648, 320) = 320, and a label size of
                // 360 when text is shown.
                this.clockSize = Math.min(height * 9 / 10, width / 4);
                if(!showText)
                    this.textSize = 0;
                else
                    this.textSize = height * 5 / 10;
                }
            
            final boolean dark = ((MainActivity) getContext()).isDarkMode();
            final int faceColor = dark ? Color.BLACK : Color.WHITE;

            // Rebuilds only on a clockSize change; lastWidth and lastHeight take every new size.
            if (this.renderer == null || this.renderer.getSize() != clockSize) 
                {
                this.renderer = new AnalogClockRenderer(
                        this.clockSize, faceColor, faceColor, dark);
                }
            this.lastWidth = width;     // to identify change of width...
            this.lastHeight = height;   // ...or height due to screen orientation
            }
        }
    //-------------------------------------------------------------------------


    @Override
    protected void onDetachedFromWindow() 
        {
        super.onDetachedFromWindow();
        if(this.renderer != null) 
            {
            // Nulling the renderer after releasing its bitmap makes onDraw build a new one next
            // time.
            this.renderer.releaseBitmap();
            this.renderer = null;
            DebugLog.info("StandardTimePanel", "clockRenderer destroyed");
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void onDraw(Canvas canvas) 
        {
        // The background is repainted on every draw before the bitmap and label.
        canvas.drawColor(MainActivity.BACKGROUND_COLOR);

        // Setup waits until a measured size exists. At zero size with no renderer, only the
        // background shows.
        if (this.renderer == null || lastWidth != getMeasuredWidth() || 
                lastHeight != getMeasuredHeight()) 
            {
            updateRenderer(getMeasuredWidth(), getMeasuredHeight());
            }

        if (this.renderer != null) 
            {
            // Hours, minutes and seconds come from the Date in the default time zone, and the hand
            // count is fixed at 3.
            this.renderer.drawHourDial(
                    time.getHours(), 
                    time.getMinutes(), 
                    time.getSeconds(), 
                    3);

            final Bitmap clockFace = this.renderer.getBitmap();
            this.paint.setTextSize(this.textSize);  
            final String timeStr = StandardTime.format(this.time);

            final int clockLeft, clockTop;
            final float textX, textY;
            if(this.orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                // Portrait centres the bitmap horizontally 5% below the top; the label's baseline
                // is at 95% of the height.
                clockLeft   = (this.lastWidth - clockFace.getWidth()) / 2;
                clockTop    = this.lastHeight / 20;             
                textX       = this.lastWidth / 2;
                textY       = (int) (this.lastHeight * 0.95);
                }
            else 
                {
                // With a label, the clock is centred on the quarter-width line and the label at
                // 70% of the width. Example: width 1280 and a 320-pixel bitmap give clockLeft 320
                // - 160 = 160.
                clockLeft   = ((this.textSize > 0 ? this.lastWidth / 4 : this.lastWidth / 2)
                                - clockFace.getWidth() / 2);
                clockTop    = this.lastHeight / 20;
                textX       = this.lastWidth * 7 / 10;
                textY       = (int) (this.lastHeight * 0.70);
                }

            canvas.drawBitmap(clockFace, clockLeft, clockTop, this.paint);    

            if(this.textSize > 0)
                {
                // Outside a MainActivity the label keeps the paint's current colour.
                if(getContext() instanceof MainActivity)
                    {
                    int colorIndex = ((MainActivity) getContext()).getTextColor();                
                    this.paint.setColor(MainActivity.PANEL_COLORS[colorIndex]);                
                    }

                final float density = getResources().getDisplayMetrics().density;    
                // The density-scaled shadow is set only around drawText and then cleared, because
                // the same paint copies the bitmap.
                this.paint.setShadowLayer(2 * density, density, 2 * density, Color.BLACK);      
                canvas.drawText(timeStr, textX, textY, this.paint);
                this.paint.setShadowLayer(0, 0, 0, Color.BLACK);            
                }
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void setDate(Date time) 
        {
        // redraw only when the whole second has changed
        boolean changed = (this.time.getTime() / 1000) != (time.getTime() / 1000);
        // The new Date is stored even when the second is unchanged. Example: 10:00:00.200 followed
        // by 10:00:00.900 gives the same second and no redraw; 10:00:01.050 differs and triggers
        // one.
        this.time = time;
        if (changed){
            invalidate();
            }
        }
    //=========================================================================
    }
