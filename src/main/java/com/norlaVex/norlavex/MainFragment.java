/*
 * Drives the first tab, where two names get a compatibility percentage. init restores the last
 * saved pair from IONames, preloads an interstitial and wires the button. Each press logs an
 * Analytics event, may show the ad, hides the keyboard and disables both fields. It then computes
 * the score, saves the pair joined by SEPARATOR and starts MyAsyncTask, which counts the shown
 * percentage up and re-enables the fields at the end. The names and percentageResult fields are
 * also read by getMessage for MainActivity's share action.
 */
package com.norlaVex.norlavex;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainFragment extends Fragment implements IFragment {

	// region Attributes (fields)

	private EditText firstNameField;
	private EditText secondNameField;
	/**
	 * readFile appends characters to these fields, so they must start empty before it runs.
	 */
	private String currentName1 = "";
	private String currentName2 = "";
	/**
	 * Joins the two names in the saved file. readFile skips every '|' and switches to the second
	 * name at the first one, so "Ann||||||||Bob" restores as Ann and Bob.
	 */
	private static final String SEPARATOR = "||||||||";
	/**
	 * Holds the truncated value of the last computePercentage call and is used in getMessage, so
	 * it is 0 before any press.
	 */
	private int percentageResult = 0;
	private InterstitialAd interstitial;
	private FirebaseAnalytics mFirebaseAnalytics;

	// endregion

	// region Methods

	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Init Firebase
		mFirebaseAnalytics = FirebaseAnalytics.getInstance( requireContext() );
		return inflater.inflate( R.layout.main_fragment, container, false );
	}

	@Override
	public void onViewCreated( @NonNull View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		init();
	}

	private void init() {
		// Init or load attributes
		readFile();
		firstNameField = getView().findViewById( R.id.editText1 );
		firstNameField.setText( currentName1 );
		secondNameField = getView().findViewById( R.id.editText2 );
		secondNameField.setText( currentName2 );

		loadInterstitial();

		// Log the screen event
		mFirebaseAnalytics.logEvent( "NorlaVex__MainFragment", null );

		Button button1 = getView().findViewById( R.id.button1 );
		button1.setOnClickListener( v -> {
			Bundle bundle = new Bundle();
			bundle.putString( FirebaseAnalytics.Param.ITEM_ID, "buttonComputeCompatibilities" );
			bundle.putString( FirebaseAnalytics.Param.ITEM_NAME, "Launch" );
			bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "button" );
			mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SELECT_CONTENT, bundle );

			NorlaVexApp.cpt++;

			// An ad is shown when the shared counter leaves remainder 2 modulo 5, that is at
			// counts 2, 7, 12 and so on; every other press loads a new interstitial so one is
			// ready for the next showing.
			if ( NorlaVexApp.cpt % 5 == 2 ) {
				showInterstitial();
			}
			else {
				loadInterstitial();
			}

			// Masquer le clavier
			InputMethodManager imm = ( InputMethodManager ) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );

			if ( imm != null && getActivity().getWindow() != null && getActivity().getWindow().getCurrentFocus() != null ) {
				imm.hideSoftInputFromWindow( getActivity().getWindow().getCurrentFocus().getWindowToken(), 0 );
			}

			// The fields stay disabled until MyAsyncTask.onPostExecute, so the names cannot change
			// during the count-up.
			firstNameField.setEnabled( false );
			secondNameField.setEnabled( false );
			currentName1 = firstNameField.getText().toString();
			currentName2 = secondNameField.getText().toString();
			// The cast truncates, so a score of 13.8 displays as 13.
			percentageResult = ( int ) computePercentage( currentName1, currentName2 );
			TextView percentageView = getView().findViewById( R.id.textView3 );

			writeFile( currentName1 + SEPARATOR + currentName2 );

			MyAsyncTask asyncTask = new MyAsyncTask( percentageView );
			asyncTask.execute( percentageResult );
		} );
	}

	private void loadInterstitial() {
		AdRequest request = new AdRequest.Builder().build();

		// Appelle la méthode load du static
		InterstitialAd.load( getActivity().getApplicationContext(), getString( R.string.admob_interstitial_id ), request,
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded( @NonNull InterstitialAd interstitiel ) {
						// Each successful load replaces the stored ad; a failed load leaves the
						// previous one in place.
						interstitial = interstitiel;
						Log.i( "Main Activity", "onAdLoaded" );
					}
				} );
	}

	private void showInterstitial() {
		if ( NorlaVexApp.adsAllowed ) {
			if ( interstitial != null ) {
				interstitial.show( getActivity() );
			}
			else {
				Log.d( "TAG", "The interstitial ad wasn't ready yet." );
			}
		}
	}

	private void writeFile( String data ) {
		IONames.save( getActivity(), data );
	}

	private void readFile() {
		String data = IONames.read( getActivity() );
		if ( data != null ) {
			boolean isName = true;

			for ( int i = 0; i < data.length(); i++ ) {
				char c = data.charAt( i );

				if ( c == '|' ) {
					isName = false;
				}
				else {
					if ( isName ) {
						currentName1 += c;
					}
					else {
						currentName2 += c;
					}
				}
			}
		}
	}

	private void incGraphicScore( final TextView percentageView, final int percentage ) {
		for ( double cpt = 0; cpt <= percentage; cpt++ ) {
			final int temp = (int) cpt;
			Runnable changeText = new Runnable() {
				@Override
				public void run() {
					percentageView.setText( temp + getString( R.string.percentage_format ) );
				}
			};
			getActivity().runOnUiThread( changeText );

			try {
				Thread.sleep( 50 );
			}
			catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}

		// On s'assure que ca va en premier plan! #challenge
		Runnable changeText = new Runnable() {
			@Override
			public void run() {
				percentageView.setText( percentage + getString( R.string.percentage_format ) );
			}
		};
		getActivity().runOnUiThread( changeText );
	}

	/**
	 * Worked example: "ann" has one listed letter ('a'), adding 3 × 2.3 = 6.9, and "bob" has one
	 * ('o'), adding another 6.9, for 13.8. Each match adds the whole name length × 2.3, so
	 * repeated letters and longer names raise the score fast. Empty input returns 0 before any
	 * other step.
	 */
	static double computePercentage( String s1, String s2 ) {
		if ( "".equals( s1 ) || "".equals( s2 ) ) {
			return 0;
		}

		double percentage = 0;

		s1 = s1.toLowerCase();
		s2 = s2.toLowerCase();

		// Algo simple : En gros ca type que quelqu'un qui s'appele amour doit
		// etre avec quelqu'un qui s'appele amour
		// Du coup plus s1 et s2 contiennent de caractère de ce tableau, plus
		// l'amour est fort et plus le %
		// doit etre grand
		char[] amor = {'a', 'm', 'o', 'u', 'r', 'l', 'v', 'e', '\u043b', '\u044e', '\u0431', '\u043e', '\u0432', '\u044c'};

		for ( int i = 0; i < s1.length(); i++ ) {
			for ( int j = 0; j < amor.length; j++ ) {
				if ( amor[j] == s1.charAt( i ) ) {
					percentage += s1.length() * 2.3;
				}
			}
		}

		for ( int i = 0; i < s2.length(); i++ ) {
			for ( int j = 0; j < amor.length; j++ ) {
				if ( amor[j] == s2.charAt( i ) ) {
					percentage += s2.length() * 2.3;
				}
			}
		}

		// Cas particulier pour des personnes qui entrerait des noms avec d'autres alphabets
		if ( percentage == 0 ) {
			percentage = computeForOtherLanguages( s1, s2 );
		}

		// On boucle pour être entre 0 et 100
		if ( percentage >= 100 ) {
			// Scores at 100 or above fold back into range: 230 becomes 100 − 30 = 70, and exactly
			// 100 or 200 becomes 100.
			percentage = 100 - ( percentage % 100 );
		}

		return percentage;
	}

	private static double computeForOtherLanguages( String s1, String s2 ) {
		// Hash code pour garantir que deux prenoms identiques ont la meme valeur
		int hashCode1 = s1.hashCode();
		int hashCode2 = s2.hashCode();

		// On multiplie par des chiffres "magique"
		return Math.abs( (hashCode1 * 2.3) + (hashCode2 * 1.3) );
	}

	// endregion Methods

	// region Interfaces

	@Override
	public String getMessage() {
		return currentName1 + getString( R.string.plus_operator ) + currentName2 + getString( R.string.equals_operator ) + percentageResult;
	}

	// endregion Interfaces

	private class MyAsyncTask extends AsyncTask<Integer, Integer, Integer> {

		// region Attributes (fields)

		TextView percentageView;

		// endregion Attributes (fields)

		// region Constructors

		MyAsyncTask( final TextView percentageView ) {
			this.percentageView = percentageView;
		}

		// endregion Constructors

		// region Methods

		@Override
		protected Integer doInBackground( Integer... integers ) {
			// The task publishes every value from 0 to the target with a 50 ms pause between them,
			// so 40 gives 41 updates over about two seconds.
			for ( double cpt = 0; cpt <= integers[0]; cpt++ ) {
				publishProgress( ( int ) cpt );

				try {
					Thread.sleep( 50 );
				}
				catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}

			return integers[0];
		}

		@Override
		protected void onProgressUpdate( Integer... integers ) {
			percentageView.setText( integers[0] + percentageView.getContext().getString( R.string.percentage_format ) );
		}

		@Override
		protected void onPostExecute( Integer integer ) {
			// Sets the exact final value, then re-enables the fields that the click handler
			// disabled.
			percentageView.setText( integer + percentageView.getContext().getString( R.string.percentage_format ) );

			firstNameField.setEnabled( true );
			secondNameField.setEnabled( true );
		}

		// endregion Methods
	}
}
