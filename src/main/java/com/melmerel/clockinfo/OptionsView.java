/*
 * Options panel that picks the time type, toggles the minor hand, the text panel and dark mode,
 * and chooses the text colour. onFinishInflate builds one radio button per entry of
 * TIME_TYPE_NAMES, seeds every control from the activity's current state, then routes each change
 * back to the matching MainActivity setter. The constructor casts its context to MainActivity, so
 * the panel must be inflated by that activity.
 */
package com.melmerel.clockinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class OptionsView extends LinearLayout {
	private MainActivity activity;
	public OptionsView( Context context, AttributeSet attrs) {
		super( context, attrs);
		activity = (MainActivity)context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		final RadioGroup viewTypesGroup = findViewById( R.id.rg_options);
		final LayoutParams layoutParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		viewTypesGroup.setLayoutParams( layoutParams);
		viewTypesGroup.setOrientation( RadioGroup.VERTICAL);
		viewTypesGroup.setGravity( Gravity.FILL_HORIZONTAL);
		for( int i = 0; i < MainActivity.TIME_TYPE_NAMES.length; i++) {
			final RadioButton viewTypeButton = new RadioButton( activity);
			// The button id is the view type index, which the listener passes to showViewType.
			viewTypeButton.setId( i);
			viewTypeButton.setText( MainActivity.TIME_TYPE_NAMES[i]);
			// Only the current type starts checked, and this is set before the listener is
			// attached, so seeding does not call back into the activity.
			viewTypeButton.setChecked( activity.getCurrentViewType() == i);
			viewTypeButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
					if( isChecked) {
						activity.showViewType( buttonView.getId());
					}
				}
			});
			// Adding the buttons to the RadioGroup makes them mutually exclusive.
			viewTypesGroup.addView( viewTypeButton);
		}
		final CheckBox showMinorHand = findViewById( R.id.cb_showMinorHand);
		// Seeded before its listener is attached, so only user changes reach the setter; the two
		// checkboxes below follow the same order.
		showMinorHand.setChecked( activity.isShowMinorHand());
		showMinorHand.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				activity.setShowMinorHand( isChecked);
			}
		});
		final CheckBox showTextPanel = findViewById( R.id.cb_showTextPanel);
		showTextPanel.setChecked( activity.isShowTextPanel());
		showTextPanel.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				activity.setShowTextPanel( isChecked);
			}
		});
		final CheckBox darkMode = findViewById( R.id.cb_darkMode);
		darkMode.setChecked( activity.isDarkMode());
		darkMode.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				activity.setDarkMode( isChecked);
			}
		});
		final ColorRadioGroup textColorGroup = findViewById( R.id.rg_textColor);
		final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
				if( isChecked) {
					// Each color button's tag holds the Integer index of its colour; any other tag makes
					// this cast fail.
					final int color = (Integer)buttonView.getTag();
					activity.setTextColor( color);
				}
			}
		};
		// The group receives the colour values, the current text colour and checkListener, and
		// builds the colour buttons from them.
		textColorGroup.addColorButtons( MainActivity.PANEL_COLORS, activity.getTextColor(), checkListener);
		findViewById( R.id.button_help).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				activity.showHelp();
			}
		});
		findViewById( R.id.button_close).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				activity.showSlideAnim( null);
			}
		});
	}

}
