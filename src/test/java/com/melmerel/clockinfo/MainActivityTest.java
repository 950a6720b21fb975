/*
 * Exercises the main activity under Robolectric with native drawing: page navigation, the analog
 * dials' layout, the time picker and reset, the slide-in options, help and more panels, menu
 * items, back handling, and what a restart keeps through the "preferences" store. A background
 * tick thread updates the shown time, so tests that read it sleep and then drain the main looper.
 * Drawing is checked by rendering views into bitmaps and counting exact colours, and links by
 * reading the activities the shadow records as started.
 */
package com.melmerel.clockinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * The intent a launcher sends; tests start from it unless they check a widget action.
	 */
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	/**
	 * Kept so a test can pause, stop and destroy the activity and then start a new one against the
	 * same stored preferences.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return controller.get();
	}

	/**
	 * Lets the tick thread run and the main looper handle what it sent.
	 */
	private static void tick() throws InterruptedException {
		// 150 ms gives the tick thread time to post an update; idle then runs what it posted, as
		// the main looper only runs queued work when the test drains it.
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String timeShown(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.view_time)).getText().toString();
	}

	private static View panel(MainActivity activity) {
		// Each page's panel is tagged mainPanel_ plus its index; the pager may also hold
		// neighbouring pages, so the tag picks the current one.
		return ((ViewPager) activity.findViewById(R.id.viewPager)).findViewWithTag("mainPanel_" + activity.getCurrentViewType());
	}

	private static TextView title(MainActivity activity) {
		// The title is taken as the first child of the panel's parent, so this relies on the page
		// layout putting the title first.
		return (TextView) ((ViewGroup) panel(activity).getParent()).getChildAt(0);
	}

	private static View slidePanel(MainActivity activity) {
		final ViewGroup slide = activity.findViewById(R.id.SlideView);
		// Null stands for no open panel: the slide container is hidden when nothing is shown.
		return slide.getVisibility() == View.VISIBLE ? slide.getChildAt(0) : null;
	}

	/**
	 * Lets a slide animation run to its end.
	 */
	private static void settle(MainActivity activity) {
		for (int i = 0; i < 2; i++) {
			// Drawing the window between the two 500 ms idles also runs any animation steps taken
			// at draw time, so a slide can reach its end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			draw(activity.getWindow().getDecorView());
		}
	}

	private static void closePanel(MainActivity activity, int closeButton) {
		settle(activity);
		slidePanel(activity).findViewById(closeButton).performClick();
		settle(activity);
		// After the close click the slide container must be hidden again.
		assertNull(slidePanel(activity));
	}

	private static Uri nextUri(MainActivity activity) {
		final Intent intent = shadowOf(activity).getNextStartedActivity();
		// Every link opens with ACTION_VIEW; getNextStartedActivity also removes the intent it
		// returns, so consecutive calls see consecutive links.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}

	private static Bitmap draw(View view) {
		final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				// Exact equality with no tolerance, so only pixels drawn in the pure colour count.
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * Seconds between the shown time and the real one, around the clock.
	 */
	private static int secondsOff(String shown) {
		// Only the first eight characters, HH:mm:ss, are parsed; anything after them on the view
		// is ignored.
		final String[] parts = shown.substring(0, 8).split(":");
		final Date now = new Date();
		// Date's hour, minute and second getters give local time, the same clock the activity
		// shows.
		final int seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2])
				- (now.getHours() * 3600 + now.getMinutes() * 60 + now.getSeconds());
		// Differences wrap around midnight: shown 23:59:59 against real 00:00:01 is 86398 seconds
		// apart directly, and 86400 - 86398 = 2.
		return Math.min(Math.abs(seconds), 86400 - Math.abs(seconds));
	}

	private static void pickTime(MainActivity activity, int hour, int minute, int button) {
		activity.findViewById(R.id.edit_time).performClick();
		// Idling lets the click show the time dialog before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		final TimePicker picker = dialog.findViewById(R.id.time_picker);
		picker.setHour(hour);
		picker.setMinute(minute);
		// The OK or cancel button is passed in, so one helper covers both outcomes.
		dialog.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launcherStartsOnStandardTime() throws Exception {
		final MainActivity activity = start(LAUNCHER);
		tick();
		assertEquals(0, activity.getCurrentViewType());
		assertEquals("Standard Time", title(activity).getText().toString());
		// Two seconds of slack covers the tick delay and a second boundary crossed meanwhile.
		assertTrue(timeShown(activity), secondsOff(timeShown(activity)) <= 2);
	}

	@Test
	public void navButtonsStepThroughThePagesAndInfoFollows() {
		final MainActivity activity = start(LAUNCHER);
		final View prev = activity.findViewById(R.id.button_prev);
		final View next = activity.findViewById(R.id.button_next);
		final TextView info = activity.findViewById(R.id.info_view);
		// The first page has no previous page.
		assertFalse(prev.isEnabled());
		activity.findViewById(R.id.button_info).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		assertEquals(activity.getString(R.string.standardtime_text), info.getText().toString());
		for (int page = 1; page < MainActivity.TIME_TYPE_NAMES.length; page++) {
			next.performClick();
			assertEquals(page, activity.getCurrentViewType());
			assertEquals(MainActivity.TIME_TYPE_NAMES[page], title(activity).getText().toString());
		}
		// On the last page the open info has followed to that page's text.
		assertEquals(activity.getString(R.string.twentryfouthourclock_text), info.getText().toString());
		assertFalse(next.isEnabled());
		next.performClick();
		// A further next click on the last page must leave the activity on index 7, the last page.
		assertEquals(7, activity.getCurrentViewType());
		prev.performClick();
		// The info stays open across page changes and shows the current page's text.
		assertEquals(activity.getString(R.string.chinesetime_text), info.getText().toString());
		activity.findViewById(R.id.button_info).performClick();
		assertEquals(View.GONE, info.getVisibility());
	}

	@Test
	public void analogDialsFollowANewWidthAndFitATallPage() {
		final MainActivity activity = start(LAUNCHER);
		// Pages 4 and 6 are left out of the dial checks.
		for (int page : new int[] {0, 1, 2, 3, 5, 7}) {
			activity.showViewType(page);
			shadowOf(Looper.getMainLooper()).idle();
			final View panel = panel(activity);
			draw(panel);
			// A narrower page of the same height keeps the dial's size; a tall portrait page
			// limits it by the width.
			for (int[] size : new int[][] {{panel.getWidth() - 20, panel.getHeight()}, {720, 1280}}) {
				panel.measure(View.MeasureSpec.makeMeasureSpec(size[0], View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(size[1], View.MeasureSpec.EXACTLY));
				panel.layout(0, 0, size[0], size[1]);
				final Bitmap bitmap = draw(panel);
				int left = size[0], right = -1;
				// Only the top three quarters of the page are scanned for the dial's horizontal
				// extent.
				for (int y = 0; y < size[1] * 3 / 4; y++) {
					for (int x = 0; x < size[0]; x++) {
						if (bitmap.getPixel(x, y) != MainActivity.BACKGROUND_COLOR) {
							left = Math.min(left, x);
							right = Math.max(right, x);
						}
					}
				}
				final String dial = page + ": " + left + ".." + right + " in " + size[0];
				// The dial must not touch either edge.
				assertTrue(dial, left > 0 && right < size[0] - 1);
				// Centred within 2 px: for width 700 and a dial at 100..599, 100 + 599 + 1 - 700 =
				// 0.
				assertTrue(dial, Math.abs(left + right + 1 - size[0]) <= 2);
			}
		}
	}

	@Test
	public void pickedTimeRunsUntilReset() throws Exception {
		final MainActivity activity = start(LAUNCHER);
		pickTime(activity, 9, 30, R.id.ok_button);
		tick();
		// The picked time keeps running from 9:30, so after the tick only the seconds can differ.
		assertTrue(timeShown(activity), timeShown(activity).startsWith("09:30:"));
		assertTrue(activity.findViewById(R.id.reset_time).isEnabled());
		pickTime(activity, 11, 11, R.id.cancel_button);
		tick();
		// Cancel leaves the earlier pick in place.
		assertTrue(timeShown(activity), timeShown(activity).startsWith("09:30:"));
		activity.findViewById(R.id.reset_time).performClick();
		tick();
		assertTrue(timeShown(activity), secondsOff(timeShown(activity)) <= 2);
		// Reset returns to the live clock and disables its own button.
		assertFalse(activity.findViewById(R.id.reset_time).isEnabled());
	}

	@Test
	public void optionsChangeThePagesAndTheirDrawing() throws Exception {
		final MainActivity activity = start(LAUNCHER);
		// Menu item 1 opens the options panel; the view with the literal id 5 in it selects page
		// 5.
		shadowOf(activity).clickMenuItem(1);
		slidePanel(activity).findViewById(5).performClick();
		assertEquals(5, activity.getCurrentViewType());
		shadowOf(Looper.getMainLooper()).idle();

		// Degree time: the minor hand is the red seconds hand.
		final int red = 0xFFFF0000;
		assertTrue(count(draw(panel(activity)), red) > 0);
		((CheckBox) slidePanel(activity).findViewById(R.id.cb_showMinorHand)).performClick();
		// With the minor hand off no pure red pixel is left on the panel.
		assertEquals(0, count(draw(panel(activity)), red));

		final int white = 0xFFFFFFFF;
		final int lightFace = count(draw(panel(activity)), white);
		((CheckBox) slidePanel(activity).findViewById(R.id.cb_darkMode)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dark mode must cut the white pixels to under a quarter of the light face's count.
		assertTrue(count(draw(panel(activity)), white) * 4 < lightFace);

		final int textColor = MainActivity.PANEL_COLORS[0];
		assertTrue(count(draw(panel(activity)), textColor) > 0);
		((CheckBox) slidePanel(activity).findViewById(R.id.cb_showTextPanel)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Hiding the text panel removes every pixel in the first text colour.
		assertEquals(0, count(draw(panel(activity)), textColor));

		((ViewGroup) slidePanel(activity).findViewById(R.id.rg_textColor)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second colour button gives the page title PANEL_COLORS[1].
		assertEquals(MainActivity.PANEL_COLORS[1], title(activity).getCurrentTextColor());

		slidePanel(activity).findViewById(R.id.button_help).performClick();
		assertTrue(slidePanel(activity) instanceof HelpView);
		// Opening the options again from the help panel leaves a panel that closes with
		// button_close.
		shadowOf(activity).clickMenuItem(1);
		closePanel(activity, R.id.button_close);
	}

	@Test
	public void helpPanelShowsVersionChangesAndLinks() {
		// Entries are split on |; the expected marks check entries up to the running 2.1 and cross
		// later ones, with v10.0 later than v2.2 by number, though as text it would sort first.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putString("recentChanges", "v2.0: older|v2.2: newer|v10.0: later").commit();
		final MainActivity activity = start(LAUNCHER);
		activity.findViewById(R.id.button_help).performClick();
		final View help = slidePanel(activity);
		// Name and version come from App's appName and versionName.
		assertEquals("Clock Info v2.1\n\u00a92010-2021 Sample Software Co",
				((TextView) help.findViewById(R.id.helpCopyright)).getText().toString());
		final TextView changes = help.findViewById(R.id.helpRecentChanges);
		assertEquals(View.VISIBLE, changes.getVisibility());
		assertEquals("Recent Changes:\n\u2713 v2.0: older\n\u2717 v2.2: newer\n\u2717 v10.0: later", changes.getText().toString());

		help.findViewById(R.id.buttonShowWebPage).performClick();
		assertEquals(activity.getString(R.string.webpage_uri), nextUri(activity).toString());
		help.findViewById(R.id.buttonShowThisApp).performClick();
		// The store link names the app's package.
		assertEquals("market://details?id=com.melmerel.clockinfo", nextUri(activity).toString());

		help.findViewById(R.id.button_more).performClick();
		assertTrue(slidePanel(activity) instanceof MoreView);
		// showHelp goes back to the help panel before each further button is tried.
		activity.showHelp();
		slidePanel(activity).findViewById(R.id.button_opts).performClick();
		assertTrue(slidePanel(activity) instanceof OptionsView);
		activity.showHelp();
		closePanel(activity, R.id.button_close);
	}

	@Test
	public void morePanelLinksAndButtons() {
		final MainActivity activity = start(LAUNCHER);
		shadowOf(activity).clickMenuItem(2);
		final View more = slidePanel(activity);
		more.findViewById(R.id.button_view_web).performClick();
		assertEquals(activity.getString(R.string.webpage_uri), nextUri(activity).toString());
		more.findViewById(R.id.button_more_apps).performClick();
		assertEquals(activity.getString(R.string.market_more_uri), nextUri(activity).toString());
		more.findViewById(R.id.button_help).performClick();
		assertTrue(slidePanel(activity) instanceof HelpView);
		shadowOf(activity).clickMenuItem(2);
		closePanel(activity, R.id.button_close);
	}

	@Test
	public void menuItemsAndBack() throws Exception {
		final MainActivity activity = start(LAUNCHER);
		shadowOf(activity).clickMenuItem(0);
		assertTrue(slidePanel(activity) instanceof HelpView);
		shadowOf(activity).clickMenuItem(3);
		// Menu item 3 opens the web page directly, without a panel.
		assertEquals(activity.getString(R.string.webpage_uri), nextUri(activity).toString());

		activity.findViewById(R.id.button_next).performClick();
		pickTime(activity, 9, 30, R.id.ok_button);
		tick();
		// Menu item 4 resets both the page and the picked time: page 0 and the live clock.
		shadowOf(activity).clickMenuItem(4);
		tick();
		assertEquals(0, activity.getCurrentViewType());
		assertTrue(timeShown(activity), secondsOff(timeShown(activity)) <= 2);

		// Back closes the open panel first, and then leaves.
		settle(activity);
		// onKeyDown returns true for back while a panel is open, closing the panel and consuming
		// the key.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle(activity);
		assertNull(slidePanel(activity));
		// With no panel open, back finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		final MainActivity second = start(LAUNCHER);
		// Menu item 5 finishes the activity.
		shadowOf(second).clickMenuItem(5);
		assertTrue(second.isFinishing());
	}

	@Test
	public void restartKeepsPageOptionsAndPickedTime() throws Exception {
		final MainActivity activity = start(LAUNCHER);
		activity.showViewType(3);
		activity.setDarkMode(true);
		activity.setTextColor(2);
		pickTime(activity, 9, 30, R.id.ok_button);
		tick();
		// Destroying the activity is expected to save page, options and the picked time to the
		// preferences.
		controller.pause().stop().destroy();

		final MainActivity restarted = start(LAUNCHER);
		tick();
		assertEquals(3, restarted.getCurrentViewType());
		assertTrue(restarted.isDarkMode());
		assertEquals(2, restarted.getTextColor());
		// Only "09:3" is checked, as the picked time keeps running through the restart.
		assertTrue(timeShown(restarted), timeShown(restarted).startsWith("09:3"));
		assertTrue(restarted.findViewById(R.id.reset_time).isEnabled());

		restarted.findViewById(R.id.reset_time).performClick();
		tick();
		controller.pause().stop().destroy();
		final MainActivity live = start(LAUNCHER);
		tick();
		// A fresh start after reset shows live time, so the reset was saved too.
		assertTrue(timeShown(live), secondsOff(timeShown(live)) <= 2);
	}

	@Test
	public void storedPageIndexPastTheEndStartsOnPageZero() {
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit()
				.putInt("viewType", MainActivity.TIME_TYPE_NAMES.length).commit();
		assertEquals(0, start(LAUNCHER).getCurrentViewType());
	}

	@Test
	public void widgetModeActionOpensItsPage() {
		// A mode name as the intent action opens its page, the same path a widget tap takes: Hex
		// is page 3.
		assertEquals(3, start(new Intent("Hex")).getCurrentViewType());
	}
}
