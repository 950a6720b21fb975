/*
 * Builds Uri values that point at this application, or at a wider listing, from string resources
 * read through the context held since construction. The two market methods fill a format resource
 * with the running package name, and the default variant also passes App.marketUriArgument. The
 * other two methods read a fixed resource string. Each call reads the resource again, so nothing
 * is cached between calls.
 */
package app.clock;

import android.content.Context;
import android.net.Uri;

import com.melmerel.clockinfo.App;
import com.melmerel.clockinfo.R;

/**
 * Provides links (web URL or market app URI) to the application.
 */
public class AppLinkProvider 
    {
    //=========================================================================

    private final Context context;


    //=========================================================================

    
    public AppLinkProvider(Context context) 
        {
        this.context = context;        
        }
    //-------------------------------------------------------------------------


    public Uri marketAppUri()
        {
        // The package name comes from the running context, so the link matches the package id the
        // app is actually installed under.
        final String appUriStr = this.context.getString(
                R.string.market_app_uri_mf, this.context.getPackageName());

        return appUriStr == null ? null : Uri.parse(appUriStr);
        }
    //-------------------------------------------------------------------------


    public Uri marketDefaultAppUri()
        {
        // The same package id is the first format argument; App.marketUriArgument is the second
        // and is read on every call.
        final String appUriStr = this.context.getString(
                R.string.market_default_app_uri_mf, this.context.getPackageName(), App.marketUriArgument);

        return appUriStr == null ? null : Uri.parse(appUriStr);
        }
    //-------------------------------------------------------------------------


    public Uri marketMoreUri()
        {
        final String appUriStr = this.context.getString(R.string.market_more_uri);

        return appUriStr == null ? null : Uri.parse(appUriStr);
        }
    //-------------------------------------------------------------------------


    public Uri webpageUri()
        {
        return Uri.parse(this.context.getString(R.string.webpage_uri));
        }
    //=========================================================================

    
}
