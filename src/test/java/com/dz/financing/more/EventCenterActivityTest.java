/*
 * Exercises the event center list and the in-screen WebView that takes its place. The helpers find
 * the ListView as the second child of the R.id.lv container and count its adapter rows, so
 * events() can wait for the first load to set an adapter. The tests cover several flows: reading
 * the rows, opening an event page and following its link through the WebView client, reloading
 * after state.seed is changed, and recovering from a failed first load. Each seed edit is undone
 * in a finally block, so later loads see the original data.
 */
package com.dz.financing.more;

import static com.dz.financing.more.MoreActivityTest.nextClass;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.account.InputLoginPwdActivity;
import com.dz.financing.account.InputPhoneActivity;
import com.dz.financing.productlist.ProductListActivity;
import com.dz.financing.utils.CommonMethod;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EventCenterActivityTest extends ScreenTest {

	static ListView list(Activity activity) {
		// The list is taken as the container's child at index 1, so this cast fails if that child
		// is not a ListView.
		return (ListView) ((ViewGroup) activity.findViewById(R.id.lv)).getChildAt(1);
	}

	static int rows(Activity activity) {
		// Returns -1 while no adapter is set. This keeps "not loaded yet" apart from a loaded list
		// with zero rows.
		return list(activity).getAdapter() == null ? -1 : list(activity).getAdapter().getCount();
	}

	/** Taps row i and then the link of the page it opened, as the WebView would pass it on. */
	private static void openAndFollowLink(EventCenterActivity events, int i) throws Exception {
		// Clicking row i makes the activity load that event's page into the WebView. The URL it
		// loaded is then fetched directly to read the page's HTML.
		shadowOf(list(events)).performItemClick(i);
		WebView wv = events.findViewById(R.id.wv);
		String page = shadowOf(wv).getLastLoadedUrl();
		try (InputStream in = new URL(page).openStream()) {
			// find() has to succeed before group(1) is read, so the page must contain an href in
			// single quotes. The first one in the page is used.
			Matcher href = Pattern.compile("href='([^']*)'").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			href.find();
			// The href is resolved against the page URL, so a relative link becomes absolute, the
			// way the WebView would pass it. For example, "../x" on /events/2.html gives /x.
			// Calling shouldOverrideUrlLoading directly lets the activity's client choose which
			// screen to start.
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, new URL(new URL(page), href.group(1)).toString());
		}
	}

	private static EventCenterActivity events() {
		EventCenterActivity events = start(EventCenterActivity.class);
		// Waits only until some adapter is set. Row images may still be loading afterwards.
		until(() -> rows(events) >= 0);
		return events;
	}

	@Test
	public void showsTheEventsAndATapOpensItsPageWhoseLinkLeadsToTheProducts() throws Exception {
		EventCenterActivity events = events();
		ListView list = list(events);
		assertEquals(2, rows(events));
		// The wait requires two laid-out rows and a drawn image in the second one, so the adapter
		// has bound its views before the title is read from child 1.
		until(() -> list.getChildCount() == 2 && ((ImageView) list.getChildAt(1).findViewById(R.id.ivEvent)).getDrawable() != null);
		assertEquals("投资送好礼", ((TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());

		// Row 1 is the second event. Its page link is expected to start ProductListActivity.
		openAndFollowLink(events, 1);
		WebView wv = events.findViewById(R.id.wv);
		assertEquals(View.VISIBLE, wv.getVisibility());
		assertEquals(View.GONE, events.findViewById(R.id.lv).getVisibility());
		assertEquals("投资送好礼", text(events, R.id.tv_event_center_title));
		assertEquals(server.address + "/events/2.html", shadowOf(wv).getLastLoadedUrl());
		assertEquals(ProductListActivity.class.getName(), nextClass(events));

		// A fresh screen is started here. Back first closes the opened page and restores the list
		// title, and only a second Back leaves for MoreActivity.
		events = events();
		shadowOf(list(events)).performItemClick(0);
		tap(events.findViewById(R.id.llBack));
		assertEquals(View.GONE, events.findViewById(R.id.wv).getVisibility());
		assertEquals("活动中心", text(events, R.id.tv_event_center_title));
		tap(events.findViewById(R.id.llBack));
		assertEquals(MoreActivity.class.getName(), nextClass(events));
	}

	@Test
	public void theRegisterLinkLeadsToTheLoginScreensWhenLoggedOutElseToTheProducts() throws Exception {
		EventCenterActivity events = events();
		// Row 0's page holds the link whose target depends on the stored login data. It is checked
		// in four steps: nothing stored, a phone number only, a phone number plus isSetLoginPwd,
		// and a logged-in user.
		openAndFollowLink(events, 0);
		assertEquals(InputPhoneActivity.class.getName(), nextClass(events));
		CommonMethod.saveData("phoneno", "13500000011", events);
		openAndFollowLink(events, 0);
		// A saved phone number alone still leads to phone input. The password screen is reached
		// only after isSetLoginPwd is also saved.
		assertEquals(InputPhoneActivity.class.getName(), nextClass(events));
		CommonMethod.saveBoolData("isSetLoginPwd", true, events);
		openAndFollowLink(events, 0);
		assertEquals(InputLoginPwdActivity.class.getName(), nextClass(events));
		loggedIn("13500000011");
		openAndFollowLink(events, 0);
		assertEquals(ProductListActivity.class.getName(), nextClass(events));
	}

	@Test
	public void refreshAndPullingDownLoadTheEventsAgain() throws Exception {
		EventCenterActivity events = events();
		JSONArray seed = state.seed.getJSONArray("events");
		// Appends a copy of the first event with a new title, making three entries. The copy is
		// parsed from toString, so put does not change the original entry.
		seed.put(new JSONObject(seed.getJSONObject(0).toString()).put("activeTitle", "周年庆"));
		try {
			tap(events.findViewById(R.id.tvRefresh));
			until(() -> rows(events) == 3);
		} finally {
			// Removes the third entry even if the wait fails, so the seed is back to its two
			// events before the pull below.
			seed.remove(2);
		}
		long t = SystemClock.uptimeMillis();
		View lv = events.findViewById(R.id.lv);
		// A press at y=10, a move to y=400 and a release form a downward drag on the container.
		// The test expects this drag to reload the list, which now shows the restored two rows.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		until(() -> rows(events) == 2);
	}

	@Test
	public void aRefreshAfterAFailedFirstLoadShowsTheList() throws Exception {
		Object seed = state.seed.get("events");
		// A string in place of the events array makes the first load end with the no-data image
		// shown.
		state.seed.put("events", "none");
		EventCenterActivity events = start(EventCenterActivity.class);
		try {
			until(() -> events.findViewById(R.id.ivNoData).getVisibility() == View.VISIBLE);
		} finally {
			// The array is restored as soon as the failure is seen, so the refresh tapped next
			// loads the two seeded events.
			state.seed.put("events", seed);
		}
		tap(events.findViewById(R.id.tvRefresh));
		until(() -> rows(events) == 2);
		assertEquals(View.VISIBLE, events.findViewById(R.id.lv).getVisibility());
		assertEquals(View.GONE, events.findViewById(R.id.ivNoData).getVisibility());
	}
}
