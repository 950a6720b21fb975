/*
 * Runs the clock screen: a ViewPager of time panels, one page per entry of TIME_TYPE_NAMES, where
 * the page index is the view type. A background thread started in onStart wakes every 50 ms, sets
 * currentTime to the system time plus timeOffset, and posts to TimeTickHandler, which refreshes
 * the time text and the shown panel on the UI thread. Picking a time or restoring a saved date
 * sets timeOffset, so the shown clock keeps running from that moment; an offset of zero means live
 * time. Settings, the page and any chosen time are read from the "preferences" SharedPreferences
 * in onCreate and written back in onStop.
 */
package com.melmerel.clockinfo;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.clock.AppLinkProvider;
import app.clock.DateListener;
import app.clock.DebugLog;
import app.clock.PanelPagerAdapter;
import app.clock.TimePickerFragment;

/**
 * The activity is also the tick thread's Runnable, so run() below is the tick loop started in
 * onStart.
 */
public class MainActivity extends Activity implements Runnable {
	public static final int BACKGROUND_COLOR = Color.rgb( 224, 224, 255);
	/**
	 * Indexed by view type, the pager page index; its length bounds paging, the options radio list
	 * and the stored view type.
	 */
	public static final String[] TIME_TYPE_NAMES = {
			"Standard Time",
			"Decimal Time",
			"Dozenal Time",
			"Hex Time",
			"Binary Time",
			"Degree Time",
			"Chinese Time",
			"24-Hour Clock"
	};
	/**
	 * Short codes in the same order as TIME_TYPE_NAMES.
	 */
	public static final String[] TIME_TYPE_CODES = {
		"Std",
		"Dec",
		"Doz",
		"Hex",
		"Bin",
		"Deg",
		"Chn",
		"H24"
	};
	/**
	 * Text colour choices handed to the options colour group; textColor stores the tag value of
	 * whichever colour button is checked.
	 */
	public static final int[] PANEL_COLORS = {
		Color.rgb( 0, 0, 192),
		Color.rgb( 192, 0, 0),
		Color.rgb( 0, 192, 0),
		Color.rgb( 192, 192, 0),
		Color.rgb( 128, 128, 128)
	};
	static {
		// Only let warnings and worse through from java.util.logging
		Logger.getLogger("").setLevel(Level.WARNING);
	}

	/**
	 * Stays 0 until a stored textColorOption is read.
	 */
	private int textColor;
	private ViewPager pager;
	private TimePickerDialog timePickerDialog;
	private AppLinkProvider appLinks;
	private String recentChanges;
	/**
	 * volatile so the tick thread sees onStop clear it or onStart replace it; run() stops once
	 * this no longer refers to its own thread.
	 */
	private volatile Thread timeThread;
	/**
	 * Written by the tick thread and read on the UI thread; every panel and the time text display
	 * this value.
	 */
	private Date currentTime = new Date();
	/**
	 * Created with the activity on the main thread, so its messages are handled on that thread.
	 */
	private TimeTickHandler timeTickHandler = new TimeTickHandler();
	private PanelUpdateHandler panelHandler = new PanelUpdateHandler();
	/**
	 * Milliseconds added to the system time; 0 means live time, and then onStop saves no date.
	 */
	private long timeOffset = 0;
	private boolean showMinorHand = true;
	private boolean showTextPanel = true;
	private boolean darkMode = false;

