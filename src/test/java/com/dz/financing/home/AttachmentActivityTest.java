/*
 * Drives the attachment screen through Robolectric. A finish tap with nothing attached must raise
 * a toast and keep the screen open. One slot is then filled from the gallery and another from the
 * camera. A second finish must close the screen and upload both pictures. The source helper opens
 * a slot's chooser dialog and returns the intent the chosen source started, so the test can answer
 * it with receiveResult as the system would. Uploads are read back from LoanCalls.pictures, keyed
 * by user id.
 */
package com.dz.financing.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoanCalls;
import standin.State;

public class AttachmentActivityTest extends ScreenTest {

	/** Taps a slot, then a source in its dialog; returns the intent it started, once the dialog is gone. */
	static Intent source(AttachmentActivity screen, int slot, int source) {
		tap(screen.findViewById(slot));
		final Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog.findViewById(source));
		// Waits for the dialog to close before reading the started intent, so the read comes after
		// the whole tap has been handled.
		until(() -> !dialog.isShowing());
		return shadowOf(screen).getNextStartedActivityForResult().intent;
	}

	@Test
	public void picturesFromTheGalleryAndTheCameraAreZippedAndUploaded() throws Exception {
		final State.User user = loggedIn("13811110051");
		AttachmentActivity screen = start(AttachmentActivity.class);
		ImageView positive = screen.findViewById(R.id.iv_cardPositive);
		ImageView house = screen.findViewById(R.id.iv_cardHouse);
		// Kept for comparison: once a slot's drawable is no longer this object, the slot has shown
		// a picture.
		Drawable blank = positive.getDrawable();
		tap(screen.findViewById(R.id.btn_finish));
		until(() -> "请上传附件".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());

		// A real PNG is written to the cache dir, so the gallery result can point at a readable
		// file through a file Uri.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent gallery = source(screen, R.id.iv_cardPositive, R.id.tv_native);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertNotSame(blank, positive.getDrawable());

		Intent camera = source(screen, R.id.iv_cardHouse, R.id.tv_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries the bitmap itself in the "data" extra rather than a Uri.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
		assertNotSame(blank, house.getDrawable());

		tap(screen.findViewById(R.id.btn_finish));
		until(screen::isFinishing);
		until(() -> LoanCalls.pictures.containsKey(user.userId));
		Map<String, byte[]> pictures = LoanCalls.pictures.get(user.userId);
		// One entry for each filled slot, and each entry must hold some bytes.
		assertEquals(2, pictures.size());
		for (byte[] picture : pictures.values()) {
			assertTrue(picture.length > 0);
		}
	}
}
