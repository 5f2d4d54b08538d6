/*
 * Shows a screen with one button that starts CaptureSignature for a result and, when that returns
 * RESULT_OK with a status extra of done in any letter case, shows a short toast near the top of
 * the screen.
 */
package com.zallalio.tplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class CaptureSignatureActivity extends Activity {

	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult; results for
	 * any other request code are ignored.
	 */
	public static final int SIGNATURE_ACTIVITY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature_main);

		Button activity = (Button) findViewById(R.id.signature);
		activity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(CaptureSignatureActivity.this,
						CaptureSignature.class);
				startActivityForResult(i, SIGNATURE_ACTIVITY);
			}
		});

	}

	@Override
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      switch(requestCode) {
	         case (SIGNATURE_ACTIVITY) : {
	            if (resultCode == Activity.RESULT_OK) {
	               String status = data.getExtras().getString("status");
	               if (status.equalsIgnoreCase("done")) {
	                  Toast toast = Toast.makeText(this, "Signature capture successful!", Toast.LENGTH_SHORT);
	                  // Shifts the toast 105 pixels across and 50 down from its top gravity
	                  // position.
	                  toast.setGravity(Gravity.TOP, 105, 50);
	                  toast.show();
	               }
	            }
	            break;
	         }
	      }
	   }
}
