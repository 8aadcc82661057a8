/*
 * Drives the contact list on MainActivity's second page under Robolectric, with a fake contacts
 * provider in place of the phone's contacts. Each test fills the shared static name list, grants
 * READ_CONTACTS or withholds it, types a name into the page and presses its button, then reads the
 * ListView's adapter. The @Before method must run first. It empties the names, registers the
 * provider under the contacts authority and opens page 1, and the helpers then work on that page's
 * view.
 */
package com.norlaVex.norlavex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith( RobolectricTestRunner.class )
public class ContactsFragmentTest {

	/** The phone's contacts, for the authority com.android.contacts. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static, so every test and the provider instance Robolectric creates share it;
		 * openContactsPage clears it, and each test adds its names before pressing.
		 */
		static final List<String> names = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
			// Ignores the uri, projection, selection and sort order: every query gets one
			// DISPLAY_NAME column holding each name in insertion order, so any filtering or
			// sorting seen in the list is done by the page.
			MatrixCursor cursor = new MatrixCursor( new String[] { ContactsContract.Contacts.DISPLAY_NAME } );
			for ( String name : names ) {
				cursor.addRow( new Object[] { name } );
			}
			return cursor;
		}

		@Override
		public String getType( Uri uri ) {
			return null;
		}

		@Override
		public Uri insert( Uri uri, ContentValues values ) {
			return null;
		}

		@Override
		public int delete( Uri uri, String selection, String[] selectionArgs ) {
			return 0;
		}

		@Override
		public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
			return 0;
		}
	}

	private MainActivity activity;
	private View page;

	@Before
	public void openContactsPage() {
		Contacts.names.clear();
		// Registered before the activity starts so the page's queries on the com.android.contacts
		// authority reach Contacts.
		Robolectric.setupContentProvider( Contacts.class, "com.android.contacts" );
		activity = MainFragmentTest.start();
		( ( ViewPager2 ) activity.findViewById( R.id.view_pager ) ).setCurrentItem( 1 );
		// Running the queued main-looper work lets ViewPager2 create and attach the page for item
		// 1 before it is looked up.
		shadowOf( Looper.getMainLooper() ).idle();
		// ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, so "f1"
		// is the second page; requireView throws if that fragment has no view yet.
		page = activity.getSupportFragmentManager().findFragmentByTag( "f1" ).requireView();
	}

	private ListAdapter pressCompute( String name ) {
		( ( EditText ) page.findViewById( R.id.editText1 ) ).setText( name );
		page.findViewById( R.id.button1 ).performClick();
		// Runs the work the click posts to the main looper, so the adapter read next reflects this
		// press.
		shadowOf( Looper.getMainLooper() ).idle();
		return listedRows();
	}

	/**
	 * Reads the adapter as it stands, without pressing, so a test can see rows the page sets by
	 * itself, as after a permission answer.
	 */
	private ListAdapter listedRows() {
		return ( ( ListView ) page.findViewById( R.id.listView ) ).getAdapter();
	}

	private static void grant() {
		// Grants on the shadow application, which later permission checks consult; it sends no
		// answer to an earlier request.
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.READ_CONTACTS );
	}

	@Test
	public void contactsAreListedHighestFirstWithoutAddressesAndColouredByScore() {
		grant();
		Contacts.names.addAll( Arrays.asList( "Bob", "Amour", "bob@example.com", "Love" ) );
		ListAdapter rows = pressCompute( "love" );

		assertEquals( 3, rows.getCount() );
		// Sorted high to low, with "love" worth 4 × 4 = 16 letter points: Amour 5 × 5 + 16 = 41, ×
		// 2.3 = 94.3; Love 16 + 16 = 32, 73.6; Bob has one table letter, 3 + 16 = 19, 43.7.
		String[][] expected = { { "Amour + love = ", "94.3" }, { "Love + love = ", "73.6" }, { "Bob + love = ", "43.7" } };
		for ( int i = 0; i < expected.length; i++ ) {
			assertEquals( Arrays.asList( expected[i] ), Arrays.asList( ( String[] ) rows.getItem( i ) ) );
		}
		int green = ( ( TextView ) rows.getView( 0, null, null ).findViewById( R.id.compatibility ) ).getCurrentTextColor();
		int red = ( ( TextView ) rows.getView( 2, null, null ).findViewById( R.id.names ) ).getCurrentTextColor();
		// Both expected colours fit green as score × 2.55 rounded down and red as 255 − green:
		// 94.3 gives 240 and 15, 43.7 gives 111 and 144.
		assertEquals( Color.rgb( 15, 240, 0 ), green );
		assertEquals( Color.rgb( 144, 111, 0 ), red );
	}

	@Test
	public void grantingThePermissionShowsTheListWithoutAnotherPress() {
		Contacts.names.addAll( Arrays.asList( "Amour", "Bob" ) );

		// Without the permission a press lists nothing and leaves a READ_CONTACTS request for the
		// answer below.
		assertEquals( 0, pressCompute( "love" ).getCount() );
		answerPermissionRequest( PackageManager.PERMISSION_DENIED );
		assertEquals( 0, listedRows().getCount() );

		pressCompute( "love" );
		// grant comes before the answer so that a permission check made when the answer arrives
		// already finds READ_CONTACTS held.
		grant();
		answerPermissionRequest( PackageManager.PERMISSION_GRANTED );
		// Both names appear from the answer alone; no press follows the grant.
		assertEquals( 2, listedRows().getCount() );
	}

	private void answerPermissionRequest( int result ) {
		// The most recent request, so each answer goes to the press just before it.
		ShadowActivity.PermissionsRequest request = shadowOf( activity ).getLastRequestedPermission();
		assertEquals( Arrays.asList( Manifest.permission.READ_CONTACTS ), Arrays.asList( request.requestedPermissions ) );
		// as the system answers: a result for the activity's permission request
		Intent answer = new Intent()
				.putExtra( "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions )
				.putExtra( "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result } );
		// "@android:requestPermissions:" is the prefix under which Activity routes such a result
		// to onRequestPermissionsResult; idling then lets the page act on it.
		shadowOf( activity ).internalCallDispatchActivityResult( "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer );
		shadowOf( Looper.getMainLooper() ).idle();
	}

	@Test
	public void atMost500RowsAreListedTheHighestOnes() {
		grant();
		// name100 to name599 score 85.1 with "love"; the shorter name0 to name99 score less
		for ( int i = 0; i < 600; i++ ) {
			// Each name in the "name" range has three table letters: name5 scores 5 × 3 + 16 = 31
			// points, 71.3, and name50 gives 6 × 3 + 16 = 34, 78.2, while name100 reaches 7 × 3 +
			// 16 = 37, 85.1.
			Contacts.names.add( "name" + i );
		}
		ListAdapter rows = pressCompute( "love" );

		// 600 names are capped at 500 rows, and since every row holds 85.1, the 100 shorter names
		// are the ones cut.
		assertEquals( 500, rows.getCount() );
		for ( int i = 0; i < 500; i++ ) {
			assertEquals( "85.1", ( ( String[] ) rows.getItem( i ) )[1] );
		}
	}
}
