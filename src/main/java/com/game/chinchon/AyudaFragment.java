/*
 * Supplies the pages of a paged help screen. A static factory stores a page number in the
 * fragment's arguments, and onCreateView later reads it back to pick which of six layouts to
 * inflate.
 */
package com.game.chinchon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AyudaFragment extends Fragment {

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number.
	 */
	public static AyudaFragment newInstance(int position) {
		AyudaFragment pageFragment = new AyudaFragment();
		Bundle bundle = new Bundle();
		// The page number travels in the arguments bundle rather than in a field, so it is still
		// available when the system recreates the fragment.
		bundle.putInt("position", position);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout resource that'll be returned
		ViewGroup rootView;
		// Positions 1 to 5 map to layouts numbered one higher, e.g. position 3 inflates fragment4.
		// Position 0 or any other value falls through to the unnumbered layout.
		if (this.getArguments().getInt("position") == 1) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment2_screen_slide_page, container, false);

		} else if (this.getArguments().getInt("position") == 2) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment3_screen_slide_page, container, false);
		} else if (this.getArguments().getInt("position") == 3) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment4_screen_slide_page, container, false);
		} else if (this.getArguments().getInt("position") == 4) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment5_screen_slide_page, container, false);
		} else if (this.getArguments().getInt("position") == 5) {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment6_screen_slide_page, container, false);
		} else {
			rootView = (ViewGroup) inflater.inflate(
					R.layout.fragment_screen_slide_page, container, false);

		}

		// Return the root view
		return rootView;
	}
}
