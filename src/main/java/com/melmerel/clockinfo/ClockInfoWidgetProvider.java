/*
 * Renders a home-screen clock widget as one square bitmap and keeps it current with a one-shot
 * alarm that keeps setting itself again. onUpdate stores the widget ids and sets the alarm to fire
 * at once. The alarm starts UpdateService, which loads each stored widget's settings, redraws it
 * through updateWidget and sets the alarm again one minute later. updateWidget derives colours
 * from the theme and a band height from the size, then dispatches on the selection code to one
 * draw method that paints onto a canvas over the bitmap before it is pushed through RemoteViews.
 * All draw methods share the one static Paint, so each sets the style, colour and shadow it relies
 * on before drawing.
 */
package com.melmerel.clockinfo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Date;

import app.clock.BinaryClockRenderer;
import app.clock.AnalogClockRenderer;
import app.clock.DebugLog;
import app.clock.WidgetIdStore;

import app.time.ChineseTime;
import app.time.DecimalTime;
import app.time.DegreeTime;
import app.time.DozenalTime;
import app.time.StandardTime;
import app.time.HexTime;

public class ClockInfoWidgetProvider extends AppWidgetProvider {

	private static final String logTag = ClockInfoWidgetProvider.class.getName();

	
	/**
	 * Each entry matches one branch of the dispatch in updateWidget, spelled the same; a selection
	 * outside this list reaches drawUnknown and leaves the bitmap as created.
	 */
	public static final String clockModes[] = {"Std", "Dec", "Doz", "Hex", "Bin", "Deg", "Chn", "H24"};

	/**
	 * Style, colour, text size, alignment and shadow set on this paint persist from one draw call
	 * to the next, which is why drawTextBand clears its shadow after use.
	 */
	private static Paint paint = new Paint (Paint.ANTI_ALIAS_FLAG);

	/**
	 * Draws a rounded band with centred text; row 0, 1 or 2 picks top, middle or bottom, and
	 * any other value draws nothing. Bands are inset 24 px from each side.
	 */
	private static void drawTextBand(Canvas canvas, int bandColour, String text, int textColour, int size, int row, float radius) {
	    RectF rectF = null;
	    // Each band is 80% of size tall. With a 300 px canvas and size 60, the top band spans y 6
	    // to 54, the middle spans 123 to 177 and the bottom spans 246 to 294.
	    if (row == 0) {
	    	// Top band
	        rectF = new RectF(24, size * 0.1f, canvas.getWidth()-24, size * 0.9f);
	    } else if (row == 1) {
	    	// Middle band
	        rectF = new RectF(24, canvas.getHeight()/2 - size * 0.45f, canvas.getWidth()-24, canvas.getHeight()/2 + size * 0.45f);
	    } else if (row == 2) {
	    	// Bottom band
	        rectF = new RectF(24, canvas.getHeight() - size * 0.9f, canvas.getWidth()-24, canvas.getHeight() - size * 0.1f);
	    }
	        
	    if (rectF != null) {
	        paint.setStyle(Paint.Style.FILL);
	        paint.setColor(bandColour);
	        // The fill and then a black outline are drawn on the same rectangle, with a corner
	        // radius of one fifth of the band height, 12 px for size 60.
	        canvas.drawRoundRect(rectF, size / 5.0f, size / 5.0f, paint);	    	

	        paint.setStyle(Paint.Style.STROKE);	    	
	        paint.setColor(Color.BLACK);
	        canvas.drawRoundRect(rectF, size / 5.0f, size / 5.0f, paint);	    	

	        paint.setStyle(Paint.Style.FILL);	    	
	        paint.setColor(textColour);
	        // Integer arithmetic runs before the float conversion: size 60 gives 45 and size 61
	        // also gives 45.
	        paint.setTextSize(size * 3 / 4);
	        paint.setTextAlign(Paint.Align.CENTER);	    	
	        paint.setShadowLayer(radius, 0, radius / 2, Color.BLACK);
	        // The baseline sits 0.15 of size above the band's bottom edge, and CENTER alignment
	        // makes x the horizontal centre of the canvas.
	        canvas.drawText(text, canvas.getWidth()/2, rectF.bottom - size * 0.15f, paint);	    	
		    // The shadow is cleared so that the next drawBitmap through the shared paint is not
		    // drawn with it.
		    paint.setShadowLayer(0, 0, 0, Color.BLACK);
	    }		
	}

