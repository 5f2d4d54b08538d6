/*
 * Shows a drawing pad for a finger signature and, on Save, renders the pad to a PNG in the app's
 * files folder, named with the client id taken from the intent. The button's handler returns a
 * result and closes only when that write succeeds; a failed write is logged, shown in a toast, and
 * leaves the screen open. The pad collects every touch into one path that keeps growing, and it
 * redraws after each touch.
 */
package com.zallalio.tplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The user signs with a finger. Save writes the signature as signature_<clientId>.png in the
 * app's files (the reports read it from there) and returns RESULT_OK with status "done"; Back
 * returns without saving. Extras: "signed by" (shown above the pad) and clientId.
 */
public class CaptureSignature extends Activity {

	private SignatureView signatureView;
	private int clientId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);

		// A missing clientId extra gives 0, so the file is then signature_0.png.
		clientId = getIntent().getIntExtra("clientId", 0);
		String signedBy = getIntent().getStringExtra("signed by");
		if (signedBy != null) {
			((TextView) findViewById(R.id.signature_signed_by)).setText(getString(R.string.signature_signed_by, signedBy));
		}

		signatureView = new SignatureView(this);
		((FrameLayout) findViewById(R.id.signature_pad)).addView(signatureView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		((Button) findViewById(R.id.signature_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a successful save returns the done status; after a failure the pad stays
				// open, so the user can try again.
				if (saveSignature()) {
					Intent result = new Intent();
					result.putExtra("status", "done");
					setResult(RESULT_OK, result);
					finish();
				}
			}
		});
	}

	private boolean saveSignature() {
		// Each save replaces the earlier file for the same client id, so only one signature is
		// kept per client.
		File file = new File(getFilesDir(), "signature_" + clientId + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality value of 100 has no effect for PNG, which is lossless.
			signatureView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			return true;
		} catch (Exception ex) {
			Log.d("SIGNATURE", "save failed: " + ex.getMessage());
			Toast.makeText(this, R.string.signature_not_saved, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/** A white pad that draws the finger's strokes in black. */
	static class SignatureView extends View {

		private final Path path = new Path();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignatureView(Context context) {
			super(context);
			setBackgroundColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A down starts a new sub-path without clearing the earlier ones, so lifting the
				// finger and touching again keeps the whole signature.
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				// Pointer and cancel events are not consumed, and they add nothing to the path.
				return false;
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(path, paint);
		}

		Bitmap toBitmap() {
			// A pad that is not yet laid out has zero size, and createBitmap rejects that; the
			// floor of 1 prevents it.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			// draw paints the white background as well as the path, so the saved PNG is opaque.
			draw(new Canvas(bitmap));
			return bitmap;
		}
	}
}
