package com.zallalio.tplus.InApp;

import android.content.Context;

public class InAppAmazon {

private Context context;
	
	/**
	 * Constructors
	 */
	
	public InAppAmazon(Context c) {
		context = c; // this could be any activity
	}
}
