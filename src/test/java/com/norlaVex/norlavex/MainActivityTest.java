/*
 * Checks MainActivity's screen, its toolbar actions and what it stores across starts, under
 * Robolectric. Most tests start the activity and click toolbar items through MainFragmentTest's
 * helpers. They then inspect the intents the shadow activity records, the dialogs Robolectric
 * tracks or the stored values. Within one test, the use count read through IOScores and the
 * never_rate preference carry over from one activity to the next, and the counting and rating
 * tests depend on that.
 */
package com.norlaVex.norlavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {

	@Test
	public void startShowsToolbarMenuTabsNamesPageAndBanner() {
		MainActivity activity = MainFragmentTest.start();

		assertEquals( 5, ( ( Toolbar ) activity.findViewById( R.id.toolbar ) ).getMenu().size() );
		TabLayout tabs = activity.findViewById( R.id.tab_layout );
		assertEquals( 2, tabs.getTabCount() );
		assertEquals( activity.getString( R.string.two_names ), tabs.getTabAt( 0 ).getText() );
		assertEquals( activity.getString( R.string.Contacts ), tabs.getTabAt( 1 ).getText() );
		// ViewPager2's adapter tags the first page fragment "f0".
		assertTrue( activity.getSupportFragmentManager().findFragmentByTag( "f0" ) instanceof MainFragment );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.adView ).getVisibility() );
	}

	@Test
	public void everyDestroyStoresTheUseCountPlusOneFromAFreshInstall() {
		// Robolectric gives each test fresh storage, so the first destroy storing 1 means
		// onDestroy stores the count it found plus one.
		ActivityController<MainActivity> first = Robolectric.buildActivity( MainActivity.class ).setup();
		first.destroy();
		assertEquals( Integer.valueOf( 1 ), IOScores.readScores( first.get() ) );

		// The second activity finds the 1 left by the first in this same test and stores 2.
		ActivityController<MainActivity> second = Robolectric.buildActivity( MainActivity.class ).setup();
		second.destroy();
		assertEquals( Integer.valueOf( 2 ), IOScores.readScores( second.get() ) );
	}

	@Test
	public void ratingPromptShowsOnListedCountsUntilNeverOrRateNow() {
		// Whether the prompt shows depends on the use count saved before the start: 3 gives no
		// dialog, while 2, 5 and 20 below each give one.
		startWithUses( 3 );
		assertNull( ShadowDialog.getLatestDialog() );

		startWithUses( 2 );
		// The negative button closes the prompt without setting never_rate.
		answerRatingPrompt( DialogInterface.BUTTON_NEGATIVE );
		assertFalse( neverRate() );

		startWithUses( 5 );
		// The neutral button sets never_rate, after which the start with 10 shows no prompt.
		answerRatingPrompt( DialogInterface.BUTTON_NEUTRAL );
		assertTrue( neverRate() );
		// Clears the tracked latest dialog so the null check below sees only what the next start
		// shows.
		ShadowDialog.reset();
		startWithUses( 10 );
		assertNull( ShadowDialog.getLatestDialog() );

		// commit writes at once, so the start below finds never_rate unset and can prompt again.
		neverRatePrefs().edit().clear().commit();
		MainActivity activity = startWithUses( 20 );
		// The positive button both sets never_rate and opens the store page, which the shadow
		// activity records as its next started intent.
		answerRatingPrompt( DialogInterface.BUTTON_POSITIVE );
		assertTrue( neverRate() );
		Intent rate = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, rate.getAction() );
		assertEquals( "market://details?id=com.norlaVex.norlavex", rate.getDataString() );
	}

	private static MainActivity startWithUses( int uses ) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity( MainActivity.class );
		// Saved between building and setup, before onCreate runs, so the start reads this count.
		IOScores.saveScores( controller.get(), uses );
		return controller.setup().get();
	}

	private static void answerRatingPrompt( int button ) {
		AlertDialog dialog = ( AlertDialog ) ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		// The title view comes from AppCompat's alert layout; matching its text tells the rating
		// prompt apart from any other dialog.
		TextView title = dialog.findViewById( androidx.appcompat.R.id.alertTitle );
		assertEquals( dialog.getContext().getString( R.string.rate_this_app ), title.getText().toString() );
		// Idling runs the work the click posts before the caller checks never_rate or started
		// intents.
		dialog.getButton( button ).performClick();
		shadowOf( Looper.getMainLooper() ).idle();
	}

	private static SharedPreferences neverRatePrefs() {
		// The file and key holding the rating choice; never_rate reads false until a button sets
		// it.
		return RuntimeEnvironment.getApplication().getSharedPreferences( "NorlaVexPrefs", Context.MODE_PRIVATE );
	}

	private static boolean neverRate() {
		return neverRatePrefs().getBoolean( "never_rate", false );
	}

	@Test
	public void shareSendsTheVisiblePagesMessageWithTheStoreLink() throws InterruptedException {
		MainActivity activity = MainFragmentTest.start();
		// The count-up must finish first so the message holds the final score; the shared text
		// carries the whole 94 where computePercentage gives 94.3.
		MainFragmentTest.pressCompute( activity, "amour", "love" );
		MainFragmentTest.awaitScore( activity );
		String suffixAndLink = activity.getString( R.string.share_message_suffix )
				+ "https://play.google.com/store/apps/details?id=com.norlaVex.norlavex";

		// Clicking menu_settings shares: on the first page the message is the names and score,
		// then the fixed suffix and store link.
		MainFragmentTest.clickToolbar( activity, R.id.menu_settings );
		assertEquals( "amour + love = 94" + suffixAndLink, sharedText( activity ) );

		( ( ViewPager2 ) activity.findViewById( R.id.view_pager ) ).setCurrentItem( 1 );
		shadowOf( Looper.getMainLooper() ).idle();
		MainFragmentTest.clickToolbar( activity, R.id.menu_settings );
		// On the contacts page only the suffix and link are shared.
		assertEquals( suffixAndLink, sharedText( activity ) );
	}

	private static String sharedText( MainActivity activity ) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next share
		// in order.
		Intent chooser = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		assertEquals( activity.getString( R.string.share_with ), chooser.getStringExtra( Intent.EXTRA_TITLE ) );
		Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND, send.getAction() );
		return send.getStringExtra( Intent.EXTRA_TEXT );
	}

	@Test
	public void hideAdsHidesTheBannerAndStopsAds() {
		// adsAllowed is static and an earlier test may have left it false, so it is set before the
		// start.
		NorlaVexApp.adsAllowed = true;
		MainActivity activity = MainFragmentTest.start();
		MainFragmentTest.clickToolbar( activity, R.id.menu_hide_ads );
		assertEquals( View.GONE, activity.findViewById( R.id.adView ).getVisibility() );
		assertFalse( NorlaVexApp.adsAllowed );
	}

	@Test
	public void rateOpensTheStorePage() {
		MainActivity activity = MainFragmentTest.start();
		MainFragmentTest.clickToolbar( activity, R.id.menu_rate_app );
		Intent rate = shadowOf( activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, rate.getAction() );
		assertEquals( "market://details?id=com.norlaVex.norlavex", rate.getDataString() );
	}

	@Test
	public void instagramStoryWritesThePngAndOpensInstagramsStorePageWithoutTheApp() throws IOException {
		MainActivity activity = MainFragmentTest.start();
		MainFragmentTest.clickToolbar( activity, R.id.menu_share_instagram );

		File png = new File( activity.getCacheDir(), "images/logo_to_share.png" );
		byte[] header = new byte[ 4 ];
		try ( FileInputStream in = new FileInputStream( png ) ) {
			assertEquals( 4, in.read( header ) );
		}
		// The four-byte start of the PNG signature, showing a PNG was written there.
		assertArrayEquals( new byte[] { ( byte ) 0x89, 'P', 'N', 'G' }, header );
		// No Instagram app is installed under Robolectric, so the action opens Instagram's store
		// page.
		Intent store = shadowOf( activity ).getNextStartedActivity();
		assertEquals( "market://details?id=com.instagram.android", store.getDataString() );
	}

	@Test
	public void languageChoiceRestartsWithTranslatedTexts() {
		// Item 2 of the language list gives French texts and item 12 Chinese.
		assertEquals( "Deux prénoms", firstTabAfterChoosing( 2 ) );
		assertEquals( "两个名字", firstTabAfterChoosing( 12 ) );
	}

	private static CharSequence firstTabAfterChoosing( int language ) {
		MainActivity activity = MainFragmentTest.start();
		MainFragmentTest.clickToolbar( activity, R.id.menu_change_language );
		shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).clickOnItem( language );
		// Choosing a language finishes the activity and starts a new one; building an activity
		// from that started intent plays the restart.
		assertTrue( activity.isFinishing() );
		Intent restart = shadowOf( activity ).getNextStartedActivity();
		MainActivity restarted = Robolectric.buildActivity( MainActivity.class, restart ).setup().get();
		return ( ( TabLayout ) restarted.findViewById( R.id.tab_layout ) ).getTabAt( 0 ).getText();
	}
}
