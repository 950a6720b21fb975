/*
 * Draws a time converted by a DegreeTime model on a minute dial, with an optional text label. The
 * dial's arc uses a grey accent, and the number of hands follows the activity's minor-hand
 * setting. setDate updates the model and invalidates the view when setTime returns true. onDraw
 * lazily builds an AnalogClockRenderer sized from the measured view, draws the hands, then places
 * the bitmap and label by the orientation read at construction. Detaching from the window frees
 * the renderer's bitmap, and the next draw rebuilds it.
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

import app.time.DegreeTime;
import com.melmerel.clockinfo.MainActivity;

import java.util.Date;

/**
 * Displays degree time as an analog clock.
 */
public class DegreeTimePanel extends ImageView implements DateListener 
    {
    //=========================================================================

    private AnalogClockRenderer renderer;
    /**
     * This is the same object that getContext() returns, since it is passed to super. It is kept
     * typed so onDraw can read the minor-hand setting without a cast.
     */
    private MainActivity activity;

    private int lastWidth, lastHeight;
    /**
     * orientation is captured once at construction. textSize 0 means the label is skipped in
     * onDraw.
     */
    private int orientation, clockSize, textSize;

    /**
     * setDate writes this model and onDraw reads the hours, minutes, seconds and label from it.
     */
    private DegreeTime timeModel = new DegreeTime();
    /**
     * One anti-aliased paint is shared by the bitmap copy and the label, so the text shadow is
     * cleared after each label draw.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


    //=========================================================================


    public DegreeTimePanel(MainActivity activity) 
        {
        this(activity, null);
        }
    //-------------------------------------------------------------------------


    public DegreeTimePanel(MainActivity activity, AttributeSet attrs)
        {
        super(activity, attrs);
        this.activity = activity;
        this.orientation = activity.getResources().getConfiguration().orientation;
        this.paint.setTextAlign(Align.CENTER);
        }
    //-------------------------------------------------------------------------


    private void updateRenderer(int width, int height) 
        {
        DebugLog.info("DegreeTimePanel", "init " + width + "x" + height);

        if (width > 0 && height > 0) 
            {
            // These casts cannot fail, because every constructor takes a MainActivity as the
            // view's context.
            final boolean showText = ((MainActivity) getContext()).isShowTextPanel();
            
            // Portrait gives the clock 90% of the height without text and 65% with text, at most
            // 90% of the width. Landscape caps the clock at a quarter of the width.
            if(this.orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                if(!showText)
                    {
                    // Example: portrait 1000x1600 without text gives clock min(1440, 900) = 900
                    // and no label.
                    this.clockSize = Math.min(height * 9 / 10, width * 9 / 10);
                    this.textSize = 0;
                    }
                else
                    {
                    this.clockSize = Math.min(height * 65 / 100, width * 9 / 10);
                    this.textSize = Math.min(width / 4, height * 25 / 100);                
                    }
                }
            else 
                {
                // Example: landscape 1920x1080 gives clock min(972, 480) = 480, and a label size
                // of 540 when text is shown.
                this.clockSize = Math.min(height * 9 / 10, width / 4);
                if(!showText)
                    this.textSize = 0;
                else
                    this.textSize = height * 5 / 10;
                }
            
            final boolean dark = ((MainActivity) getContext()).isDarkMode();
            final int faceColor = dark ? Color.BLACK : Color.WHITE;
            // The degree arc gets a grey tone distinct from the face, unlike the other panels,
            // which pass the face colour for both.
            final int accentColor = dark ? Color.DKGRAY : Color.LTGRAY;

            // The renderer is rebuilt only when clockSize changes; lastWidth and lastHeight take
            // every new size.
            if (this.renderer == null || this.renderer.getSize() != clockSize) 
                {
                this.renderer = new AnalogClockRenderer(this.clockSize, 
                        faceColor, accentColor, dark);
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
            // Nulling the renderer after releasing its bitmap forces the next onDraw to build a
            // new one.
            this.renderer.releaseBitmap();
            this.renderer = null;
            DebugLog.info("DegreeTimePanel", "clockRenderer destroyed");
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void onDraw(Canvas canvas) 
        {
        // The background is repainted first on every draw, covering the area outside the bitmap
        // and label.
        canvas.drawColor(MainActivity.BACKGROUND_COLOR);

        // The measured size is only known after layout, so setup happens here. A zero size leaves
        // the renderer null and draws only the background.
        if (renderer == null || lastWidth != getMeasuredWidth() || 
                lastHeight != getMeasuredHeight()) 
            {
            updateRenderer(getMeasuredWidth(), getMeasuredHeight());
            }

        if (this.renderer != null) 
            {
            // The hand count depends on the minor-hand setting and is read on every draw, so a
            // change shows at the next redraw.
            final int handCount = this.activity.isShowMinorHand() ? 3 : 2;
            this.renderer.drawMinuteDial(
                    this.timeModel.getHours(), 
                    this.timeModel.getMinutes(), 
                    this.timeModel.getSeconds(), 
                    handCount);

            final Bitmap clockFace = this.renderer.getBitmap();
            this.paint.setTextSize(this.textSize);  
            final String timeStr = this.timeModel.getLabel();

            final int clockLeft, clockTop;
            final float textX, textY;
            if(this.orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                // Portrait centres the bitmap horizontally at 5% of the height; the label's
                // baseline sits at 95% of the height.
                clockLeft   = (this.lastWidth - clockFace.getWidth()) / 2;
                clockTop    = this.lastHeight / 20;             
                textX       = this.lastWidth / 2;
                textY       = (int) (this.lastHeight * 0.95);
                }
            else 
                {
                // With a label, the clock is centred on the quarter-width line and the label at
                // 70% of the width. Example: width 1920 and a 480-pixel bitmap give clockLeft 480
                // - 240 = 240.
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
                    // The colour index from the activity selects an entry of PANEL_COLORS; outside
                    // a MainActivity the previous colour stays.
                    int colorIndex = ((MainActivity) getContext()).getTextColor();                
                    this.paint.setColor(MainActivity.PANEL_COLORS[colorIndex]);                
                    }

                final float density = getResources().getDisplayMetrics().density;    
                // Blur 2dp with an offset of 1dp right and 2dp down, all scaled by screen density.
                this.paint.setShadowLayer(2 * density, density, 2 * density, Color.BLACK);      
                canvas.drawText(timeStr, textX, textY, this.paint);
                // Clearing the shadow returns the shared paint to no shadow before the next bitmap
                // draw.
                this.paint.setShadowLayer(0, 0, 0, Color.BLACK);            
                }
            }
        }
    //-------------------------------------------------------------------------


    @Override
    public void setDate(Date date) 
        {
        // Invalidates only when setTime returns true.
        if (this.timeModel.setTime(date)){
            invalidate();
            }
        }
    //=========================================================================

}