	/**
	 * Turns a picked hour and minute on today's date into an offset from now.
	 */
	public class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hour24, int minute) {
			// The Calendar keeps today's date and the current milliseconds; only hour, minute and
			// second are replaced.
			final Calendar c = Calendar.getInstance();
			c.set( Calendar.HOUR_OF_DAY, hour24);
			c.set( Calendar.MINUTE, minute);
			c.set( Calendar.SECOND, 0);
			final Date newTime = c.getTime();
			Date now = new Date();
			// Picking the current hour and minute counts as live time, not a tiny offset. Example:
			// at 14:05:30, picking 15:00 gives 15:00:00 minus 14:05:30, about 3,270,000 ms;
			// picking 14:05 gives 0; an earlier time gives a negative offset.
			if( newTime.getHours() == now.getHours() && newTime.getMinutes() == now.getMinutes()) {
				timeOffset = 0;
			} else {
				timeOffset = (newTime.getTime() - now.getTime());
			}
			
			if( timePickerDialog != null) {
				timePickerDialog.dismiss();
				timePickerDialog = null;
			}
		}
	}
	
	/**
	 * Runs refreshPanels once for each tick message posted by run().
	 */
	private class TimeTickHandler extends Handler {
		@Override
		public void handleMessage( Message msg) {
			refreshPanels();
		}
	}
	
	/**
	 * Pushes currentTime to every panel the pager holds once scrolling has settled.
	 */
	public class PanelUpdateHandler extends Handler {
		@Override
		public void handleMessage( Message msg) {
			// Uses the viewType in the message, or the current page when the key is absent.
			final int viewType = msg.getData().getInt( "viewType", getCurrentViewType());
			for( int i = 0; i <= TIME_TYPE_NAMES.length - 1; i++) {
				// Pages the pager has not built have no view with this tag and are skipped.
				final View view = pager.findViewWithTag( "mainPanel_" + i);
				if( view != null) {
					if( i != viewType) {
						// Clear the old panel
						view.setVisibility( View.INVISIBLE);
					}
					view.setVisibility( View.VISIBLE);
					// The cast requires each tagged panel to implement DateListener.
					setPanelDate( (DateListener)view);
				}
			}
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		appLinks = new AppLinkProvider( this);
		// Must be called before setContentView for the no-title feature to apply.
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		setContentView( R.layout.main);
		pager = findViewById( R.id.viewPager);
		pager.setAdapter( new PanelPagerAdapter( this));
		pager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged( int state) {
				DebugLog.error( "MainActivity", "onPageScrollStateChanged " + state);
				// Only when scrolling stops are all held panels refreshed, through panelHandler,
				// with the settled page as view type.
				if( state == ViewPager.SCROLL_STATE_IDLE) {
					final Message message = Message.obtain();
					final Bundle data = message.getData();
					data.putInt( "viewType", getCurrentViewType());
					panelHandler.sendMessage( message);
				}
			}
			@Override
			public void onPageSelected( int position) {
				DebugLog.error( "MainActivity", "onPageSelected " + position);
				// Keeps the arrows, info text and shown panel in step with the newly selected
				// page.
				updateNavButtons();
				updateInfoText();
				refreshPanels();
			}
		});

		final SharedPreferences preferences = getSharedPreferences( "preferences", MODE_PRIVATE);
		// A stored index above the last time type falls back to 0.
		int initialViewType = preferences.getInt( "viewType", 0);
		if( initialViewType > TIME_TYPE_NAMES.length - 1) {
			// Revert to initial view type
			initialViewType = 0;
		}
		final long storedTime = preferences.getLong( "date", 0);
		// A stored date becomes the offset from now, so the clock goes on from the stored time.
		if( storedTime > 0) {
			// User had chosen a time when they last exited.
			currentTime = new Date( storedTime);
			timeOffset = storedTime - System.currentTimeMillis();
		}
		// Each setting keeps its field default when its key is absent.
		showMinorHand = preferences.getBoolean( "showMinorHand", showMinorHand);
		showTextPanel = preferences.getBoolean( "showTextPanel", showTextPanel);
		darkMode = preferences.getBoolean( "darkModeOption", darkMode);
		textColor = preferences.getInt( "textColorOption", textColor);
		final String oldVersion = preferences.getString( "version", null);
		if( oldVersion != null && !oldVersion.equals( App.VERSION)) {
		}
		final long oldLoadTime = preferences.getLong( "loadPropertiesTime", 0);
		recentChanges = preferences.getString( "recentChanges", null);
		final Intent intent = getIntent();
		final String action = intent.getAction();
		if( action != null) {
			// A widget action selects the view type to show
			for( int i = 0; i < ClockInfoWidgetProvider.clockModes.length; i++) {
				// The index of the matching clockModes entry becomes the view type; with no match
				// the stored type stays.
				if( action.equals( ClockInfoWidgetProvider.clockModes[i])) {
					initialViewType = i;
				}
			}
			DebugLog.info( "MainActivity", "selection=" + action + ", viewType=" + initialViewType);
		}
		setupButtons();
		updateInfoText();
		// Runs last, once the pager, its listener and the buttons exist.
		showViewType( initialViewType);
	}
	
	/**
	 * Switches the info text between GONE and VISIBLE; while it is shown, the info button
	 * background is darkened with a multiply filter, which is removed on hide.
	 */
	private void toggleInfo() {
		final View infoButton = findViewById( R.id.button_info);
		final TextView infoView = findViewById( R.id.info_view);
		if( infoView.getVisibility() == View.GONE) {
			infoView.setVisibility( View.VISIBLE);
			infoButton.getBackground().setColorFilter( Color.argb( 128, 128, 128, 160), PorterDuff.Mode.MULTIPLY);
		} else {
			infoView.setVisibility( View.GONE);
			infoButton.getBackground().setColorFilter( null);
		}
	}
	
	/**
	 * Steps forward one type, clamped at the last: from 7 the next would be 8, so it stays 7.
	 */
	private void nextView() {
		int viewType = getCurrentViewType() + 1;
		showViewType( (viewType > TIME_TYPE_NAMES.length - 1) ? TIME_TYPE_NAMES.length - 1 : viewType);
	}
	
	/**
	 * Steps back one type, clamped at 0.
	 */
	private void previousView() {
		int viewType = getCurrentViewType() - 1;
		showViewType( (viewType < 0) ? 0 : viewType);
	}
	
	private void setupButtons() {
		findViewById( R.id.edit_time).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				showTimePicker();
			}
		});
		findViewById( R.id.reset_time).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				// Clearing the offset returns to live time from the next tick.
				timeOffset = 0;
			}
		});
		findViewById( R.id.button_prev).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				previousView();
			}
		});
		findViewById( R.id.button_next).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				nextView();
			}
		});
		findViewById( R.id.button_info).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				toggleInfo();
			}
		});
		final ImageView helpButton = findViewById( R.id.button_help);
		helpButton.setClickable( true);
		helpButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				showHelp();
			}
		});
		updateNavButtons();
	}

	/**
	 * Previous is disabled on the first type and next on the last, matching the clamps in
	 * previousView and nextView.
	 */
	private void updateNavButtons() {
		final int viewType = getCurrentViewType();
		findViewById( R.id.button_prev).setEnabled( viewType > 0);
		findViewById( R.id.button_next).setEnabled( viewType < TIME_TYPE_NAMES.length - 1);
	}

	// Refreshes the time view and the current panel with the current date.
	private void refreshPanels() {
		updateTimeView();
		final Button resetTimeButton = findViewById( R.id.reset_time);
		final boolean liveTime = (timeOffset == 0);
		// The reset button is enabled only while an offset applies; setEnabled is called only when
		// its state must change.
		if( resetTimeButton.isEnabled() == liveTime) {
			resetTimeButton.setEnabled( !liveTime);
		}
		final int viewType = getCurrentViewType();
		final String panelTag = "mainPanel_" + viewType;
		// Each tick updates only the current page's panel; a missing panel is ignored by
		// setPanelDate.
		setPanelDate( (DateListener)pager.findViewWithTag( panelTag));
	}
	
	/**
	 * Inflates the options layout into the slide container and slides it in; showSlideAnim clears
	 * the container and re-adds the view at match-parent size.
	 */
	public void showOptions() {
		final ViewGroup slideView = findViewById( R.id.SlideView);
		slideView.removeAllViews();
		final View options = LayoutInflater.from( this).inflate( R.layout.options, null);
		slideView.addView( options);
		showSlideAnim( options);
	}

	/**
	 * Seeds the picker with the shown time, offset included; TimeSetListener receives the chosen
	 * time.
	 */
	protected void showTimePicker() {
		Bundle args = new Bundle();
		args.putInt( "hour", currentTime.getHours());
		args.putInt( "minute", currentTime.getMinutes());
		TimePickerFragment timeFragment = new TimePickerFragment();
		timeFragment.setArguments( args);
		timeFragment.setOnTimeSetListener( new TimeSetListener());
		timeFragment.show( getFragmentManager(), "timePicker");
	}
	
	/**
	 * Opens the URI with whatever app handles ACTION_VIEW, in a new task; linkType is used only in
	 * the log.
	 */
	public void openUri( String linkType, Uri uri) {
		DebugLog.info( "MainActivity", "Show Uri " + linkType + " : " + uri);
		final Intent i = new Intent( Intent.ACTION_VIEW, uri);
		i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_NEW_TASK
			| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		startActivity( i);
	}
	
	public void showViewType( int viewType) {
		DebugLog.info( "MainActivity", "showViewType viewType=" + viewType);
		// Smooth-scrolls to the page; the page-change listener does the follow-up updates.
		pager.setCurrentItem( viewType, true);
	}

	public void updateInfoText() {
		String infoText = null;
		// Cases follow TIME_TYPE_NAMES order; an index outside 0 to 7 leaves the info text
		// unchanged.
		switch( getCurrentViewType()) {
		case 0:
			infoText = getResources().getString( R.string.standardtime_text);
			break;
		case 1:
			infoText = getResources().getString( R.string.decimaltime_text);
			break;
		case 2:
			infoText = getResources().getString( R.string.dozenaltime_text);
			break;
		case 3:
			infoText = getResources().getString( R.string.hextime_text);
			break;
		case 4:
			infoText = getResources().getString( R.string.binarytime_text);
			break;
		case 5:
			infoText = getResources().getString( R.string.degreetime_text);
			break;
		case 6:
			infoText = getResources().getString( R.string.chinesetime_text);
			break;
		case 7:
			infoText = getResources().getString( R.string.twentryfouthourclock_text);
			break;
		}
		final TextView infoView = findViewById( R.id.info_view);
		if( infoView != null && infoText != null) {
			infoView.setText( infoText);
		}
	}
	
	public void setPanelDate( DateListener dl) {
		// Null is allowed, since findViewWithTag returns null for pages the pager has not built.
		if( dl != null) {
			dl.setDate( currentTime);
		}
	}
	
	public void updateTimeView() {
		// Update the time selection view with the current time.
		final TimeSelectTextView timeView = findViewById( R.id.view_time);
		if( timeView != null) {
			timeView.setDate( currentTime);
		}
	}

	public boolean isDarkMode() {
		return darkMode;
	}

	public AppLinkProvider getAppLinks() {
		return appLinks;
	}

	public String getRecentChanges() {
		return recentChanges;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		super.onCreateOptionsMenu( menu);
		// Item IDs 0 to 5 are the cases handled in onOptionsItemSelected.
		menu.add( 0, 0, 0, R.string.help).setIcon( android.R.drawable.ic_menu_help);
		menu.add( 0, 1, 1, R.string.options).setIcon( android.R.drawable.ic_menu_preferences);
		menu.add( 0, 2, 2, R.string.more).setIcon( R.drawable.menu_sp);
		menu.add( 0, 3, 3, R.string.visit_web_page).setIcon( android.R.drawable.ic_menu_view);
		menu.add( 0, 4, 4, R.string.reset).setIcon( android.R.drawable.ic_menu_revert);
		menu.add( 0, 5, 5, R.string.exit).setIcon( R.drawable.menu_exit);
		return true;
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event) {
		// Back closes a visible slide panel and is consumed; otherwise it gets default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			final ViewGroup slideView = findViewById( R.id.SlideView);
			if( slideView.getVisibility() == View.VISIBLE) {
				showSlideAnim( null);
				return true;
			}
		}
		return super.onKeyDown( keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		switch( item.getItemId()) {
		case 0:
			showHelp();
			return true;
		case 1:
			showOptions();
			return true;
		case 2:
			showMore();
			return true;
		case 3:
			openUri( "/webpage", appLinks.webpageUri());
			return true;
		case 4:
			// Resetting returns to live time: the shown time is now and the offset is cleared, as
			// the reset_time button does.
			timeOffset = 0;
			currentTime = new Date();
			refreshPanels();
			// Also returns to the first time type.
			showViewType( 0);
			return true;
		case 5:
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new thread on each start; a thread from an earlier start ends because timeThread no
		// longer refers to it.
		timeThread = new Thread( this);
		timeThread.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		final SharedPreferences preferences = getSharedPreferences( "preferences", MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt( "viewType", getCurrentViewType());
		// Only a chosen time is kept, stored as the shown time at stop, which onCreate turns back
		// into an offset.
		if( timeOffset == 0) {
			// No selected date, time will always be current.
			editor.remove( "date");
		} else {
			editor.putLong( "date", currentTime.getTime());
		}
		editor.putBoolean( "showMinorHand", showMinorHand);
		editor.putBoolean( "showTextPanel", showTextPanel);
		editor.putBoolean( "darkModeOption", darkMode);
		editor.putInt( "textColorOption", textColor);
		editor.putString( "version", App.VERSION);
		editor.putString( "recentChanges", recentChanges);
		// commit writes synchronously before stopping goes on.
		editor.commit();

		if( timeThread != null) {
			// Interrupting ends a pending sleep at once; clearing the field also ends the loop at
			// its while check.
			timeThread.interrupt();
			timeThread = null;
		}
		DebugLog.info( "MainActivity", "ClockInfo stop");
	}
	
	public int getTextColor() {
		return textColor;
	}

	/**
	 * The pager page index is the view type used throughout.
	 */
	public int getCurrentViewType() {
		return pager.getCurrentItem();
	}
	
	public boolean isShowMinorHand() {
		return showMinorHand;
	}
	
	@Override
	public void run() {
		try {
			do {
				// About one tick every 50 ms, and each tick posts one refresh message.
				Thread.sleep( 50);
				// Example: an offset of -3,600,000 shows a time one hour behind the system clock.
				currentTime = (timeOffset == 0) ? new Date() : new Date( System.currentTimeMillis() + timeOffset);
				timeTickHandler.sendMessage( Message.obtain());
			} while( Thread.currentThread() == timeThread);
		} catch( InterruptedException e) {
		}
	}

	public boolean isShowTextPanel() {
		return showTextPanel;
	}

	/**
	 * Given a view, makes it the only child of the slide container and slides it in from the right
	 * over 400 ms; given null, slides the container out to the right and sets it GONE once the
	 * animation ends.
	 */
	public void showSlideAnim( final View slideInView) {
		final ViewGroup slideView = findViewById( R.id.SlideView);
		if( slideView != null) {
			final int slideWidth = getResources().getDisplayMetrics().widthPixels;
			final boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			if( slideInView != null) {
				// Show
				if( landscape) {
					// Landscape pads each side by an eighth of the screen width, e.g. 135 px on a
					// screen 1080 px wide.
					final int pad = slideWidth / 8;
					slideInView.setPadding( pad, 0, pad, 0);
				}
				slideView.removeAllViews();
				slideView.addView( slideInView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// Slide in from right
				final Animation slideIn = new TranslateAnimation( slideWidth, 0, 0, 0);
				slideIn.setDuration( 400);
				slideView.startAnimation( slideIn);
				slideView.setVisibility( View.VISIBLE);
			} else {
				// Hide
				if( slideView.getAnimation() == null || slideView.getAnimation().hasEnded()) {
					// Slide out to right
					final TranslateAnimation slideOut = new TranslateAnimation( 0, slideWidth, 0, 0);
					slideOut.setDuration( 400);
					slideView.startAnimation( slideOut);
					slideOut.setAnimationListener( new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd( Animation animation) {
							slideView.setVisibility( View.GONE);
						}
						@Override
						public void onAnimationRepeat( Animation animation) {}
						@Override
						public void onAnimationStart( Animation animation) {}
					});
				}
			}
		}
	}

	public void setDarkMode( boolean mode) {
		// The adapter is notified only when the value actually changes.
		if( darkMode != mode) {
			darkMode = mode;
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	public void setShowMinorHand( boolean showMinorHand) {
		// Only stores the flag; unlike the other setters it does not notify the adapter.
		this.showMinorHand = showMinorHand;
	}

	public void setShowTextPanel( boolean mode) {
		if( showTextPanel != mode) {
			showTextPanel = mode;
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	public void setTextColor( int color) {
		if( textColor != color) {
			textColor = color;
			pager.getAdapter().notifyDataSetChanged();
		}
	}

	public void showHelp() {
		final ViewGroup slideView = findViewById( R.id.SlideView);
		slideView.removeAllViews();
		final View help = LayoutInflater.from( this).inflate( R.layout.help, null);
		slideView.addView( help);
		showSlideAnim( help);
	}
	
	public void showMore() {
		final ViewGroup slideView = findViewById( R.id.SlideView);
		slideView.removeAllViews();
		final View more = LayoutInflater.from( this).inflate( R.layout.more, null);
		slideView.addView( more);
		showSlideAnim( more);
	}

}
