package com.dz.financing.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.dz.financing.models.UserModel;
import com.dz.financing.safe.Md5Encrypt;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class CommonMethodTest {

	private Context context;

	@Before
	public void setUp() {
		Const.preferences = null;
		context = RuntimeEnvironment.getApplication();
	}

	private static Map<String, String> fields(com.lidroid.xutils.http.RequestParams params) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String((byte[]) params.getBodyParts().get(0), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		return fields;
	}

	@Test
	public void getParamsAddsTheCommonFieldsAndTheStoredUser() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cell", "13800000000");
		Map<String, String> fields = fields(CommonMethod.getParams(map, context));
		assertNull(fields.get("userId"));
		assertEquals("13800000000", fields.get("cell"));
		assertEquals(Const.ANDROID, fields.get("platform"));
		assertEquals(Md5Encrypt.md5(null, fields.get("stime")), fields.get("sign"));

		UserModel user = new UserModel();
		user.setUserId("U100000");
		CommonMethod.saveObject(context, user, Const.USERMODEL);
		assertEquals("U100000", fields(CommonMethod.getParams(null, context)).get("userId"));
	}

	@Test
	public void noDoubleClickListenerDropsAQuickSecondClick() {
		final int[] clicks = new int[1];
		NoDoubleClickListener listener = new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				clicks[0]++;
			}
		};
		View view = new View(context);
		listener.onClick(view);
		listener.onClick(view);
		assertEquals(1, clicks[0]);
		ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
		listener.onClick(view);
		assertEquals(2, clicks[0]);
	}

	@Test
	public void getClassFindsAppClassesByName() {
		assertEquals(com.dz.financing.home.MainActivity.class, CommonMethod.getClass("com.dz.financing.home.MainActivity"));
		assertNull(CommonMethod.getClass("com.dz.financing.NoSuchActivity"));
	}

	@Test
	public void theLoadDialogOfAClosedScreenIsNotHandedToTheNext() {
		Activity first = Robolectric.setupActivity(Activity.class);
		LoadDialog stale = LoadDialog.getInstance(first);
		stale.show();
		first.finish();
		Activity second = Robolectric.setupActivity(Activity.class);
		LoadDialog dialog = LoadDialog.getInstance(second);
		dialog.show();
		stale.dismiss();
		assertTrue(dialog.isShowing());
		assertSame(dialog, LoadDialog.getInstance(second));
		dialog.dismiss();
	}

	@Test
	public void compressBitmapStopsAtQualityZero() {
		int[] noise = new int[1700 * 1700];
		Random random = new Random(1);
		for (int i = 0; i < noise.length; i++) {
			noise[i] = random.nextInt() | 0xff000000;
		}
		assertNotNull(BitmapUtils.compressBitmap(Bitmap.createBitmap(noise, 1700, 1700, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void sectorProgressViewDrawsTheColoursSetLater() {
		SectorProgressView view = new SectorProgressView(context, null);
		view.setBgColor(Color.BLUE);
		view.setFgColor(Color.GREEN);
		view.setTextBgColor(Color.YELLOW);
		view.layout(0, 0, 100, 30);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		ShadowCanvas drawn = Shadows.shadowOf(canvas);
		assertEquals(Color.YELLOW, drawn.getDrawnPathPaint(0).getColor());
		assertEquals(Color.BLUE, drawn.getDrawnArc(1).paint.getColor());
		assertEquals(Color.GREEN, drawn.getDrawnArc(2).paint.getColor());
	}
}
