/*
 * Runs the app's single screen: a two-tab pager, a toolbar menu, a launch-count rating prompt and
 * a banner ad. onCreate connects ViewPager2 to the TabLayout and sends toolbar clicks to the same
 * actions as onOptionsItemSelected. It then reads the stored launch count from IOScores, shows the
 * rating dialog at a few set counts and loads the banner. onDestroy writes the count back plus
 * one. Menu actions either share the visible page's message, open the store listing, send the
 * launcher icon to an Instagram story through FileProvider, or switch the locale and restart the
 * activity.
 */
package com.norlaVex.norlavex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

	// region Attributes (fields)

	private InterstitialAd interstitial;
	private AdView adView;
	/**
	 * Launch counter, boxed because IOScores.readScores can return null; it is loaded in onCreate
	 * and saved incremented in onDestroy.
	 */
	private Integer nbUses = 0;

	private ViewPager2 viewPager;
	private TabLayout tabLayout;

	/**
	 * Once KEY_NEVER_RATE is true in this preferences file, the rating prompt is never shown
	 * again; popupDialog sets it from both the rate-now and the never buttons.
	 */
	private static final String PREF_NAME = "NorlaVexPrefs";
	private static final String KEY_NEVER_RATE = "never_rate";

	// endregion Attributes (fields)

	// region Methods

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( null );

		setContentView( R.layout.activity_main );

		viewPager = findViewById( R.id.view_pager );
		tabLayout = findViewById( R.id.tab_layout );

		ViewPagerAdapter adapter = new ViewPagerAdapter( this );
		viewPager.setAdapter(adapter);

		// Position 0 gets the two_names title and every other position gets Contacts, matching
		// ViewPagerAdapter, where 0 is MainFragment.
		new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
			if (position == 0) {
				tab.setText(R.string.two_names);

			} else {
				tab.setText(R.string.Contacts);

			}
		}).attach();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayUseLogoEnabled(true);
		}

		// Same actions as onOptionsItemSelected for the items listed here; this listener replaces
		// the action bar's own, so unmatched ids are handed on to onOptionsItemSelected.
		toolbar.setOnMenuItemClickListener(item -> {
			int id = item.getItemId();

			if( id == R.id.menu_hide_ads) {
				hideAdsPermanently();
				return true;

			} else if( id == R.id.menu_rate_app) {
				rateApp();
				return true;

			} else if( id == R.id.menu_share_instagram) {
				shareOnInstagram();
				return true;

			} else if( id == R.id.menu_change_language) {
				showLanguageDialog();
				return true;
			}
			
			return onOptionsItemSelected( item );
		});

		// nbUses is the stored count, 0 on a fresh install; onDestroy saves it plus one, so every
		// destroyed session adds one.
		nbUses = IOScores.readScores( this );
		if ( nbUses == null ) {
			nbUses = 0;
		}
		SharedPreferences prefs = getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
		boolean neverRate = prefs.getBoolean( KEY_NEVER_RATE, false );

		// The prompt appears only on a launch whose stored count is exactly one of these values: a
		// stored 4 shows nothing, and after the next destroy saves 5, the following launch shows
		// it.
		if ( !neverRate && nbUses != null && ( nbUses == 2 || nbUses == 5 || nbUses == 10 || nbUses == 20 || nbUses == 50 || nbUses == 100 ) ) {
			popupDialog();
		}

		onCreateAd();
	}

	/**
	 * The banner is bound and loaded only if ads are allowed at this moment; otherwise adView
	 * stays null, which hideAdsPermanently checks.
	 */
	private void onCreateAd() {
		if ( NorlaVexApp.adsAllowed ) {
			// Charger la bannière
			adView = findViewById( R.id.adView );
			AdRequest request = new AdRequest.Builder().build();
			adView.loadAd( request );
		}
	}

	private void hideAdsPermanently() {
		// The banner is only bound when ads were allowed at startup
		if ( adView != null ) {
			adView.setVisibility( View.GONE );
		}
		// Clears the flag that onCreateAd and MainFragment.showInterstitial test, so later banner
		// loads and fragment interstitials are skipped.
		NorlaVexApp.adsAllowed = false;
	}

	/**
	 * Requests a new interstitial and shows it as soon as it arrives, instead of keeping it for
	 * later.
	 */
	private void showInterstitial() {
		AdRequest request = new AdRequest.Builder().build();

		// Appelle la méthode load du static
		InterstitialAd.load( this, getString( R.string.admob_interstitial_id ), request,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded( @NonNull InterstitialAd interstitiel ) {
						interstitial = interstitiel;
						Log.i( "Main Activity", "onAdLoaded" );
						if ( interstitial != null ) {
							interstitial.show( MainActivity.this );
						}
						else {
							Log.d( "TAG", "The interstitial ad wasn't ready yet." );
						}
					}
				} );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.activity_main, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		int id = item.getItemId();

		// Builds a text/plain share of the visible page's message, the share suffix and the app
		// link, offered through a chooser.
		if ( id == R.id.menu_settings ) {
			Intent intent = new Intent( Intent.ACTION_SEND );
			intent.setType( "text/plain" );

			String link = NorlaVexApp.getLink( this );

			// Get message of the current fragment ( "f" + index of fragment)
			ViewPagerAdapter adapter = ( ViewPagerAdapter ) viewPager.getAdapter();

			if ( adapter != null ) {
				// FragmentStateAdapter tags each fragment "f" plus its item id, and the default
				// ids equal positions, so this finds the visible page; if that page is not an
				// IFragment, nothing is shared.
				Fragment fragment = getSupportFragmentManager().findFragmentByTag( "f" + viewPager.getCurrentItem() );

				if ( fragment instanceof IFragment ) {
					String shareMessage = ( ( IFragment ) fragment ).getMessage() + getString( R.string.share_message_suffix ) + link;
					intent.putExtra( Intent.EXTRA_TEXT, shareMessage );

					startActivity( Intent.createChooser( intent, getString( R.string.share_with ) ) );
				}
			}
		}
		else if ( id == R.id.menu_rate_app ) {
			rateApp();
		}
		else if ( id == R.id.menu_share_instagram ) {
			shareOnInstagram();
		}
		else if ( id == R.id.menu_change_language ) {
			showLanguageDialog();
		}

		// Reports every id as handled, including ids passed on by the toolbar listener that match
		// no branch here.
		return true;
	}

	private void rateApp() {
		Intent intent;

		try {
			// The market scheme needs a store app; if no activity handles it,
			// ActivityNotFoundException falls back to NorlaVexApp.getMarketIntent.
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + getString( R.string.app_package_name ) ) );
			startActivity( intent );
		}
		catch ( android.content.ActivityNotFoundException ignored ) {
			intent = NorlaVexApp.getMarketIntent( this );
			startActivity( intent );
		}
	}

	private void popupDialog() {
		new MaterialAlertDialogBuilder( this )
				.setTitle( R.string.rate_this_app )
				.setMessage( R.string.rate_app_message )
				.setPositiveButton( R.string.rate_now, ( dialogInterface, i ) -> {
					rateApp();

					// If the user gives a rate, update preference to no more display the dialog.
					SharedPreferences.Editor editor = getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE ).edit();
					editor.putBoolean( KEY_NEVER_RATE, true );
					editor.apply();
				} )
				.setNegativeButton( R.string.later, ( dialogInterface, i ) -> {
					// Only dismiss the dialog, so it can show again at a later use
					dialogInterface.dismiss();
				} )
				.setNeutralButton( R.string.never, ( dialogInterface, i ) -> {
					SharedPreferences.Editor editor = getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE ).edit();
					editor.putBoolean( KEY_NEVER_RATE, true );
					editor.apply();
					dialogInterface.dismiss();
				} )
				.show();
	}

	private void shareOnInstagram() {
		// Writes the launcher icon to the cache as a PNG and gets a content URI for it; a null
		// result means writing failed, and the share is dropped silently.
		Uri imageUri = getUriFromDrawable( this, R.drawable.ic_launcher, "logo_to_share.png" );

		if ( imageUri == null ) {
			return;
		}

		Intent shareIntent = new Intent( "com.instagram.share.ADD_TO_STORY" );
		shareIntent.setDataAndType( imageUri, "image/png" );
		// Without this grant, the receiving app could not open the content URI.
		shareIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

		// A null result means no installed app handles the story action, so the user is sent to
		// the Instagram store page instead: the market scheme first, then the web URL if no store
		// app exists.
		if ( getPackageManager().resolveActivity( shareIntent, 0 ) != null ) {
			startActivity( shareIntent );
		}
		else {
			try {
				startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.instagram.android" ) ) );
			}
			catch ( android.content.ActivityNotFoundException anfe ) {
				startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=com.instagram.android" ) ) );
			}
		}
	}

	private Uri getUriFromDrawable( Context context, int drawableId, String fileName ) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource( context.getResources(), drawableId );
			// Each share overwrites the same file under cache/images. The FileProvider authority
			// and its configured paths must cover this folder, or getUriForFile throws
			// IllegalArgumentException.
			File cachePath = new File( context.getCacheDir(), "images" );
			cachePath.mkdirs(); // don't forget to make the directory

			File file = new File( cachePath, fileName );
			FileOutputStream stream = new FileOutputStream( file );
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );
			stream.close();

			return FileProvider.getUriForFile( context, context.getPackageName() + ".provider", file );
		}
		catch ( IOException e ) {
			e.printStackTrace();
			return null;
		}
	}

	private void showLanguageDialog() {
		final String[] languages = {
				"English", "Español", "Français", "Italiano", "Português", "Русский",
				"हिंदी", "বাংলা", "తెలుగు", "தமிழ்", "മലയാളം", "मराठी", "中文 (简体)",
				"中文 (繁體)", "中文 (香港)", "Deutsch", "العربية", "日本語", "한국어", "isiZulu",
				"Bahasa Indonesia", "فارسی"
		};
		// The codes run parallel to the languages array, and which indexes both, so the two arrays
		// must keep the same length and order. Region variants use the resource-qualifier form,
		// such as zh-rCN.
		final String[] languageCodes = {
				"en", "es", "fr", "it", "pt", "ru", "hi", "bn", "te", "ta", "ml", "mr", "zh-rCN",
				"zh-rTW", "zh-rHK", "de", "ar", "ja", "ko", "zu", "in", "fa"
		};

		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setTitle( R.string.change_language );
		builder.setItems( languages, ( dialog, which ) -> {
			String langCode = languageCodes[ which ];
			setLocale( langCode );
		});
		
		builder.create().show();
	}

	private void setLocale(String lang) {
		// For example, "zh-rTW" splits into "zh" and "TW", giving Locale("zh", "TW"), while "en"
		// has no "-r" and gives Locale("en").
		String[] parts = lang.split("-r");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = locale;
		// Only resources loaded after this update use the new locale, so the activity finishes and
		// starts afresh to inflate its views and strings again.
		res.updateConfiguration(conf, dm);
		Intent refresh = new Intent(this, MainActivity.class);
		finish();
		startActivity(refresh);
	}

	/**
	 * On destroy : write the new nbUses in the file and indicate the new count of uses
	 */
	@Override
	protected void onDestroy() {
		// The pre-increment saves one more than was loaded. This runs on every destroy, including
		// the finish called by setLocale.
		IOScores.saveScores( this, ++nbUses );

		super.onDestroy();
	}

	// endregion Methods
}
