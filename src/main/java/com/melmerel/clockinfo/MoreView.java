/*
 * Slide-in panel whose buttons open the web page or the more-apps link, show help, or close the
 * slide. The constructor casts its context to MainActivity, so it must be inflated by that
 * activity. onFinishInflate wires the buttons once the child views exist; both link buttons hide
 * the slide before opening their URI.
 */
package com.melmerel.clockinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.clock.AppLinkProvider;

public class MoreView extends LinearLayout {
    private MainActivity activity;

    public MoreView( Context context, AttributeSet attrs) {
        super( context, attrs);
        activity = (MainActivity)context;
    }

    private void openWebPage( AppLinkProvider links, View v) {
        activity.showSlideAnim( null);
        activity.openUri( "/webpage", links.webpageUri());
    }

    private void openMarketApps( AppLinkProvider links, View v) {
        activity.showSlideAnim( null);
        activity.openUri( "/marketapps", links.marketMoreUri());
    }

    private void showHelp( View v) {
        activity.showHelp();
    }

    private void closeSlide( View v) {
        activity.showSlideAnim( null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The activity creates its link provider at the start of onCreate, before this panel can
        // be shown.
        AppLinkProvider links = activity.getAppLinks();
        findViewById( R.id.button_view_web).setOnClickListener( v-> openWebPage( links, v));
        findViewById( R.id.button_more_apps).setOnClickListener( v->openMarketApps( links, v));
        findViewById( R.id.button_help).setOnClickListener( v->showHelp( v));
        findViewById( R.id.button_close).setOnClickListener( v->closeSlide( v));
    }
}
