package com.melmerel.clockinfo;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * The widget's configuration activity: picks what a widget shows, keeps it per widget id and
 * places the widget. Leaving it without OK cancels the placing.
 */
public class ClockInfoWidgetConfigure extends Activity {

	/**
	 * Theme codes read by ClockInfoWidgetProvider, in the order of R.array.widget_themes; any code
	 * but the last three gives the white band.
	 */
	static final String[] THEMES = {"WHT", "TRL", "TRP", "BLK"};
	/**
	 * The widget's cell, as the appwidget-provider's minWidth and minHeight give it.
	 */
	private static final int DEFAULT_SIZE_DP = 110;
	/**
	 * One file for all widgets. Each key ends with the widget id, for example color_5.
	 */
	private static final String PREFS = "widgetSettings";

	/**
	 * loadSettings builds a new holder on each call; the configure screen changes it in place
	 * until OK.
	 */
	public static class WidgetSettings {
		/**
		 * One of ClockInfoWidgetProvider.clockModes.
		 */
		public String selection;
		/**
		 * Width and height of the widget's square image, in pixels.
		 */
		public int size;
		/**
		 * The text colour itself.
		 */
		public int color;
		/**
		 * One of THEMES.
		 */
		public String theme;
		public boolean showBand;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, so Back or any exit before OK returns cancelled and the host drops the
		// widget.
		setResult(RESULT_CANCELED);
		// Without the extra, the id is INVALID_APPWIDGET_ID and settings use that id's keys.
		final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		setContentView(R.layout.widget_configure);
		final WidgetSettings settings = loadSettings(this, appWidgetId);

		final Spinner modeSpinner = findViewById(R.id.widget_mode);
		// Spinner entries are the page names, and OK reads clockModes by the same position, so
		// both lists must keep one order.
		modeSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				MainActivity.TIME_TYPE_NAMES));
		modeSpinner.setSelection(Arrays.asList(ClockInfoWidgetProvider.clockModes).indexOf(settings.selection));
		final Spinner themeSpinner = findViewById(R.id.widget_theme);
		// A stored theme not in THEMES falls back to the first entry, the white band.
		themeSpinner.setSelection(Math.max(0, Arrays.asList(THEMES).indexOf(settings.theme)));
		// Stays -1 when the stored colour is none of the panel colours.
		int selectedColor = -1;
		for (int i = 0; i < MainActivity.PANEL_COLORS.length; i++) {
			if (MainActivity.PANEL_COLORS[i] == settings.color) {
				selectedColor = i;
			}
		}
		final ColorRadioGroup colorGroup = findViewById(R.id.widget_color);
		colorGroup.addColorButtons(MainActivity.PANEL_COLORS, selectedColor, (button, isChecked) -> {
			if (isChecked) {
				// Each button's tag is its index into PANEL_COLORS; the colour itself is what gets
				// stored.
				settings.color = MainActivity.PANEL_COLORS[(Integer) button.getTag()];
			}
		});
		final CheckBox bandCheckBox = findViewById(R.id.widget_band);
		bandCheckBox.setChecked(settings.showBand);

		findViewById(R.id.ok_button).setOnClickListener(v -> {
			// The spinners and the box are read only on OK; the colour was already put into
			// settings by the listener.
			settings.selection = ClockInfoWidgetProvider.clockModes[modeSpinner.getSelectedItemPosition()];
			// Read by position, so THEMES must follow the order of R.array.widget_themes.
			settings.theme = THEMES[themeSpinner.getSelectedItemPosition()];
			settings.showBand = bandCheckBox.isChecked();
			// Saved before onUpdate, so the settings are in place when the widget is first drawn.
			saveSettings(this, appWidgetId, settings);
			// The host sends no first update to a widget that has a configure activity, so it is
			// drawn here.
			new ClockInfoWidgetProvider().onUpdate(this, AppWidgetManager.getInstance(this), new int[] {appWidgetId});
			// The host places the widget only when the result carries its id.
			setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
			finish();
		});
	}

	/**
	 * The widget's settings; an id never saved gets the defaults: standard time, the cell's size,
	 * the first panel colour on a white band.
	 */
	public static WidgetSettings loadSettings(Context context, int appWidgetId) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final WidgetSettings settings = new WidgetSettings();
		settings.selection = prefs.getString("selection_" + appWidgetId, ClockInfoWidgetProvider.clockModes[0]);
		settings.size = prefs.getInt("size_" + appWidgetId,
				(int) (DEFAULT_SIZE_DP * context.getResources().getDisplayMetrics().density));
		settings.color = prefs.getInt("color_" + appWidgetId, MainActivity.PANEL_COLORS[0]);
		settings.theme = prefs.getString("theme_" + appWidgetId, THEMES[0]);
		settings.showBand = prefs.getBoolean("showBand_" + appWidgetId, true);
		return settings;
	}

	public static void saveSettings(Context context, int appWidgetId, WidgetSettings settings) {
		// commit writes before returning; its boolean result is not checked.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("selection_" + appWidgetId, settings.selection)
				.putInt("size_" + appWidgetId, settings.size)
				.putInt("color_" + appWidgetId, settings.color)
				.putString("theme_" + appWidgetId, settings.theme)
				.putBoolean("showBand_" + appWidgetId, settings.showBand)
				.commit();
	}
}
