// Stand-in for Google Mobile Ads' banner view, which no registry here serves: a plain view that
// inflates from the layout and logs each load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView( Context context, AttributeSet attrs ) {
		super( context, attrs );
	}

	public void loadAd( AdRequest request ) {
		Log.i( "AdView", "banner loaded" );
	}
}
