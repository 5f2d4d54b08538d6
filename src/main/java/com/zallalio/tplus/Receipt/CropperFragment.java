/*
 * Decodes the receipt's temp image from external storage into a custom view. The view draws the
 * image centred on a dark grey background with a white crop frame. Each touch is mapped back into
 * image pixels, so the frame is stored, limited and cut in the source image's own coordinates. On
 * the crop action, the cut bitmap is passed through CropResultActivity's static image field. That
 * activity is then started with no animation, and the host activity finishes.
 */
package com.zallalio.tplus.Receipt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.client.ReportUtils;

import com.zallalio.tplus.R;

/**
 * Shows the receipt's temp image with a crop frame that can be dragged by its edges or moved.
 * The crop action hands the framed part to CropResultActivity, which saves it.
 */
public class CropperFragment extends Fragment {

	private CropView cropView;

	public static CropperFragment newInstance() {
		return new CropperFragment();
	}

	/**
	 * This fragment registers itself with its host before the view is built; the host has to be a
	 * CropperMainActivity, or the cast throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((CropperMainActivity) requireActivity()).setFragment(this);
		ReportUtils utils = new ReportUtils(requireActivity());
		String path = utils.getExternalStoragePath(requireActivity()) + utils.getTempImagePath();
		cropView = new CropView(requireContext());
		// decodeFile gives null when the file is missing or unreadable. The view then draws
		// nothing, ignores touches, and the crop action is not handled.
		cropView.setImageBitmap(BitmapFactory.decodeFile(path));
		return cropView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_crop && cropView.bitmap != null) {
			// The cropped bitmap goes to the next screen through a static field, not the intent.
			CropResultActivity.image = cropView.getCroppedImage();
			startActivity(new Intent(requireActivity(), CropResultActivity.class));
			requireActivity().overridePendingTransition(0, 0);
			requireActivity().finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The frame is kept in image pixels and starts 10% inside each side.
	 */
	static class CropView extends View {
		/**
		 * These are bit flags, so one touch can grab a corner: LEFT|TOP drags two edges at once.
		 * MOVE is only ever set on its own.
		 */
		private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
		Bitmap bitmap;
		final RectF crop = new RectF();
		private final Matrix toView = new Matrix();
		private final Matrix toImage = new Matrix();
		private final Paint framePaint = new Paint();
		/**
		 * The touch tolerance is 24dp, turned into screen pixels here and into image pixels on
		 * each touch.
		 */
		private final float slop;
		private int dragging;
		private float lastX, lastY;

		CropView(Context context) {
			super(context);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(4);
			framePaint.setColor(Color.WHITE);
			slop = 24 * context.getResources().getDisplayMetrics().density;
		}

		void setImageBitmap(Bitmap image) {
			bitmap = image;
			if (image != null) {
				// For a 1000x800 image, the frame starts at (100,80)-(900,720).
				crop.set(image.getWidth() * 0.1f, image.getHeight() * 0.1f, image.getWidth() * 0.9f, image.getHeight() * 0.9f);
			}
			invalidate();
		}

		Bitmap getCroppedImage() {
			Rect r = new Rect();
			crop.round(r);
			// Rounding can push an edge a pixel past the image; intersect trims it so createBitmap
			// stays within range.
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) return;
			// Both matrices are rebuilt on every draw, so touches use the latest layout. Until the
			// first draw, toImage is the identity matrix.
			toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			toView.invert(toImage);
			canvas.drawColor(Color.DKGRAY);
			canvas.drawBitmap(bitmap, toView, null);
			RectF frame = new RectF();
			toView.mapRect(frame, crop);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) return false;
			float[] p = {event.getX(), event.getY()};
			toImage.mapPoints(p);
			// This turns the screen tolerance into image pixels: with an image shown at half size,
			// a 48-pixel tolerance becomes 96 image pixels.
			float edge = toImage.mapRadius(slop);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dragging = 0;
					// Left is tested before right, so on a frame narrow enough for both to be in
					// reach, the left edge wins; top wins over bottom the same way.
					if (Math.abs(p[0] - crop.left) < edge) dragging |= LEFT;
					else if (Math.abs(p[0] - crop.right) < edge) dragging |= RIGHT;
					if (Math.abs(p[1] - crop.top) < edge) dragging |= TOP;
					else if (Math.abs(p[1] - crop.bottom) < edge) dragging |= BOTTOM;
					// A touch inside the frame but away from every edge moves the whole frame. A
					// touch outside it and away from the edges drags nothing.
					if (dragging == 0 && crop.contains(p[0], p[1])) dragging = MOVE;
					break;
				case MotionEvent.ACTION_MOVE:
					// lastX and lastY come from the previous event, already in image pixels, so dx
					// and dy are image-pixel steps.
					float dx = p[0] - lastX, dy = p[1] - lastY;
					float w = bitmap.getWidth(), h = bitmap.getHeight(), min = 2 * edge;
					if (dragging == MOVE) {
						// The shift is limited so the frame stays inside the image: with left at
						// 10, a dx of -30 becomes -10.
						dx = Math.max(-crop.left, Math.min(w - crop.right, dx));
						dy = Math.max(-crop.top, Math.min(h - crop.bottom, dy));
						crop.offset(dx, dy);
					}
					// Each dragged edge stays inside the image and at least twice the tolerance
					// away from the opposite edge, so the frame cannot turn inside out.
					if ((dragging & LEFT) != 0) crop.left = Math.max(0, Math.min(crop.right - min, crop.left + dx));
					if ((dragging & RIGHT) != 0) crop.right = Math.min(w, Math.max(crop.left + min, crop.right + dx));
					if ((dragging & TOP) != 0) crop.top = Math.max(0, Math.min(crop.bottom - min, crop.top + dy));
					if ((dragging & BOTTOM) != 0) crop.bottom = Math.min(h, Math.max(crop.top + min, crop.bottom + dy));
					invalidate();
					break;
				default:
					// Up, cancel and any other action end the drag.
					dragging = 0;
			}
			// The position is stored after every event, including down, so the first move is
			// measured from the touch point.
			lastX = p[0];
			lastY = p[1];
			return true;
		}
	}
}
