/*
 * Shows the current time as a 4 by 4 lamp grid. setDate passes the date to a HexTime model and
 * repaints only when the model reports a change, and onDraw copies the renderer's bitmap onto the
 * view. The renderer is built lazily at the measured size, rebuilt when that size changes, and
 * freed when the view is detached from its window.
 */
package app.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Date;

public class BinaryTimePanel extends ImageView implements DateListener {

    private BinaryClockRenderer renderer;
    private app.time.HexTime timeHelper = new app.time.HexTime();
    private Paint paint = new Paint();

    public BinaryTimePanel(Context context) {
        this(context, null);
    }

    public BinaryTimePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initRenderer(int width, int height) {
        DebugLog.info("BinaryTimePanel", "init "+width+"x"+height);
        // A zero size leaves renderer null, so nothing is drawn and onDraw tries again on the next
        // pass.
        if(width>0 && height>0){
            renderer = new BinaryClockRenderer(getContext().getResources(), 16, width, height);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(renderer !=null)
        {
            renderer.releaseBitmap();
            renderer =null;
            DebugLog.info("BinaryTimePanel", "clockRenderer destroyed");
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(renderer==null || renderer.getWidth() != getMeasuredWidth() || renderer.getHeight() != getMeasuredHeight())
        {
            initRenderer(getMeasuredWidth(), getMeasuredHeight());
        }
        if(renderer!=null) {
            renderer.drawPattern(timeHelper.getBinaryPattern());
            canvas.drawBitmap(renderer.getBitmap(), 0, 0, paint);
        }
    }

    @Override
    public void setDate(Date date) {
        if(timeHelper.setTime(date)) invalidate();
    }
}
