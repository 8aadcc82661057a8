/*
 * Exercises MainActivity's names page, and its static helpers are shared with the other test
 * classes for starting the activity, pressing and waiting. A press disables both fields and counts
 * the score up over time; the wait helper sleeps and drains the main looper until the first field
 * is enabled again. The score rule is also checked directly through
 * MainFragment.computePercentage, with expected values worked out at 2.3 per letter point.
 */
package com.norlaVex.norlavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith( RobolectricTestRunner.class )
public class MainFragmentTest {

	@Before
	public void allowAdsFromTheFirstPress() {
		// NorlaVexApp's fields are static and keep their values between tests, so before each test
		// ads are switched on and cpt is reset to 0.
		NorlaVexApp.adsAllowed = true;
		NorlaVexApp.cpt = 0;
	}

	static MainActivity start() {
		// setup takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity( MainActivity.class ).setup().get();
	}

	static void clickToolbar( MainActivity activity, int itemId ) {
		( ( Toolbar ) activity.findViewById( R.id.toolbar ) ).getMenu().performIdentifierAction( itemId, 0 );
		// Drains the main looper so whatever the menu action posts has run before the caller
		// checks.
		shadowOf( Looper.getMainLooper() ).idle();
	}

	static void pressCompute( MainActivity activity, String first, String second ) {
		( ( EditText ) activity.findViewById( R.id.editText1 ) ).setText( first );
		( ( EditText ) activity.findViewById( R.id.editText2 ) ).setText( second );
		// Does not idle: callers check the disabled fields at once, and awaitScore drives the
		// rest.
		activity.findViewById( R.id.button1 ).performClick();
	}

	/** The texts textView3 shows until the fields are enabled again. */
	static Set<String> awaitScore( MainActivity activity ) throws InterruptedException {
		Set<String> shown = new LinkedHashSet<>();
		EditText first = activity.findViewById( R.id.editText1 );
		// At most 1000 rounds of 20 ms, about 20 seconds; it returns an empty set if editText1 is
		// already enabled, and returns without failing if the time runs out.
		for ( int i = 0; i < 1000 && !first.isEnabled(); i++ ) {
			// The real sleep gives work off the main looper time to progress; idling then runs
			// what it posted.
			Thread.sleep( 20 );
			shadowOf( Looper.getMainLooper() ).idle();
			// The LinkedHashSet keeps each distinct text once, in the order first shown.
			shown.add( ( ( TextView ) activity.findViewById( R.id.textView3 ) ).getText().toString() );
		}
		return shown;
	}

	@Test
	public void twoNamesDisableTheFieldsAndCountUpToTheScore() throws InterruptedException {
		MainActivity activity = start();
		pressCompute( activity, "amour", "love" );
		assertFalse( activity.findViewById( R.id.editText1 ).isEnabled() );
		assertFalse( activity.findViewById( R.id.editText2 ).isEnabled() );

		Set<String> shown = awaitScore( activity );
		// More than two distinct texts means the score was shown in steps, not set at once.
		assertTrue( shown.size() > 2 );
		// computePercentage gives 94.3 for this pair; the page shows the whole number and a
		// percent sign.
		assertEquals( "94 %", ( ( TextView ) activity.findViewById( R.id.textView3 ) ).getText().toString() );
		assertTrue( activity.findViewById( R.id.editText2 ).isEnabled() );

		pressCompute( activity, "", "love" );
		awaitScore( activity );
		// An empty first name scores 0.
		assertEquals( "0 %", ( ( TextView ) activity.findViewById( R.id.textView3 ) ).getText().toString() );

		// the screen is closed while the score still counts up
		ActivityController<MainActivity> closed = Robolectric.buildActivity( MainActivity.class ).setup();
		pressCompute( closed.get(), "amour", "love" );
		// Destroying the screen mid-count must not stop the count from finishing on the closed
		// activity's views.
		closed.pause().stop().destroy();
		awaitScore( closed.get() );
		assertEquals( "94 %", ( ( TextView ) closed.get().findViewById( R.id.textView3 ) ).getText().toString() );
	}

	@Test
	public void theLastPairIsShownAtTheNextStart() throws InterruptedException {
		MainActivity activity = start();
		pressCompute( activity, "Bob", "Zed" );
		awaitScore( activity );

		MainActivity next = start();
		// The pair from the last finished press is restored into both fields of a new activity.
		assertEquals( "Bob", ( ( EditText ) next.findViewById( R.id.editText1 ) ).getText().toString() );
		assertEquals( "Zed", ( ( EditText ) next.findViewById( R.id.editText2 ) ).getText().toString() );
	}

	@Test
	public void interstitialShowsOnPresses2And7WhileAdsAreAllowed() throws InterruptedException {
		MainActivity activity = start();
		StringBuilder showTurns = new StringBuilder();
		for ( int press = 1; press <= 12; press++ ) {
			// Hiding ads before press 8 means presses 8 to 12 show none; with cpt at 0 the two
			// shows fall on presses 2 and 7.
			if ( press == 8 ) {
				clickToolbar( activity, R.id.menu_hide_ads );
			}
			// The stub InterstitialAd logs under this tag on each show, so a longer log after a
			// press marks a shown ad.
			int shown = ShadowLog.getLogsForTag( "InterstitialAd" ).size();
			pressCompute( activity, "", "" );
			awaitScore( activity );
			if ( ShadowLog.getLogsForTag( "InterstitialAd" ).size() > shown ) {
				showTurns.append( press ).append( ' ' );
			}
		}
		assertEquals( "2 7 ", showTurns.toString() );
	}

	@Test
	public void computePercentageRules() {
		// an empty name gives 0
		assertEquals( 0, MainFragment.computePercentage( "", "love" ), 0 );
		assertEquals( 0, MainFragment.computePercentage( "amour", "" ), 0 );
		// each letter from the table adds its name's length x 2.3, in either case, Cyrillic too
		assertEquals( 94.3, MainFragment.computePercentage( "AMOUR", "Love" ), 1e-9 );
		// Six table letters in a six-letter name give 36 points, × 2.3 = 82.8; xyz adds none.
		assertEquals( 82.8, MainFragment.computePercentage( "Любовь", "xyz" ), 1e-9 );
		// 100 or more folds back: 9 x 9 x 2.3 + 2.3 = 188.6 gives 100 - 88.6
		assertEquals( 11.4, MainFragment.computePercentage( "amourlove", "a" ), 1e-9 );
		// no letter from the table: a value from the names themselves, the same in either case,
		// within 0 to 100 also where their hash codes are below zero
		double other = MainFragment.computePercentage( "Dzhigit", "慕容复" );
		assertTrue( other > 0 && other <= 100 );
		assertEquals( other, MainFragment.computePercentage( "DZHIGIT", "慕容复" ), 0 );
		assertNotEquals( other, MainFragment.computePercentage( "Dzhigit", "欧阳修" ), 0 );
	}
}
