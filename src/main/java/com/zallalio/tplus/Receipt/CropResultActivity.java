/*
 * Shows the cropped bitmap handed over through the static image field, writes a copy of it to a
 * temporary JPEG, then opens PDFCreatorMainActivity and finishes. Images wider than 768 pixels are
 * scaled to 768 wide with the aspect ratio kept, and narrower ones are copied at their own size.
 * The static field must be set before this activity starts; it is recycled and cleared once the
 * file is written, so each bitmap serves one launch.
 */
package com.zallalio.tplus.Receipt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.client.ReportUtils;

import com.google.android.material.snackbar.Snackbar;
import com.zallalio.tplus.R;
import com.zallalio.tplus.pdfcreator.PDFCreatorMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CropResultActivity extends AppCompatActivity {

	/**
	 * Set by the caller before starting the activity and reset to null at the end of onCreate.
	 */
	static Bitmap image;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_result);
		setTitle(R.string.title_cropresultactivity);
		Log.d("TEST", "START:CropResultActivity");
		ImageView imageResult = (ImageView) findViewById(R.id.imageResult);
		
		imageResult.setImageBitmap(image);
		// -2 is Snackbar.LENGTH_INDEFINITE, so the message stays until dismissed or the activity
		// finishes.
		Snackbar.make(imageResult, (CharSequence) getString(R.string.crop_result_message), -2)
		.setAction("Action", null).show();

		
		
		// source image
		BitmapDrawable drawable = (BitmapDrawable) imageResult.getDrawable();
		// Reads back the bitmap just set on the view, which is the one held in image.
		Bitmap bmSrc = drawable.getBitmap();
		int srcW= bmSrc.getWidth();
		int srcH=bmSrc.getHeight();
		int destW;
		int destH;
		// target size
		Bitmap resizeBmp=null;
		
		Log.d("TEST","CROP source bitmap.getHeight()="+bmSrc.getHeight());
		Log.d("TEST","CROP source bitmap.getWidth()="+bmSrc.getWidth());
		
		
		
		// Example: a 1536x2048 bitmap gives ratio 2.0, so the output is 768x1024; heights are
		// truncated by the int cast.
		if (srcW > 768 ) {
			float ratio=(float) bmSrc.getWidth()/768;
		    destH = (int) (srcH/ratio);			
		    destW = 768;
		    Log.d("TEST","RESIZE : " + String.format("{%d,%d}", destW, destH));
			resizeBmp = Bitmap.createScaledBitmap(bmSrc, destW, destH, false);

		}else{
			// A mutable copy, so resizeBmp is a separate bitmap from image, which is recycled
			// below.
			resizeBmp=bmSrc.copy(bmSrc.getConfig(), true);			
		}
	

		
		ReportUtils reportUtils = new ReportUtils(this);
		String destinationPath = reportUtils.getTempImagePath();
		// The same path is used on every run, so each crop overwrites the previous file.
		File file = new File(reportUtils.getExternalStoragePath(this)
				+ destinationPath);

		Log.d("TEST", "CropResultActivity - onCreate");

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// JPEG at quality 80, to trade file size against image quality.
			resizeBmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			Log.d("TEST","CropResult resizeBmp.getHeight()="+resizeBmp.getHeight());
			Log.d("TEST","CropResult resizeBmp.getWidth()="+resizeBmp.getWidth());
			Log.d("TEST","file size="+file.length()/1024+"Kb");
			Log.d("TEST", "CropResultActivity saveimage:" + file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Intent intent = new Intent(CropResultActivity.this,
				PDFCreatorMainActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
		// Recycling happens only after the file is written, since in the copy branch the output
		// was taken from this bitmap.
		if (image!= null){
			image.recycle();
			image=null;
			Log.d("TEST","SET mImage=null");
		}
		Log.d("TEST", "FIN:CropResultActivity");
		System.gc();
		finish();

	}

	/**
	 * Finishing here as well keeps the activity from staying on the back stack once it is no
	 * longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.d("TEST", "CropResultActivity In the onStop() event");
		finish();
	}
}
