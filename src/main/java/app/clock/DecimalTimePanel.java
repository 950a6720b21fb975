/*
 * Draws a time converted by a DecimalTime model as an analog dial bitmap, with an optional text
 * label. setDate feeds each Date into the model and invalidates the view when setTime returns
 * true. onDraw then lazily sizes an AnalogClockRenderer from the measured size, has it paint the
 * hands, and copies its bitmap onto the canvas before drawing the label. Layout depends on the
 * orientation read at construction and on the activity's text-panel, dark-mode and text-colour
 * settings. Detaching from the window releases the renderer's bitmap, so the next draw rebuilds
 * it.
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

import app.time.DecimalTime;
import com.melmerel.clockinfo.MainActivity;

import java.util.Date;

/**
 * Displays decimal time as an analog clock.
 */
public class DecimalTimePanel extends ImageView implements DateListener 
    {
    //=========================================================================

    private AnalogClockRenderer renderer;

    /**
     * Size the view was last laid out at; onDraw updates the renderer when the measured size
     * differs. Both stay 0 until a positive size is seen.
     */
    private int lastWidth, lastHeight;
    /**
     * orientation is read once in the constructor. clockSize and textSize are recomputed by
     * updateRenderer, and a textSize of 0 means no label is drawn.
     */
    private int orientation, clockSize, textSize;

    /**
     * setDate updates this model; onDraw reads the hours, minutes, seconds and label from it.
     */
    private DecimalTime timeModel = new DecimalTime();
    /**
     * One anti-aliased paint serves both the bitmap copy and the centred label, which is why
     * onDraw clears the shadow after drawing text.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    //=========================================================================


    public DecimalTimePanel(Context context) 
        {
        this(context, null);
        }
    //-------------------------------------------------------------------------


    public DecimalTimePanel(Context context, AttributeSet attrs)
        {
        super(context, attrs);
        this.orientation = context.getResources().getConfiguration().orientation;
        this.paint.setTextAlign(Align.CENTER);
        }
    //-------------------------------------------------------------------------


    private void updateRenderer(int width, int height) 
        {
        DebugLog.info("DecimalTimePanel", "init " + width + "x" + height);

        if (width > 0 && height > 0) 
            {
            // This cast and the dark-mode cast below both require the view's context to be a
            // MainActivity; any other context throws ClassCastException here.
            final boolean showText = ((MainActivity) getContext()).isShowTextPanel();
            
            if(orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                if(!showText)
                    {
                    this.clockSize = Math.min(height * 9 / 10, width * 9 / 10);
                    this.textSize = 0;
                    }
                else
                    {
                    // With text shown in portrait the clock gets 65% of the height, leaving the
                    // bottom band for the label, and at most 90% of the width. Example: 1000x1600
                    // gives clock min(1040, 900) = 900 and text min(250, 400) = 250.
                    this.clockSize = Math.min(height * 65 / 100, width * 9 / 10);
                    this.textSize = Math.min(width / 4, height * 25 / 100);                
                    }
                }
            else 
                {
                // Landscape limits the clock to a quarter of the width and gives the label half
                // the height. Example: 1600x1000 gives clock min(900, 400) = 400 and text 500.
                this.clockSize = Math.min(height * 9 / 10, width / 4);
                if(!showText)
                    this.textSize = 0;
                else
                    this.textSize = height * 5 / 10;
                }
            
            final boolean dark = ((MainActivity) getContext()).isDarkMode();
            // The face colour is fixed into the renderer when it is built from the current
            // dark-mode setting.
            final int faceColor = dark ? Color.BLACK : Color.WHITE;

            // A new renderer is built only when the clock size changes; lastWidth and lastHeight
            // take every new size.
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
            // Releasing the bitmap and nulling the renderer makes the next onDraw rebuild it
            // through the null check.
            this.renderer.releaseBitmap();
            this.renderer = null;
            DebugLog.info("DecimalTimePanel", "clockRenderer destroyed");
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void onDraw(Canvas canvas) 
        {
        // The whole view is filled with the background first, so everything outside the bitmap and
        // label is repainted on each draw.
        canvas.drawColor(MainActivity.BACKGROUND_COLOR);

        // Sizes are only known after measuring, so the renderer is set up lazily here. While no
        // renderer exists and the measured size is zero, only the background is drawn.
        if (this.renderer == null || this.lastWidth != getMeasuredWidth() || 
                this.lastHeight != getMeasuredHeight()) 
            {
            updateRenderer(getMeasuredWidth(), getMeasuredHeight());
            }

        if (this.renderer != null) 
            {
            // The final argument is the hand count passed to the renderer; it is the same value
            // on every draw for this panel.
            this.renderer.drawDecimalTime(
                    this.timeModel.getHours(), 
                    this.timeModel.getMinutes(), 
                    this.timeModel.getSeconds(), 
                    3);

            final Bitmap clockFace = this.renderer.getBitmap();
            this.paint.setTextSize(this.textSize);  
            final String timeStr = this.timeModel.getLabel();

            final int clockLeft, clockTop;
            final float textX, textY;
            // Portrait centres the clock horizontally 5% below the top and centres the label near
            // the bottom. Example: width 1000 and a 900-pixel bitmap give clockLeft 50.
            if(orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                clockLeft   = (this.lastWidth - clockFace.getWidth()) / 2;
                clockTop    = this.lastHeight / 20;             
                textX       = this.lastWidth / 2;
                // textY is the label's baseline; the int cast drops any fraction before the value
                // is kept as a float.
                textY       = (int) (this.lastHeight * 0.95);
                }
            else 
                {
                // With a label, the clock is centred on the quarter-width line and the label at
                // 70% of the width; without one, the clock is centred. Example: width 1600 and a
                // 400-pixel bitmap give clockLeft 400 - 200 = 200.
                clockLeft   = ((this.textSize > 0 ? this.lastWidth / 4 : this.lastWidth / 2)
                                - clockFace.getWidth() / 2);
                clockTop    = this.lastHeight / 20;
                textX       = this.lastWidth * 7 / 10;
                textY       = (int) (this.lastHeight * 0.70);
                }

            canvas.drawBitmap(clockFace, clockLeft, clockTop, this.paint);    

            if(this.textSize > 0)
                {
                // Outside a MainActivity the paint keeps whatever colour it already had.
                if(getContext() instanceof MainActivity)
                    {
                    int colorIndex = ((MainActivity) getContext()).getTextColor();                
                    this.paint.setColor(MainActivity.PANEL_COLORS[colorIndex]);                
                    }

                final float density = getResources().getDisplayMetrics().density;    
                // The shadow scales with screen density: blur 2dp, offset 1dp right and 2dp down.
                this.paint.setShadowLayer(2 * density, density, 2 * density, Color.BLACK);      
                canvas.drawText(timeStr, textX, textY, this.paint);
                // Clearing the shadow leaves the shared paint without one for the next drawBitmap
                // call.
                this.paint.setShadowLayer(0, 0, 0, Color.BLACK);            
                }
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void setDate(Date date) 
        {
        // A redraw is requested only when setTime returns true; other calls just update nothing
        // visible.
        if (this.timeModel.setTime(date)){
            invalidate();
            }
        }
    //=========================================================================

}
