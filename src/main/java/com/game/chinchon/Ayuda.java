/*
 * Hosts the help pages in a swipeable pager and closes with a result the caller reads. The pager
 * and the demo button are both wired once in onCreate, after the layout that holds them has been
 * set.
 */
package com.game.chinchon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Help screen: the AyudaFragment pages in a ViewPager, and a button that asks MainActivity for a
 * demo game through the boolean extra "demo".
 */
public class Ayuda extends FragmentActivity {
	/**
	 * Page count the pager reports, so getItem is only asked for indexes 0 to npaginas - 1.
	 */
	static final int npaginas = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);
		((ViewPager) findViewById(R.id.pager)).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return AyudaFragment.newInstance(position);
			}

			@Override
			public int getCount() {
				return npaginas;
			}
		});
		findViewById(R.id.demo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is set before finish so that it reaches the caller; leaving with back
				// sets none and gives RESULT_CANCELED.
				setResult(RESULT_OK, new Intent().putExtra("demo", true));
				finish();
			}
		});
	}
}