	/**
	 * Only logs; no pixels are drawn.
	 */
	private static void drawUnknown(Canvas canvas) {
		DebugLog.info(logTag,  "ClockInfoWidgetProvider doDrawUnknown " + canvas.getWidth() + "x" + canvas.getHeight());		
	}

	/**
	 * Ignores showBand and the theme flag: three bands, each a third of the canvas height, fill
	 * the top, middle and bottom rows. A 300 px canvas gives 100 px bands.
	 */
	private static void drawChineseTime(Canvas canvas, int bandColor, int textColour, float shadowRadius) {
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDrawChineseTime " + canvas.getWidth() + "x" + canvas.getHeight());				
		ChineseTime chineseTime = new ChineseTime();
		drawTextBand(canvas, bandColor, "時辰" + String.valueOf(chineseTime.getHourName()), textColour, canvas.getHeight()/3, 0, shadowRadius);
		drawTextBand(canvas, bandColor, "刻" + String.valueOf(chineseTime.getKe()), textColour, canvas.getHeight()/3, 1, shadowRadius);
		drawTextBand(canvas, bandColor, "分" + String.valueOf(chineseTime.getMinute()), textColour, canvas.getHeight()/3, 2, shadowRadius);	
	}
	
	private static void drawDecimalTime(Canvas canvas, int bandColour, int textColour, boolean isBlack, int bandHeight, float shadowRadius) {
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDrawDecimalTime " + canvas.getWidth() + "x" + canvas.getHeight());		
		// The dial shrinks by the band height and is centred horizontally at y 0, with the band
		// drawn along the bottom. Width 300 with bandHeight 60 gives arcWidth 240 and shiftX 30;
		// with the band off, the dial takes the full width.
		int arcWidth = canvas.getWidth() - bandHeight;
		// Passes the band colour for both colour arguments, whereas the degree and 24-hour faces
		// take a separate accent from getDarkBandColor.
		AnalogClockRenderer aClock = new AnalogClockRenderer(arcWidth, bandColour, bandColour, isBlack);
		DecimalTime decimalTime = new DecimalTime();
		aClock.drawDecimalTime(decimalTime.getHours(), decimalTime.getMinutes(), decimalTime.getSeconds(), 2);	
		int shiftX = (canvas.getWidth() - arcWidth) / 2;
		Bitmap clockBitmap = aClock.getBitmap();
		canvas.drawBitmap(clockBitmap, shiftX, 0.0f, paint);
		if (bandHeight > 0) {
			drawTextBand(canvas, bandColour, decimalTime.getLabel(), textColour, bandHeight, 2, shadowRadius);	    
		}
	} 
	
	private static void drawDegreeTime(Canvas canvas, int bandColor, int accentColour, int textColor, boolean isBlack, int bandHeight, float shadowRadius) {
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDrawDegreeTime " + canvas.getWidth() + "x" + canvas.getHeight());		
		int arcWidth = canvas.getWidth() - bandHeight;
		// The accent comes from getDarkBandColor, unlike the single-colour faces.
		AnalogClockRenderer aClock = new AnalogClockRenderer(arcWidth, bandColor, accentColour, isBlack);
		DegreeTime degreeTime = new DegreeTime();
		aClock.drawMinuteDial(degreeTime.getHours(), degreeTime.getMinutes(), degreeTime.getSeconds(), 2);	
		int shiftX = (canvas.getWidth() - arcWidth) / 2;
		Bitmap clockBitmap = aClock.getBitmap();
		canvas.drawBitmap(clockBitmap, shiftX, 0.0f, paint);
		if (bandHeight > 0) {
			drawTextBand(canvas, bandColor, degreeTime.getLabel(), textColor, bandHeight, 2, shadowRadius);	    
		}
	}
	
