/*
 * Draws a 24-hour analog dial, produced as a bitmap by AnalogClockRenderer, with an optional
 * formatted time label next to or under it. setDate stores the date and redraws only when the
 * whole second changes. onDraw builds the renderer on demand through createRenderer, which sizes
 * the dial and label from the orientation, the measured size and the activity's text-panel
 * setting, and picks colours from its dark-mode setting. When the view is detached, the renderer's
 * bitmap is released, and the next draw builds a new renderer.
 */
package app.clock;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.time.StandardTime;

import com.melmerel.clockinfo.MainActivity;

import java.util.Date;

public class ClockPanelView extends ImageView implements DateListener {

	private AnalogClockRenderer renderer;
	/**
	 * Side length of the dial in pixels, handed to the renderer.
	 */
	private int size;
	/**
	 * Label text size in pixels; 0 means no label is drawn.
	 */
	private int labelSize;
	private Paint textPaint;
	private Date date;
	/**
	 * Read once in the constructor, so a later orientation change is not seen by this instance.
	 */
	private int orientation;
	private int oldWidth, oldHeight;
	
	public ClockPanelView(final Context context) {
		this(context, null);
	}
	
	public ClockPanelView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		date = new Date();
		orientation = context.getResources().getConfiguration().orientation;
	}
	
	private void createRenderer(final int width, final int height) {
		DebugLog.info("TwentryFourHourTimePanel", "init "+width+"x"+height);
		// Before layout the size is 0, so nothing is set and renderer stays null; onDraw then
		// skips drawing and tries again on the next draw.
		if (width>0 && height>0) {
			final boolean showText=((MainActivity) getContext()).isShowTextPanel();
			if (orientation==Configuration.ORIENTATION_PORTRAIT) {
				if (!showText) {
					// Portrait example at 1080x1920 without text: size=min(1728, 972)=972. With
					// text: size=min(1248, 972)=972 and labelSize=min(270, 480)=270.
					size=Math.min(height*9/10, width*9/10);
					labelSize=0;
				} else {
					size=Math.min(height*65/100, width*9/10);
					labelSize=Math.min(width/4, height*25/100);
				}
			} else {
				// Landscape example at 1920x1080: size=min(972, 480)=480, and labelSize is 540
				// when text is shown.
				size=Math.min(height*9/10, width/4);
				labelSize=!showText ? 0 : height*5/10;
			}
			
			final boolean darkMode=((MainActivity) getContext()).isDarkMode();
			final int faceColor, accentColor;
			if (darkMode) {
				faceColor=Color.BLACK;
				accentColor=Color.DKGRAY;
			} else {
				faceColor=Color.WHITE;
				accentColor=Color.LTGRAY;
			}
			// The renderer is rebuilt only when the dial size changes; oldWidth and oldHeight take
			// every new size.
			if (renderer==null || renderer.getSize()!=size) {
				renderer=new AnalogClockRenderer(size, faceColor, accentColor, darkMode);
			}
			oldWidth=width;
			oldHeight=height;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (renderer!=null) {
			renderer.releaseBitmap();
			renderer=null;
			DebugLog.info("TwentryFourHourTimePanel", "clockRenderer destroyed");
		}
	}
	
	@Override
	public void onDraw(final Canvas canvas) {
		canvas.drawColor(MainActivity.BACKGROUND_COLOR);
		// createRenderer runs after the renderer is detached or when the measured size no longer
		// matches the size last laid out.
		if (renderer==null || oldWidth!=getMeasuredWidth() || oldHeight!=getMeasuredHeight()) {
			createRenderer(getMeasuredWidth(), getMeasuredHeight());
		}
		if (renderer!=null) {
			renderer.drawTwentyFourHourDial(date.getHours(), date.getMinutes(), date.getSeconds(), 3);
			final Bitmap bmp=renderer.getBitmap();
			int x, y;
			final float textY;
			textPaint.setTextSize(labelSize);
			final String text=StandardTime.format(date);
			float textX=0;
			if (orientation==Configuration.ORIENTATION_PORTRAIT) {
				// Positions use oldWidth and oldHeight, the size last laid out.
				x=(oldWidth-bmp.getWidth())/2;
				y=oldHeight/20;
				textX=oldWidth/2;
				textY=(int) (0.95*oldHeight);
			} else {
				// With a label, the dial is centred on the left quarter (1920 wide gives 480),
				// leaving the right side for text at 7/10 of the width; without a label it is
				// centred on the half.
				final int w=labelSize>0 ? oldWidth/4 : oldWidth/2;
				x=w-bmp.getWidth()/2;
				y=oldHeight/20;
				textX=oldWidth*7/10;
				textY=(int) (0.7*oldHeight);
			}
			canvas.drawBitmap(bmp, x, y, textPaint);
			if (labelSize>0) {
				if (getContext() instanceof MainActivity) {
					final MainActivity activity=(MainActivity) getContext();
					final int textColor=activity.getTextColor();
					textPaint.setColor(MainActivity.PANEL_COLORS[textColor]);
				}
				final float scale = getResources().getDisplayMetrics().density;
				// Shadow offsets scale with screen density. The shadow is cleared again straight
				// after the text, because the same paint is used for the next drawBitmap.
				textPaint.setShadowLayer(2*scale, scale, 2*scale, Color.BLACK);
				canvas.drawText(text, textX, textY, textPaint);
				textPaint.setShadowLayer(0, 0, 0, Color.BLACK);
			}
		}
		
	}

	@Override
	public void setDate(final Date date) {
		// Compares whole seconds: 12:00:00.200 followed by 12:00:00.900 stores the new date but
		// skips invalidate.
		final boolean update = this.date.getTime()/1000 != date.getTime()/1000;
		this.date = date;
		if (update)
			invalidate();
	}

}
