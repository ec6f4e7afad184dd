/*
 * Draws its drawable through one Matrix. setToFullScreen rebuilds that matrix as a centred fit
 * whenever a bitmap is set or the size changes, and resets saveScale, the zoom relative to that
 * fit, to 1. Pinches then scale the same matrix about the fingers' focus. One-finger moves
 * translate it only while saveScale is above 1, with last holding the previous finger position.
 */
package com.sytavex.picrure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its picture fitted to the view. Two fingers zoom it between the fitted size and maxZoom
 * times that, one finger moves a zoomed picture. Every touch is handed on to the activity's
 * static gd too, since this view keeps the touches from the activity.
 */
public class TouchImageView extends ImageView {
	Matrix matrix = new Matrix();
	float saveScale = 1f;
	float maxScale = 3f;
	PointF last = new PointF();
	ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the step so saveScale stays within 1..maxScale. At saveScale 2.5 with
				// maxScale 3, a detector factor of 1.5 becomes min(1.5, 1.2) = 1.2 and ends at 3.
				// At saveScale 1.2, a factor of 0.5 becomes max(0.833, 0.5) and ends at 1.
				float factor = Math.max(1f / saveScale, Math.min(detector.getScaleFactor(), maxScale / saveScale));
				saveScale *= factor;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	/**
	 * Fits the whole picture into the given width (the view's own width when it is not positive)
	 * and the view's height, centred.
	 */
	public void setToFullScreen(int width) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float w = width > 0 ? width : getWidth();
		float h = getHeight();
		float scale = Math.min(w / d.getIntrinsicWidth(), h / d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		// Centres the leftover space: a 500x500 picture in a 1000x800 view gets scale 1.6 and
		// shifts by (100, 0).
		matrix.postTranslate((w - scale * d.getIntrinsicWidth()) / 2, (h - scale * d.getIntrinsicHeight()) / 2);
		saveScale = 1f;
		setImageMatrix(matrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setToFullScreen(-1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setToFullScreen(-1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		PictureSwitcherActivity.gd.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (saveScale > 1f && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				setImageMatrix(matrix);
			}
			// Set on every move, panned or not, so a pan step never starts from a stale point.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Moves last to the finger that stays, so the next one-finger move doesn't jump by the
			// gap between the fingers.
			int other = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(other), event.getY(other));
			break;
		default:
			last.set(event.getX(), event.getY());
			break;
		}
		return true;
	}
}
