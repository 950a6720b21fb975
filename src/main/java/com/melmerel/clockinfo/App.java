package com.melmerel.clockinfo;

/**
 * The application's name and version, shown in the help panel and stored with the preferences.
 */
public class App {
	public static final String appName = "Clock Info";
	/**
	 * VERSION copies this, so the stored version and the help text change together.
	 */
	public static final String versionName = "2.1";
	/**
	 * Stored in the preferences as "version" when the activity stops.
	 */
	public static final String VERSION = versionName;
	/**
	 * Second argument of the market_default_app_uri_mf link, naming where the link was followed.
	 */
	public static final String marketUriArgument = "referrer=help";
}
