/*
 * Drives the home-screen widget under Robolectric with native graphics: the configure activity,
 * the alarm-started update service that draws each widget's bitmap, taps, resizing and deletion.
 * Widgets are created through the shadow AppWidgetManager and their settings saved with
 * ClockInfoWidgetConfigure. The update service is run by firing the alarm the shadow AlarmManager
 * holds and starting the service that alarm names. Drawn bitmaps are read back from the widget's
 * image view and judged by counting pixels near a colour.
 */
package com.melmerel.clockinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import app.clock.WidgetIdStore;
import app.time.HexTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockInfoWidgetTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	private final ShadowAppWidgetManager widgets = shadowOf(appWidgetManager);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Runs the update service as the alarm starts it, and checks that the alarm is set again.
	 */
	private void runUpdateService() {
		// The test expects an alarm already scheduled, left by placing the widget or by the
		// previous service run; peekNextScheduledAlarm returns null otherwise and the assertion
		// fails.
		final ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		alarms.fireAlarm(alarm);
		// Firing the alarm only records the started service intent; the service is then built from
		// that intent and its start command run here.
		final Intent started = shadowOf(context).getNextStartedService();
		assertEquals(ClockInfoWidgetProvider.UpdateService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ClockInfoWidgetProvider.UpdateService.class, started).create().startCommand(0, 1);
	}

	private Bitmap image(int appWidgetId) {
		final ImageView view = widgets.getViewFor(appWidgetId).findViewById(R.id.WidgetImageView);
		// The widget is expected to carry a BitmapDrawable on its image view; any other drawable
		// makes this cast throw.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Pixels near the given colour, or with red -1, all pixels that are drawn on.
	 */
	private static int count(Bitmap bitmap, int red, int green, int blue) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				final int p = bitmap.getPixel(x, y);
				// With red below zero any pixel with nonzero alpha counts; otherwise alpha must
				// exceed 200 and each channel lie within 23 of the target, so for 255,208,0 a
				// blended pixel of 240,220,10 still counts.
				if (red < 0 ? Color.alpha(p) > 0 : Color.alpha(p) > 200 && Math.abs(Color.red(p) - red) < 24
						&& Math.abs(Color.green(p) - green) < 24 && Math.abs(Color.blue(p) - blue) < 24) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * A widget placed without the configure screen, drawn once by the update service.
	 */
	private int place(String selection) {
		final int appWidgetId = widgets.createWidget(ClockInfoWidgetProvider.class, R.layout.widget);
		// Starting from the loaded defaults gives the size, colour, theme and band a never-saved
		// id gets, so only the mode differs between placed widgets.
		final ClockInfoWidgetConfigure.WidgetSettings settings = ClockInfoWidgetConfigure.loadSettings(context, appWidgetId);
		settings.selection = selection;
		ClockInfoWidgetConfigure.saveSettings(context, appWidgetId, settings);
		runUpdateService();
		return appWidgetId;
	}

	@Test
	public void configureScreenPlacesTheWidget() {
		// Binding id 5 first gives the configure activity an existing widget to update; the intent
		// carries the same id in the standard extra.
		widgets.bindAppWidgetId(5, new ComponentName(context, ClockInfoWidgetProvider.class));
		final Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
		final ActivityController<ClockInfoWidgetConfigure> controller =
				Robolectric.buildActivity(ClockInfoWidgetConfigure.class, intent).setup();
		final ClockInfoWidgetConfigure configure = controller.get();
		((Spinner) configure.findViewById(R.id.widget_mode)).setSelection(3);
		((Spinner) configure.findViewById(R.id.widget_theme)).setSelection(3);
		// Child 1 of the colour group is the second button, the one for PANEL_COLORS[1] that the
		// settings check below expects.
		final RadioButton red = (RadioButton) ((ViewGroup) configure.findViewById(R.id.widget_color)).getChildAt(1);
		red.performClick();
		configure.findViewById(R.id.ok_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		assertEquals(5, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(configure.isFinishing());
		final ClockInfoWidgetConfigure.WidgetSettings settings = ClockInfoWidgetConfigure.loadSettings(context, 5);
		// Spinner position 3 maps to clockModes[3] and THEMES[3], so "Hex BLK" pins both arrays'
		// order; the band keeps its default true.
		assertEquals("Hex BLK " + MainActivity.PANEL_COLORS[1] + " true",
				settings.selection + " " + settings.theme + " " + settings.color + " " + settings.showBand);
		// After OK, id 5 is expected to be the only widget id stored.
		assertArrayEquals(new int[] {5}, WidgetIdStore.getWidgetIds(context));
		runUpdateService();
		// The bitmap is square at the saved size, which by default is the 110 dp cell in pixels.
		assertEquals(settings.size, image(5).getWidth());
		assertEquals(settings.size, image(5).getHeight());
	}

	@Test
	public void leavingTheConfigureScreenCancels() {
		final ActivityController<ClockInfoWidgetConfigure> controller = Robolectric.buildActivity(ClockInfoWidgetConfigure.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 6)).setup();
		// Back finishes without a new result, so the RESULT_CANCELED set first in onCreate stands,
		// and unbound id 6 is never stored.
		controller.get().onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
		assertEquals(0, WidgetIdStore.getWidgetIds(context).length);
	}

	@Test
	public void updateServiceRedrawsEveryWidgetAndSetsTheAlarmAgain() {
		final int first = place("Std");
		final int second = place("Doz");
		final Bitmap before = image(first);
		final long start = System.currentTimeMillis();
		runUpdateService();
		// A different bitmap object, compared by reference, shows the service drew the first
		// widget again.
		assertTrue(image(first) != before);
		assertNotNull(image(second));
		final ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, next.getType());
		// The next alarm is expected one minute after the run started, within five seconds either
		// way, as RTC, a wall-clock alarm that does not wake the device.
		assertTrue(Math.abs(next.getTriggerAtMs() - start - 60000) < 5000);
	}

	@Test
	public void everyModeDraws() {
		for (String mode : ClockInfoWidgetProvider.clockModes) {
			final Bitmap bitmap = image(place(mode));
			// Each mode must cover more than a quarter of the pixels; for a 110 by 110 bitmap that
			// is more than 3025 of 12100.
			assertTrue(mode, count(bitmap, -1, 0, 0) > bitmap.getWidth() * bitmap.getHeight() / 4);
		}
		// An unknown selection leaves the image blank.
		final Bitmap unknown = image(place("???"));
		// With red -1 any non-transparent pixel counts, so 0 means nothing at all was drawn, band
		// included.
		assertEquals(0, count(unknown, -1, 0, 0));
	}

	@Test
	public void binaryFaceShowsTheFirstTwelveBitsAsLights() {
		final Bitmap bitmap = image(place("Bin"));
		// A fresh HexTime reads the current time; the first 12 of its 16 pattern bits are the hex
		// hour and minute digits.
		final String bits = new HexTime().getBinaryPattern().substring(0, 12);
		// light_on is yellow, light_off dark grey.
		assertEquals(bits.contains("1"), count(bitmap, 255, 208, 0) > 0);
		assertEquals(bits.contains("0"), count(bitmap, 64, 64, 64) > 0);
	}

	@Test
	public void tappingTheWidgetOpensItsPage() throws Exception {
		final int appWidgetId = place("Deg");
		// Clicking the image fires what the widget set on it, which the test expects to start
		// MainActivity with the mode as the intent's action.
		widgets.getViewFor(appWidgetId).findViewById(R.id.WidgetImageView).performClick();
		final Intent opened = shadowOf(context).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Deg", opened.getAction());
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
		// Page 5 is the degree page, matching the "Deg" action.
		assertEquals(5, activity.getCurrentViewType());
	}

	@Test
	public void resizingSavesAndDrawsTheNewSize() {
		final int appWidgetId = place("Hex");
		final Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 300);
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 200);
		// The options give 300 wide and 200 high; the expected 200 is the smaller side, taken as
		// the square's edge in pixels.
		widgets.getAppWidgetProviderFor(appWidgetId).onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, options);
		assertEquals(200, ClockInfoWidgetConfigure.loadSettings(context, appWidgetId).size);
		assertEquals(200, image(appWidgetId).getWidth());
	}

	@Test
	public void deletingAWidgetRemovesItsId() {
		final int kept = place("Std");
		final int deleted = place("Chn");
		// onDeleted is called directly on the provider the shadow holds; only the other widget's
		// id may remain.
		widgets.getAppWidgetProviderFor(deleted).onDeleted(context, new int[] {deleted});
		assertArrayEquals(new int[] {kept}, WidgetIdStore.getWidgetIds(context));
	}
}
