/*
 * Launches the activity the manifest marks MAIN/LAUNCHER under Robolectric and waits until the
 * project name, the first stage title and the viewflow view have been filled or shown. It then
 * prints every visible non-empty text in the window and saves a PNG of it. The launcher is
 * resolved through the package manager, driven with the base class's start and until, and walked
 * depth first by print.
 */
package com.dz.financing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would: the activity the manifest marks MAIN/LAUNCHER, against the stand-in
 * server. Prints what the screen shows once its first calls are answered and writes target/start.png.
 * Run it by name: mvn -B -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends ScreenTest {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Setting the package restricts the query to this app; the first match is used, and an
		// empty list throws at get(0).
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		final Activity activity = start(main.setClassName(main.getPackage(), found.get(0).activityInfo.name));
		System.out.println("Started " + activity.getClass().getName() + " against " + server.address);
		until(() -> text(activity, R.id.tvProjectName).length() > 0 && text(activity, R.id.tv_home_stage_title1).length() > 0
				&& activity.findViewById(R.id.viewflow).getVisibility() == View.VISIBLE);
		View root = activity.getWindow().getDecorView();
		print(root);
		// The bitmap takes the decor view's laid-out size; the native graphics mode lets draw
		// render real pixels into it.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The path is relative to the working directory, so a target directory must already exist
		// there.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/start.png");
	}

	private static void print(View view) {
		// An invisible or gone view is skipped along with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
