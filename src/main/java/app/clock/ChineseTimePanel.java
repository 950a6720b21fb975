/*
 * Draws three lines of text from a ChineseTime model: an hour name, a ke count and a minute count,
 * each after a fixed label. setDate repaints only when the model reports a change. onDraw
 * recomputes the layout when the measured size changes, then stacks the lines in portrait or sets
 * them side by side in landscape, using the orientation read once at construction. The text color
 * comes from the palette of the hosting MainActivity.
 */
package app.clock;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melmerel.clockinfo.MainActivity;

import java.util.Date;

public class ChineseTimePanel extends ImageView implements DateListener {
    private int width, height;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private app.time.ChineseTime timeModel = new app.time.ChineseTime();
    private int textSize;
    private int orientation;

    public ChineseTimePanel(MainActivity parent) {
        this(parent, null);
    }

    public ChineseTimePanel(MainActivity context, AttributeSet attrs) {
        super(context, attrs);
        orientation = context.getResources().getConfiguration().orientation;
    }

    private void initLayout(int width, int height)
    {
        DebugLog.info("ChineseTimePanel", "init "+width+"x"+height);
        if(width>0 && height>0) {
            // Portrait text size is the smaller of a quarter of the width and a quarter of the
            // height, so 400 by 600 gives 100; landscape uses 5/11 of the height. A zero size
            // keeps the old values, so onDraw tries again next time.
            textSize = orientation == Configuration.ORIENTATION_PORTRAIT ? Math.min(width/4,height*25/100) : height * 5 / 11;
            this.width = width;
            this.height = height;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(MainActivity.BACKGROUND_COLOR);
        if(width != getMeasuredWidth() || height != getMeasuredHeight())
        {
            initLayout(getMeasuredWidth(), getMeasuredHeight());
        }

        paint.setTextSize(textSize);
        String hourText = "時辰" + timeModel.getHourName();
        String keText = "刻" + String.valueOf(timeModel.getKe());
        String minuteText = "分" + String.valueOf(timeModel.getMinute());
        float x1,x2,x3, y1, y2, y3;

        // Portrait stacks the centered baselines at 30, 60 and 90% of the height; landscape puts
        // all three in one row at 70% of the height.
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            x1=width/2;
            x2=x1;
            x3=x1;
            y1=0.30f*height;
            y2=0.60f*height;
            y3=0.90f*height;
        }
        else
        {
            x1=0.2f*width;
            x2=0.55f*width;
            x3=0.8f*width;
            y1=(int)(0.7*height);
            y2=y1;
            y3=y1;
        }

        paint.setTextAlign(Paint.Align.CENTER);
        // The color is set only when the context is a MainActivity; otherwise the paint keeps its
        // previous color.
        if(getContext() instanceof MainActivity) {
            int color=((MainActivity) getContext()).getTextColor();
            paint.setColor(MainActivity.PANEL_COLORS[color]);
        }
        float density=getResources().getDisplayMetrics().density;
        // The shadow is sized in dp through the display density and removed after the three lines,
        // so later uses of the paint draw without it.
        paint.setShadowLayer(2.0f*density, 1.0f*density, 2.0f*density, Color.BLACK);
        canvas.drawText(hourText, x1, y1, paint);
        canvas.drawText(keText, x2, y2, paint);
        canvas.drawText(minuteText, x3, y3, paint);
        paint.setShadowLayer(0, 0, 0, Color.BLACK);
    }

    @Override
    public void setDate(Date date) {
        if(timeModel.setTime(date)) invalidate();
    }
}
