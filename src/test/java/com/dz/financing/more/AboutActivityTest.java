/*
 * Checks the About screen. Once the about text has loaded from the seeded contact data, the test
 * taps each contact row and asserts what it does: the started intent, the clipboard content or the
 * toast. Rows that dial or open a page are read back through next. Rows that copy are read from
 * the system clipboard service.
 */
package com.dz.financing.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends ScreenTest {

	@Test
	public void showsTheContactsAndEachRowCallsCopiesOrOpensThem() throws Exception {
		AboutActivity about = start(AboutActivity.class);
		// The about text arrives after the screen starts, so the test waits for it to be non-empty
		// before comparing it with the seed value. The other rows are compared with fixed strings.
		until(() -> text(about, R.id.tvAbout).length() > 0);
		assertEquals(state.seed.getJSONObject("contact").getString("aboutInfo"), text(about, R.id.tvAbout));
		assertEquals("客服热线：123456（工作日9:00-18:00）", text(about, R.id.tvHotline));
		assertEquals("QQ群：123456789", text(about, R.id.tvQQ));
		assertEquals("官方网站：www.company.example", text(about, R.id.tvWebsite));
		assertEquals("客服邮箱：service@example.com", text(about, R.id.tvEmail));

		tap(about.findViewById(R.id.rlHotline));
		Intent call = next(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:123456", call.getDataString());

		// Fetched once, before the taps. The QQ row and the email row both write to it, so each
		// assertion reads only the value copied by the tap just before it.
		ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		tap(about.findViewById(R.id.rlQQ));
		assertEquals("123456789", clipboard.getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		tap(about.findViewById(R.id.rlEmail));
		assertEquals("service@example.com", clipboard.getText().toString());

		tap(about.findViewById(R.id.rlWebsite));
		Intent site = next(about);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// Only the prefix is checked, so the opened address may carry a path or query after the
		// site.
		assertTrue(site.getDataString().startsWith("http://www.company.example"));
		tap(about.findViewById(R.id.tv_zhichi_copyright));
		assertEquals("http://www.vendor.example/", next(about).getDataString());
		tap(about.findViewById(R.id.llBack));
		assertEquals(MoreActivity.class.getName(), MoreActivityTest.nextClass(about));
	}
}