	private static void drawDozenalTime(Canvas canvas, int bandColour, int textColour, boolean isBlack, int bandHeight, float shadowRadius) {
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDrawDozenalTime " + canvas.getWidth() + "x" + canvas.getHeight());		
		int arcWidth = canvas.getWidth() - bandHeight;
		AnalogClockRenderer aClock = new AnalogClockRenderer(arcWidth, bandColour, bandColour, isBlack);
		DozenalTime dozenalTime = new DozenalTime();
		// Only hours and minutes reach this dial; no seconds value is passed.
		aClock.drawDozenalDial(dozenalTime.getHours(), dozenalTime.getMinutes(), 2);	
		int shiftX = (canvas.getWidth() - arcWidth) / 2;
		Bitmap clockBitmap = aClock.getBitmap();
		canvas.drawBitmap(clockBitmap, shiftX, 0.0f, paint);
		if (bandHeight > 0) {
			drawTextBand(canvas, bandColour, dozenalTime.getLabel(), textColour, bandHeight, 2, shadowRadius);	    
		}
	}
	
	
	private static void drawTwentyFourHourClock(Canvas canvas, int bandColour, int accentColour, int textColour, 
		boolean isBlack, int bandHeight, float shadowRadius) {
			
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDraw24hourClock " + canvas.getWidth() + "x" + canvas.getHeight());		
		int arcWidth = canvas.getWidth() - bandHeight;
		AnalogClockRenderer aClock = new AnalogClockRenderer(arcWidth, bandColour, accentColour, isBlack);
		// The dial and the band text both read this single Date, so they show the same instant in
		// local time.
		Date now = new Date();

		aClock.drawTwentyFourHourDial(now.getHours(), now.getMinutes(), now.getSeconds(), 2);	
		int shiftX = (canvas.getWidth() - arcWidth) / 2;
		Bitmap clockBitmap = aClock.getBitmap();
		canvas.drawBitmap(clockBitmap, shiftX, 0.0f, paint);
		if (bandHeight > 0) {
			drawTextBand(canvas, bandColour, StandardTime.format(now), textColour, bandHeight, 2, shadowRadius);	    
		}
	}
	
	
	
	
	private static void drawHexTime(Canvas canvas, int bandColour, int textColour, boolean isBlack, int bandHeight, float shadowRadius) {
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDrawHexTime " + canvas.getWidth() + "x" + canvas.getHeight());		
		int arcWidth = canvas.getWidth() - bandHeight;
		AnalogClockRenderer aClock = new AnalogClockRenderer(arcWidth, bandColour, bandColour, isBlack);
		HexTime hexTime = new HexTime();
		aClock.drawHexDial(hexTime.getHours(), hexTime.getMinutes(), hexTime.getSeconds(), 2);	
		int shiftX = (canvas.getWidth() - arcWidth) / 2;
		Bitmap clockBitmap = aClock.getBitmap();
		canvas.drawBitmap(clockBitmap, shiftX, 0.0f, paint);
		if (bandHeight > 0) {
			drawTextBand(canvas, bandColour, hexTime.getLabel(), textColour, bandHeight, 2, shadowRadius);	    
		}
	}
	

	private static void drawStandardTime(Canvas canvas, int bandColour, int textColour, boolean isBlack, int bandHeight, float shadowRadius) {
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDrawStandardTime " + canvas.getWidth() + "x" + canvas.getHeight());		
		int arcWidth = canvas.getWidth() - bandHeight;
		AnalogClockRenderer aClock = new AnalogClockRenderer(arcWidth, bandColour, bandColour, isBlack);
		Date now = new Date();

		// The hour dial and the StandardTime label below it share the same Date, as in the 24-hour
		// face.
		aClock.drawHourDial(now.getHours(), now.getMinutes(), now.getSeconds(), 2);	
		int shiftX = (canvas.getWidth() - arcWidth) / 2;
		Bitmap clockBitmap = aClock.getBitmap();
		canvas.drawBitmap(clockBitmap, shiftX, 0.0f, paint);
		if (bandHeight > 0) {
			drawTextBand(canvas, bandColour, StandardTime.format(now), textColour, bandHeight, 2, shadowRadius);	    
		}
	}
	
	
	private static void drawBinaryTime(Canvas canvas, Resources res) {		
		DebugLog.info(logTag, "ClockInfoWidgetProvider doDrawBinaryTime " + canvas.getWidth() + "x" + canvas.getHeight());		

		// Ignores the theme, text colour and band; the renderer's bitmap is sized to the whole
		// canvas and drawn at the origin.
		BinaryClockRenderer binClock = new BinaryClockRenderer(res, 12, canvas.getWidth(), canvas.getHeight());
		HexTime hexTime = new HexTime();
		// Takes its bit pattern from HexTime, which also feeds the hex face.
		binClock.drawPattern(hexTime.getBinaryPattern());
		Bitmap clockBitmap = binClock.getBitmap();
		canvas.drawBitmap(clockBitmap, 0, 0, paint);					
	}

	private static boolean isBlack(String theme) {
		// Only the exact code BLK sets the flag; null or any other theme gives false.
		return "BLK".equals(theme);
	}
	
