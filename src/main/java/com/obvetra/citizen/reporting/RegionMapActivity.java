/*
 * Shows the static region map drawable in a pinch-zoomable GestureImageView, which is built in
 * code and added to the R.id.layout container of the region_map layout.
 */
package com.obvetra.citizen.reporting;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.polites.android.GestureImageView.GestureImageView;

public class RegionMapActivity extends ImageActivity {
	protected GestureImageView view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_map);

		// FILL_PARENT on both axes makes the gesture view take the container's full width and
		// height, giving it room to pan and zoom.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		view = new GestureImageView(this);
		view.setImageResource(R.drawable.jra_regions_map);
		view.setLayoutParams(params);

		ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
		layout.addView(view);
	}
}
