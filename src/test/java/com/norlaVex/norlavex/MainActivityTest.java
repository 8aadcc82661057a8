package com.norlaVex.norlavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class MainActivityTest {

	@Test
	public void startShowsToolbarMenuTabsNamesPageAndBanner() {
		MainActivity activity = Robolectric.buildActivity( MainActivity.class ).setup().get();

		assertEquals( 5, ( ( Toolbar ) activity.findViewById( R.id.toolbar ) ).getMenu().size() );
		TabLayout tabs = activity.findViewById( R.id.tab_layout );
		assertEquals( 2, tabs.getTabCount() );
		assertEquals( activity.getString( R.string.two_names ), tabs.getTabAt( 0 ).getText() );
		assertEquals( activity.getString( R.string.Contacts ), tabs.getTabAt( 1 ).getText() );
		assertTrue( activity.getSupportFragmentManager().findFragmentByTag( "f0" ) instanceof MainFragment );
		assertEquals( View.VISIBLE, activity.findViewById( R.id.adView ).getVisibility() );
	}
}
