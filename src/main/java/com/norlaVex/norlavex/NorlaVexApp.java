package com.norlaVex.norlavex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Class which describe our App behavior.
 * <p>
 *     The {@link #samsung}, {@link #googlePlay}, {@link #amazon} and {@link #opera} flags
 *     tell which store the .apk is distributed on.
 * </p>
 */
public class NorlaVexApp extends Application {
    protected static final boolean samsung = false;
    protected static final boolean opera = false;
    protected static final boolean googlePlay = true;
    protected static final boolean amazon = false;
    /**
     * Unlike the store flags this is not final and can change while the app runs.
     */
    protected static boolean adsAllowed = true;

    /**
     * Static, so it resets to 0 whenever the process restarts.
     */
    protected static int cpt = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseAnalytics.getInstance(this);
    }

    protected static String getLink(Context context) {
        // Plain concatenation of two resources, so the prefix must already contain any separator
        // the URI needs.
        return context.getString(R.string.google_play_prefix) + context.getString(R.string.app_package_name);
    }

    protected static Intent getMarketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(getLink(context)));
    }
}
