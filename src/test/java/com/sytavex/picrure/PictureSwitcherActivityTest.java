/*
 * Tests PictureSwitcherActivity, launched afresh through the package's launch intent before each
 * test. CurrentPos is static, so it is reset first. The three pictures are told apart by their
 * dominant colour: red, green, then blue. Helpers read the touch view's bitmap and matrix and the
 * buttons' resource ids, and build multi-finger MotionEvents sent through dispatchTouchEvent, so
 * both TouchImageView and the activity's gesture detector see them.
 */
package com.sytavex.picrure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.google.ads.AdView;
import com.sytavex.adapters.MoreApps;
import com.sytavex.sidney.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PictureSwitcherActivityTest {
	ActivityController<PictureSwitcherActivity> controller;
	PictureSwitcherActivity activity;
	/**
	 * Real host path; madeSdcard records whether a test created it, so cleanUp removes only what
	 * the tests made.
	 */
	File sdcard = new File("/sdcard");
	boolean madeSdcard;

	@Before
	public void launch() {
		PictureSwitcherActivity.CurrentPos = 0;
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.sytavex.sidney");
		controller = Robolectric.buildActivity(PictureSwitcherActivity.class, launch).setup();
		activity = controller.get();
	}

	@After
	public void cleanUp() throws Exception {
		File temp = new File(sdcard, "temp.jpg");
		// In shareThatCannotCopyShowsToast this path is an empty directory, which delete also
		// removes.
		temp.delete();
		if (madeSdcard) {
			sdcard.delete();
		}
	}

	int shownColour() {
		Bitmap bitmap = ((BitmapDrawable) PictureSwitcherActivity.touch.getDrawable()).getBitmap();
		// Samples the centre pixel, away from any letterboxing.
		return dominant(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
	}

	int dominant(int p) {
		int max = Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p)));
		// Ties go to red, then green.
		return max == Color.red(p) ? Color.RED : max == Color.green(p) ? Color.GREEN : Color.BLUE;
	}

	int resOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	float scale() {
		float[] v = new float[9];
		PictureSwitcherActivity.touch.getImageMatrix().getValues(v);
		// The zoom is uniform, so the X scale stands for both axes.
		return v[Matrix.MSCALE_X];
	}

	void touch(int action, long time, float... xy) {
		// Coordinates come in x,y pairs; pointer ids are 0..n-1 in that order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time 0, no meta or button state, precision 1, and zeroed device, edge flags, source
		// and flags.
		PictureSwitcherActivity.touch.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void chooseFromShareMenu(int title) {
		activity.ShareButton.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Matches by visible title, so the share menu must list its items under these string
			// resources.
			if (((MenuItem) items.getItem(i)).getTitle().equals(activity.getString(title))) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	boolean makeSdcard() {
		madeSdcard = !sdcard.exists();
		// mkdirs returns false when the folder already exists, so isDirectory covers that case.
		return sdcard.mkdirs() || sdcard.isDirectory();
	}

	@Test
	public void launcherShowsFirstPictureFullScreen() {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(((ViewGroup) activity.findViewById(R.id.reklama)).getChildAt(0) instanceof AdView);
		assertEquals(activity.myLayout, PictureSwitcherActivity.touch.getParent());
		assertEquals(Color.RED, shownColour());
		assertEquals(R.drawable.btnleftdeact, resOf(activity.PreButton));
		assertEquals(R.drawable.btnright, resOf(activity.NextButton));
	}

	@Test
	public void nextAndPreviousStopAtTheEnds() {
		activity.NextButton.performClick();
		assertEquals(Color.GREEN, shownColour());
		assertEquals(R.drawable.btnleft, resOf(activity.PreButton));
		activity.NextButton.performClick();
		activity.NextButton.performClick();
		assertEquals(2, PictureSwitcherActivity.CurrentPos);
		assertEquals(Color.BLUE, shownColour());
		assertEquals(R.drawable.btnrightdeact, resOf(activity.NextButton));

		// Pausing and resuming must redraw the buttons for the current position, not reset them.
		controller.pause().resume();
		assertEquals(R.drawable.btnrightdeact, resOf(activity.NextButton));
		assertEquals(R.drawable.btnleft, resOf(activity.PreButton));

		activity.PreButton.performClick();
		activity.PreButton.performClick();
		activity.PreButton.performClick();
		assertEquals(0, PictureSwitcherActivity.CurrentPos);
		assertEquals(Color.RED, shownColour());
		assertEquals(R.drawable.btnleftdeact, resOf(activity.PreButton));
		assertEquals(R.drawable.btnright, resOf(activity.NextButton));
	}

	@Test
	public void pinchZoomsUpToSixTimesDragMovesAndDoubleTapFits() {
		float fit = scale();
		assertTrue(fit > 0);
		touch(MotionEvent.ACTION_DOWN, 0, 100, 200);
		// Pointer index 1 goes down, shifted into the action's index bits.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 200, 200, 200);
		for (int i = 1; i <= 12; i++) {
			// At step i the fingers are 100 + 200i apart, 2500 at i = 12, 25 times the start. That
			// is far past the limit, so the scale must stop at 6 times the fit, the activity's max
			// zoom.
			touch(MotionEvent.ACTION_MOVE, 10 + 10 * i, 100 - 100 * i, 200, 200 + 100 * i, 200);
		}
		// Pointer 1 lifts, so TouchImageView keeps finger 0 at (-1100, 200) as its last point.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, -1100, 200, 1400, 200);
		assertEquals(6 * fit, scale(), 0.001f);

		float[] before = new float[9];
		PictureSwitcherActivity.touch.getImageMatrix().getValues(before);
		// One finger from (-1100, 200) to (-1050, 250) pans by (50, 50) because the picture is
		// zoomed.
		touch(MotionEvent.ACTION_MOVE, 150, -1050, 250);
		touch(MotionEvent.ACTION_UP, 160, -1050, 250);
		float[] after = new float[9];
		PictureSwitcherActivity.touch.getImageMatrix().getValues(after);
		assertEquals(before[Matrix.MTRANS_X] + 50, after[Matrix.MTRANS_X], 0.001f);
		assertEquals(before[Matrix.MTRANS_Y] + 50, after[Matrix.MTRANS_Y], 0.001f);

		// Two taps 100 ms apart at one spot form a double tap, which must bring the picture back
		// to the fitted scale.
		touch(MotionEvent.ACTION_DOWN, 1000, 60, 60);
		touch(MotionEvent.ACTION_UP, 1050, 60, 60);
		touch(MotionEvent.ACTION_DOWN, 1150, 60, 60);
		touch(MotionEvent.ACTION_UP, 1200, 60, 60);
		assertEquals(fit, scale(), 0.001f);
	}

	@Test
	public void setAsWallpaperTakesTheCurrentPicture() {
		activity.NextButton.performClick();
		chooseFromShareMenu(R.string.SetToWallp);
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// NextButton moved to the second picture, which is green.
		assertEquals(Color.GREEN, dominant(wallpaper.getPixel(10, 10)));
	}

	@Test
	public void shareCopiesThePictureAndOffersTheChooser() throws Exception {
		assertTrue(makeSdcard());
		chooseFromShareMenu(R.string.shareText);
		File temp = new File("/sdcard/temp.jpg");
		try (InputStream asset = activity.getAssets().open("folder/1.jpg")) {
			// The shared file must be the first picture's asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(temp.toPath()));
		}
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.parse("file:///sdcard/temp.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// Destroying the activity must delete temp.jpg.
		controller.pause().stop().destroy();
		assertFalse(temp.exists());
	}

	@Test
	public void shareThatCannotCopyShowsToast() {
		assertTrue(makeSdcard());
		// A directory at temp.jpg's path makes the copy fail.
		assertTrue(new File(sdcard, "temp.jpg").mkdir());
		chooseFromShareMenu(R.string.shareText);
		assertEquals("Нет доступа к файловой системе", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void moreAppsOpensItsScreen() {
		chooseFromShareMenu(R.string.moreApps);
		assertEquals(MoreApps.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		RoboMenuItem item = new RoboMenuItem();
		// A distinct String instance, so the activity must compare titles by content, not
		// identity.
		item.setTitle(new String(activity.getString(R.string.moreApps)));
		assertTrue(activity.onContextItemSelected(item));
	}

	@Test
	public void backAsksForRatingUntilRated() {
		// Without MeRate.txt, back shows the rating dialog instead of finishing.
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.ExDiHead), shadowOf(dialog).getMessage());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.sytavex.sidney"), market.getData());
		// Rating writes MeRate.txt, after which back finishes directly.
		assertTrue(new File(activity.getFilesDir(), "MeRate.txt").exists());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateWithoutMarketOrRatingFileShowsToast() {
		// A directory in the file's place stops MeRate.txt from being written.
		assertTrue(new File(activity.getFilesDir(), "MeRate.txt").mkdir());
		// Makes startActivity throw when no activity resolves the market intent, which is what
		// triggers the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}
}
