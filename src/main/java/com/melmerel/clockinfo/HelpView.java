/*
 * A help panel that, once inflated, fills in recent changes and the app name and version, and
 * wires its buttons to methods of the hosting MainActivity. Each recent change that begins with a
 * version number is marked with a tick or a cross, depending on whether the installed version has
 * reached it.
 */
package com.melmerel.clockinfo;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.clock.AppLinkProvider;

public class HelpView extends LinearLayout {
	/**
	 * Group 1 captures the dotted number before the colon, an optional v or V prefix allowed:
	 * "v1.4.2: fixed layout" gives "1.4.2".
	 */
	private final Pattern versionPattern = Pattern.compile("[v|V]?([\\d\\.]+):.*");
	private MainActivity activity;

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if the view is inflated with any context other than a
        // MainActivity.
        this.activity = (MainActivity)context;
    }
    
    private void onWebPageClicked(AppLinkProvider links, View view) {
    	activity.showSlideAnim(null);
       	activity.openUri("/webpage", links.webpageUri());
    }

    private void onThisAppClicked(AppLinkProvider links, View view) {
    	activity.showSlideAnim(null);
    	
       	Uri marketappUri = links.marketAppUri();
		// Falls back to the default market URI when the provider returns none for this app.
		if (marketappUri == null) {
			marketappUri = links.marketDefaultAppUri();
		}
		activity.openUri("/marketapp-" + activity.getPackageName(), marketappUri);
    }

    /**
     * Compares dotted versions part by part as numbers, so 1.10 is above 1.9. A missing or empty
     * part counts as 0.
     */
    private static int compareVersions(String a, String b) {
    	final String[] x = a.split("\\."), y = b.split("\\.");
    	for (int i = 0; i < Math.max(x.length, y.length); i++) {
    		final String p = i < x.length ? x[i].replaceFirst("^0+", "") : "";
    		final String q = i < y.length ? y[i].replaceFirst("^0+", "") : "";
    		// Leading zeros are stripped, so a longer digit string is the larger number, and
    		// strings of equal length compare correctly as text. For example, "10" against "9"
    		// gives 1 from the lengths, "07" against "7" gives 0, and "1.0" against "1" is equal.
    		final int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
    		if (c != 0) {
    			return c;
    		}
    	}
    	return 0;
    }

    private void onMoreClicked(View view) {
    	activity.showMore();
    }

    private void onOptionsClicked(View view) {
    	activity.showOptions();
    }


    private void onCloseClicked(View view) {
    	activity.showSlideAnim(null);
    }


    
    
    
    @Override
    public void onFinishInflate () {
    	super.onFinishInflate();
    	final AppLinkProvider links = activity.getAppLinks();
    	TextView recentChangesText = findViewById(R.id.helpRecentChanges);
    	// When there are no recent changes, the text view is left as the layout defines it.
    	if (recentChangesText != null && !TextUtils.isEmpty(activity.getRecentChanges())) {
    		// Recent Changes: <recent changes>
    		recentChangesText.setText(null);
    		recentChangesText.append(Html.fromHtml("<b>Recent Changes:</b>"));    		
    		// Entries are separated by '|', and each one goes on its own line below the heading.
    		for (String recentChange: activity.getRecentChanges().split("\\|")) {
    			recentChangesText.append("\n");    			
    			Matcher versionMatcher = versionPattern.matcher(recentChange);
    			// Entries that do not match the pattern, or any entry when the installed version
    			// name is unknown, are shown without a mark.
    			if (App.versionName != null && versionMatcher.matches()) {
        			// Mark whether this change is already in the installed version
    				recentChangesText.append(compareVersions(App.versionName, versionMatcher.group(1)) >= 0 ? "\u2713 " : "\u2717 ");
        		}
    			recentChangesText.append(recentChange);
    		}
    		recentChangesText.setVisibility(View.VISIBLE);
    	}
    	
    	// Each button forwards to a private handler, which in turn calls back into the activity.
    	findViewById(R.id.buttonShowWebPage).setOnClickListener(
    			new OnClickListener() {
        	public void onClick(View view) { onWebPageClicked(links, view); }
        });
    	findViewById(R.id.buttonShowThisApp).setOnClickListener(
    			new OnClickListener() {
        	public void onClick(View view) { onThisAppClicked(links, view); }
        });
		((TextView)findViewById(R.id.helpCopyright)).setText(
				App.appName + " v" + App.versionName + "\n\u00a92010-2021 Sample Software Co");
    	findViewById(R.id.button_more).setOnClickListener(
    			new OnClickListener() {
        	public void onClick(View view) { onMoreClicked(view); }
        });
    	findViewById(R.id.button_opts).setOnClickListener(
    			new OnClickListener() {
        	public void onClick(View view) { onOptionsClicked(view); }
        });
    	findViewById(R.id.button_close).setOnClickListener(
    			new OnClickListener() {
           	public void onClick(View view) { onCloseClicked(view); }
       });
    }

}
