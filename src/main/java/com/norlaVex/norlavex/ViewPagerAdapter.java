/*
 * Supplies ViewPager2 with two pages: MainFragment at position 0 and ContactsFragment at 1.
 * Default item ids equal positions, which lets MainActivity find the visible page by its "f" plus
 * position tag.
 */
package com.norlaVex.norlavex;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public class ViewPagerAdapter extends FragmentStateAdapter {

	// region Constructors

	public ViewPagerAdapter( @NonNull FragmentActivity fragmentActivity) {
		super( fragmentActivity );
	}

	// endregion Constructors

	// region Methods

	@NonNull
	@Override
	public Fragment createFragment( int position) {
		switch (position) {

			case 1:
				return new ContactsFragment();

			case 0:
			default:
				return new MainFragment();
		}
	}

	@Override
	public int getItemCount() {
		return 2;
	}

	// endregion Methods
}