	// Background band
	private static int getBandColor(String theme) {
		// TRP is fully transparent and TRL is white at half alpha (0x80). Any other theme,
		// including null, falls through to opaque white.
		if ("TRP".equals(theme)) {
			return 0x00000000;
		} else if ("TRL".equals(theme)) {
			return 0x80FFFFFF;
		} else if ("BLK".equals(theme)) {
			return 0xFF000000;
		}
		return 0xFFFFFFFF;
	}

	// Accent colour of the analog clock faces, by theme
	private static int getDarkBandColor(String theme) {
		// Follows the same theme codes as getBandColor, but with greys in place of white; unknown
		// themes give opaque light grey.
		if ("TRP".equals(theme)) {
			return 0x00000000;
		} else if ("TRL".equals(theme)) {
			return 0x80CCCCCC;
		} else if ("BLK".equals(theme)) {
			return 0xFF444444;
		}
		return 0xFFCCCCCC;
	}

	/**
	 * Started by the alarm; redraws every stored widget, re-arms itself for one minute later while
	 * any widget is stored, and stops. Updates stop if the alarm is cancelled or the process is
	 * stopped before re-arming.
	 */
	public static class UpdateService extends Service {

	    @Override
	    public void onStart(Intent intent, int startId) {	    	
			DebugLog.info(logTag, "UpdateService onStart");
			// An empty id array redraws nothing and skips setting the alarm again, so updates end
			// until onUpdate sets it.
			int[] allWidgetIds = WidgetIdStore.getWidgetIds(this);
	    	for (int n=0; n < allWidgetIds.length; n++) {
	    		int appWidgetId = allWidgetIds[n];
	    		
	    		// Settings are reloaded on every pass, so a size saved by
	    		// onAppWidgetOptionsChanged or a change from configuration shows on the next tick.
	    		ClockInfoWidgetConfigure.WidgetSettings widgetSettings =
	    			ClockInfoWidgetConfigure.loadSettings(UpdateService.this, appWidgetId);
	    		
	    		DebugLog.info(logTag, "UpdateService update " + appWidgetId + " " + widgetSettings.selection);
	    		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(UpdateService.this);
	    		
	    		updateWidget(UpdateService.this, appWidgetManager, appWidgetId, widgetSettings);
	        }
	    	// The alarm is one-shot, so it must be set again here or the clocks stop updating
	    	// after this pass; with no widgets left it is not set again.
	    	if (allWidgetIds.length > 0) {
	    		registerUpdateService(this, allWidgetIds, 60000);
	    	}
	    	// Passing startId stops the service only if no newer start request has arrived since.
	    	stopSelf(startId);
	    }

	    @Override
	    public IBinder onBind(Intent intent) {
	        // Returning null makes the service start-only; it cannot be bound.
	        return null;
	    }
	}
	
    /**
     * triggerTime is a delay in milliseconds from now, not an absolute time: 0 fires as soon as
     * possible, and 60000 fires one minute later.
     */
    static void registerUpdateService(Context context, int[] allWidgetIds, long triggerTime) {
		DebugLog.info(logTag, "ClockInfoWidgetProvider registerUpdateService");
        Intent updateService = new Intent(context, UpdateService.class);
        // Request code 0 and an identical intent yield a matching PendingIntent on every call, so
        // the cancel below clears any pending alarm and at most one stays set.
        PendingIntent pendingIntent= PendingIntent.getService(context, 0, updateService, 0);
        
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
		// RTC does not wake the device; an alarm that falls due while the device sleeps is
		// delivered when it next wakes.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + triggerTime, pendingIntent);        

    }
    
