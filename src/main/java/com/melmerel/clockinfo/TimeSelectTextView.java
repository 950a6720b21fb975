/*
 * Shows a date as StandardTime's format followed by the default zone's short name, choosing the
 * daylight or standard name for that date.
 */
package com.melmerel.clockinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;
import java.util.TimeZone;

import app.time.StandardTime;

public class TimeSelectTextView extends TextView {
	/**
	 * Looked up once, when the class loads.
	 */
	private static final TimeZone DEFAULT_ZONE = TimeZone.getDefault();

	public TimeSelectTextView( Context context, AttributeSet attrs) {
		super( context, attrs);
	}

	public void setDate( Date date) {
		final StringBuilder b = new StringBuilder( StandardTime.format( date)).append( ' ')
			.append( DEFAULT_ZONE.getDisplayName( DEFAULT_ZONE.inDaylightTime( date), TimeZone.SHORT));
		setText( b.toString());
	}

}
