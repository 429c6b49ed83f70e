package com.dz.financing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CommonMethod;
import com.dz.financing.utils.Const;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import standin.Server;
import standin.State;

/** Screens driven as a person would, against the stand-in server (one per test JVM). */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	protected static final Server server = Server.start();
	protected static final State state = server.state;

	@Before
	public void resetAppState() {
		Const.preferences = null;
		Const.userModel = null;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		try {
			return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the screen kept a volume key from the system. */
	protected static boolean keepsVolumeKey(Activity activity) {
		return activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	protected static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the screen");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity the screen started next, or null. */
	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a view, after the time NoDoubleClickListener asks between two taps. */
	protected static void tap(View view) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A user the server knows, logged in on the app as the login screens leave it. */
	protected static State.User loggedIn(String cell) {
		State.User user = state.userByCell(cell);
		if (user == null) {
			user = state.addUser(cell);
		}
		UserModel model = new UserModel();
		model.setUserId(user.userId);
		model.setCell(cell);
		CommonMethod.saveObject(RuntimeEnvironment.getApplication(), model, Const.USERMODEL);
		return user;
	}

	/** A logged-in user who may pay: a real name, a bound card and a pay password. */
	protected static State.User payer(String cell) {
		State.User u = loggedIn(cell);
		u.realName = "李四";
		u.card = new State.Card();
		u.card.cardNo = "6222020000005678";
		u.card.bankCode = "ICBC";
		u.card.bankName = "中国工商银行";
		u.card.cell = cell;
		u.payPwd = "135790";
		return u;
	}
}