    // Update the widget based on the user settings
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, ClockInfoWidgetConfigure.WidgetSettings widgetSettings) {
		// The selection must be non-null, because the dispatch below calls equals on it.
		DebugLog.info(logTag, "ClockInfoWidgetProvider updateAppWidget appWidgetId="
							+ appWidgetId + " selection=" + widgetSettings.selection
							+ " size=" + widgetSettings.size
							+ " color=" + widgetSettings.color);

		int bandHeight = 0;
		if (widgetSettings.showBand) {
			// With size 300 the band height is 60; when showBand is off it stays 0, which turns
			// off the band and lets each dial take the full width.
			bandHeight = widgetSettings.size / 5;
		}
		// The shadow blur equals the display density in pixels, for example 2.0 on a 2x screen,
		// with a vertical offset of half that.
		float shadowRadius = context.getResources().getDisplayMetrics().density;
		int bandColour = getBandColor(widgetSettings.theme);
		boolean isBlack = isBlack(widgetSettings.theme);
		// createBitmap throws for a size of 0 or less, so the stored size must be positive.
		Bitmap widgetBitmap = Bitmap.createBitmap(widgetSettings.size, widgetSettings.size, Bitmap.Config.ARGB_4444);
	
		Canvas canvas = new Canvas(widgetBitmap);

		if (widgetSettings.selection.equals("Std")) {
			drawStandardTime(canvas, bandColour, widgetSettings.color, isBlack, bandHeight, shadowRadius);
		} else if (widgetSettings.selection.equals("Hex")) {
			drawHexTime(canvas, bandColour, widgetSettings.color, isBlack, bandHeight, shadowRadius);
		} else if (widgetSettings.selection.equals("Dec")) {
			drawDecimalTime(canvas, bandColour, widgetSettings.color, isBlack, bandHeight, shadowRadius);
		} else if (widgetSettings.selection.equals("Doz")) {
			drawDozenalTime(canvas, bandColour, widgetSettings.color, isBlack, bandHeight, shadowRadius);
		} else if (widgetSettings.selection.equals("Bin")) {
			drawBinaryTime(canvas, context.getResources());			
		} else if (widgetSettings.selection.equals("Deg")) {
			drawDegreeTime(canvas, bandColour, getDarkBandColor(widgetSettings.theme), widgetSettings.color, isBlack, bandHeight, shadowRadius);
		} else if (widgetSettings.selection.equals("Chn")) {
			drawChineseTime(canvas, bandColour, widgetSettings.color, shadowRadius);
		} else if (widgetSettings.selection.equals("H24")) {
			drawTwentyFourHourClock(canvas, bandColour, getDarkBandColor(widgetSettings.theme), widgetSettings.color, isBlack, bandHeight, shadowRadius);
		} else {
			drawUnknown(canvas);						
		}

        // The bitmap is carried inside the RemoteViews to the process hosting the widget.
        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);
        widgetView.setImageViewBitmap(R.id.WidgetImageView, widgetBitmap);

		Intent intent = new Intent(context, MainActivity.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".MainActivity");
		// The selection becomes the intent action. Because action is part of intent matching,
		// widgets showing different clock modes get distinct PendingIntents, while widgets showing
		// the same mode share one.
		intent.setAction(widgetSettings.selection);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        widgetView.setOnClickPendingIntent(R.id.WidgetImageView, pendingIntent);

        // Replaces whatever the widget showed before with this view.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView); 
    }
    
    
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, Bundle newOptions) {
		// getInt returns 0 for a key that is absent from the bundle.
		int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
		int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
		
		int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
		int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
    	
        DebugLog.info(logTag, "ClockInfoWidgetProvider onAppWidgetOptionsChanged " + minWidth + "x" + minHeight + " " +maxWidth + "x" + maxHeight);		

 
        ClockInfoWidgetConfigure.WidgetSettings widgetSettings = 
    		ClockInfoWidgetConfigure.loadSettings(context, appWidgetId);
        // Uses the smaller of the maximum dimensions, given in dp, as a pixel size so the square
        // bitmap fits the widget's cell both ways, and saves it so later timer redraws keep the
        // new size.
        widgetSettings.size = (int) (Math.min(maxWidth, maxHeight) * context.getResources().getDisplayMetrics().density);
        // With maximums of 180×110 dp at density 2.0, the saved size is 220 px. The widget is
        // redrawn at once rather than waiting for the next alarm.
        ClockInfoWidgetConfigure.saveSettings(context, appWidgetId, widgetSettings);
        updateWidget(context, appWidgetManager, appWidgetId, widgetSettings);
    	
	}

	@Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
		super.onDeleted(context, appWidgetIds);
        DebugLog.info(logTag, "ClockInfoWidgetProvider onDeleted");		
        // Once the store is empty, the next alarm pass finds no ids and does not set the alarm
        // again.
        WidgetIdStore.removeWidgetIds(context, appWidgetIds);
    }
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
    	int[] allWidgetIds)
    {
		super.onUpdate(context, appWidgetManager, allWidgetIds);
        DebugLog.info(logTag, "ClockInfoWidgetProvider onUpdate");		
        // Ids are recorded before the alarm is set, so the service pass that follows finds them.
        WidgetIdStore.addWidgetIds(context, allWidgetIds);     
        // Repeated onUpdate calls do not stack alarms, because registerUpdateService cancels the
        // pending one first.
        registerUpdateService(context, allWidgetIds, 0);
    }
}
