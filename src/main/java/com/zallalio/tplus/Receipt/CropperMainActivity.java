/*
 * Hosts CropperFragment in R.id.container under a grey action bar with an up button and a help
 * menu. Menu selections go first to the fragment supplied through setFragment. Pressing back
 * always opens PDFCreatorMainActivity and finishes this activity instead of returning to the
 * previous screen.
 */
package com.zallalio.tplus.Receipt;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.tplus.R;
import com.zallalio.tplus.pdfcreator.PDFCreatorMainActivity;

public class CropperMainActivity extends AppCompatActivity {

	/**
	 * Null until setFragment is called; addFragment does not set it, so menu items fall through to
	 * the default handling until then.
	 */
	private CropperFragment fragment;
	String TAG = "CROP";


	private void addFragment() {

		// replace swaps in a fresh CropperFragment instance, discarding any fragment already in
		// the container.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container, CropperFragment.newInstance()).commit();;
	}

	public void setFragment(CropperFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onBackPressed(){
		Log.d(TAG, "CropperMainActivity - onbackpressed ");
		Intent intent = new Intent(this, PDFCreatorMainActivity.class);	
		startActivity(intent);
		overridePendingTransition(0,0);		
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Setup normal view.
		setContentView(R.layout.activity_cropper);

		// setup the action bar.
		// noinspection AndroidLintNewApi
		ActionBar bar = getSupportActionBar();
		// The bar is null when the theme provides no action bar, and then none of this setup runs.
		if (bar != null) {

			// noinspection AndroidLintNewApi
			getSupportActionBar().setDisplayHomeAsUpEnabled(
					true);

			// noinspection AndroidLintNewApi
			getSupportActionBar().setHomeButtonEnabled(
					true);
			setTitle(R.string.title_activity_cropper);

			// A light grey background for the action bar.
			bar.setBackgroundDrawable(
					new ColorDrawable(Color
							.parseColor("#cccccc")));

		}
		

		// place the fragment.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			// The fragment is added whenever the container holds none, including when a saved
			// state bundle is passed in.
			addFragment();
		}

		Log.d(TAG, "CropperMainActivity - oncreate ");
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Clearing after super drops the saved fragment and view state, so on recreation the
		// container starts empty and onCreate adds a new fragment.
		outState.clear();
	}
    





	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.help_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true when the fragment handled the item; otherwise the default handling, such as
		// the home button, decides.
		return (fragment != null && fragment.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

}
