/*
 * Draws a time converted by a DozenalTime model on a dozenal dial, with an optional text label.
 * Only hours and minutes reach the dial, and the hand count follows the activity's minor-hand
 * setting. setDate updates the model and invalidates the view when setTime returns true. onDraw
 * lazily creates an AnalogClockRenderer sized from the measured view, draws the hands, then places
 * the bitmap and label according to the orientation read in the constructor. Detaching from the
 * window releases the bitmap, so a later draw rebuilds it.
 */
package app.clock;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.time.DozenalTime;
import com.melmerel.clockinfo.MainActivity;

import java.util.Date;

/**
 * Displays dozenal time as an analog clock.
 */
public class DozenalTimePanel extends ImageView implements DateListener 
    {
    //=========================================================================

    private AnalogClockRenderer renderer;
    /**
     * This is the same object as getContext(), since it is passed to super; onDraw reads the
     * minor-hand setting from it.
     */
    private MainActivity activity;

    private int lastWidth, lastHeight;
    /**
     * orientation is fixed at construction. clockSize and textSize come from updateRenderer, and
     * textSize 0 suppresses the label.
     */
    private int orientation, clockSize, textSize;

    /**
     * setDate writes this model; onDraw reads the hours, minutes and label from it.
     */
    private DozenalTime timeModel = new DozenalTime();
    /**
     * The anti-aliased paint is shared by the bitmap copy and the label text.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    //=========================================================================


    public DozenalTimePanel(MainActivity activity) 
        {
        this(activity, null);
        }
    //-------------------------------------------------------------------------


    public DozenalTimePanel(MainActivity activity, AttributeSet attrs) 
        {
        super(activity, attrs);
        this.activity = activity;
        this.orientation = activity.getResources().getConfiguration().orientation;
        this.paint.setTextAlign(Align.CENTER);
        }
    //-------------------------------------------------------------------------


    private void updateRenderer(int width, int height) 
        {
        DebugLog.info("DozenalTimePanel", "init " + width + "x" + height);

        if (width > 0 && height > 0) 
            {
            // The casts succeed because the constructors accept only a MainActivity as the
            // context.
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
                    // Portrait with text: clock 65% of the height but at most 90% of the width,
                    // text at most a quarter of the width or 25% of the height. Example: 800x1200
                    // gives clock 720 and text 200.
                    this.clockSize = Math.min(height * 65 / 100, width * 9 / 10);
                    this.textSize = Math.min(width / 4, height * 25 / 100);                
                    }
                }
            else 
                {
                // Landscape limits the clock to a quarter of the width and gives the label half
                // the height. Example: 1600x900 gives clock min(810, 400) = 400 and text 450.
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
                this.renderer = new AnalogClockRenderer(this.clockSize, 
                        faceColor, faceColor, dark);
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
        if (this.renderer != null) 
            {
            // Nulling the renderer after freeing its bitmap makes the next onDraw rebuild it.
            this.renderer.releaseBitmap();
            this.renderer = null;
            DebugLog.info("DozenalTimePanel", "clockRenderer destroyed");
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void onDraw(Canvas canvas) 
        {
        // The background fill runs before anything else, so stale pixels outside the clock and
        // label are covered.
        canvas.drawColor(MainActivity.BACKGROUND_COLOR);

        // Setup waits for a measured size. With a zero size and no renderer, only the background
        // is drawn.
        if (this.renderer == null || this.lastWidth != getMeasuredWidth() || 
                this.lastHeight != getMeasuredHeight()) 
            {
            updateRenderer(getMeasuredWidth(), getMeasuredHeight());
            }

        if (this.renderer != null) 
            {
            // No seconds are passed to this dial. The hand count depends on the minor-hand
            // setting.
            final int handCount = this.activity.isShowMinorHand() ? 4 : 3;
            this.renderer.drawDozenalDial(
                    this.timeModel.getHours(), 
                    this.timeModel.getMinutes(), 
                    handCount);

            final Bitmap clockFace = this.renderer.getBitmap();
            this.paint.setTextSize(this.textSize);  
            final String timeStr = this.timeModel.getLabel();

            final int clockLeft, clockTop;
            final float textX, textY;
            if(this.orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                // Portrait centres the bitmap horizontally 5% below the top, and the label's
                // baseline sits at 95% of the height.
                clockLeft   = (this.lastWidth - clockFace.getWidth()) / 2;
                clockTop    = this.lastHeight / 20;             
                textX       = this.lastWidth / 2;
                textY       = (int) (this.lastHeight * 0.95);
                }
            else 
                {
                // With a label, the clock centres on the quarter-width line and the label at 70%
                // of the width; otherwise the clock is centred. Example: width 1600 and a
                // 400-pixel bitmap give clockLeft 200.
                clockLeft   = ((this.textSize > 0 ? this.lastWidth / 4 : this.lastWidth / 2)
                                - clockFace.getWidth() / 2);
                clockTop    = this.lastHeight / 20;
                textX       = this.lastWidth * 7 / 10;
                textY       = (int) (this.lastHeight * 0.70);
                }

            canvas.drawBitmap(clockFace, clockLeft, clockTop, this.paint);    

            if(this.textSize > 0)
                {
                if(getContext() instanceof MainActivity)
                    {
                    int colorIndex = ((MainActivity) getContext()).getTextColor();                
                    // The activity's colour index selects the label colour from PANEL_COLORS.
                    this.paint.setColor(MainActivity.PANEL_COLORS[colorIndex]);                
                    }

                final float density = getResources().getDisplayMetrics().density;    
                // The shadow uses a 2dp blur and a 1dp by 2dp offset, scaled by density, and is
                // cleared right after the text is drawn.
                this.paint.setShadowLayer(2 * density, density, 2 * density, Color.BLACK);      
                canvas.drawText(timeStr, textX, textY, this.paint);
                this.paint.setShadowLayer(0, 0, 0, Color.BLACK);            
                }
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void setDate(Date date) 
        {
        // A redraw happens only when setTime returns true.
        if(this.timeModel.setTime(date)) 
            {            
            invalidate();
            }
        }
    //=========================================================================

}
