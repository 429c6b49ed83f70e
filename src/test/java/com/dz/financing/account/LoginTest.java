package com.dz.financing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.models.UserModel;
import com.dz.financing.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The login screens: phone, protocol, SMS code, password, login password set/change/recovery. */
public class LoginTest extends ScreenTest {

	/** The activity the screen starts once the server has answered. */
	static Intent started(Activity activity) {
		Intent[] intent = new Intent[1];
		until(() -> (intent[0] = next(activity)) != null);
		return intent[0];
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	static InputPhoneActivity phoneScreen(Intent intent) {
		InputPhoneActivity screen = start(intent);
		until(() -> text(screen, R.id.tvProtocol).length() > 0);
		return screen;
	}

	@Test
	public void aPhoneNumberGoesToTheCodeOrThePasswordAsTheServerKnowsIt() {
		InputPhoneActivity screen = phoneScreen(intent(InputPhoneActivity.class));
		assertEquals("《用户注册协议》", text(screen, R.id.tvProtocol));
		type(screen, R.id.etPhone, "13700000001");
		tap(screen.findViewById(R.id.btnNext));
		Intent next = started(screen);
		assertEquals(InputVerifyCodeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13700000001", next.getStringExtra("phoneNumber"));

		state.addUser("13700000002").loginPwd = "abc123";
		screen = phoneScreen(intent(InputPhoneActivity.class).putExtra("phoneNumber", "13700000002").putExtra("PRODUCTCODE", "P1002"));
		tap(screen.findViewById(R.id.btnNext));
		next = started(screen);
		assertEquals(InputLoginPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13700000002", next.getStringExtra("phoneNumber"));
		assertEquals("P1002", next.getStringExtra("PRODUCTCODE"));
	}

	@Test
	public void nextNeedsElevenDigitsAndTheTickedProtocol() {
		InputPhoneActivity screen = phoneScreen(intent(InputPhoneActivity.class));
		type(screen, R.id.etPhone, "1370000000");
		assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
		type(screen, R.id.etPhone, "13700000003");
		assertTrue(screen.findViewById(R.id.btnNext).isEnabled());
		((CheckBox) screen.findViewById(R.id.cbProtocol)).setChecked(false);
		assertFalse(screen.findViewById(R.id.btnNext).isEnabled());
		((CheckBox) screen.findViewById(R.id.cbProtocol)).setChecked(true);
		assertTrue(screen.findViewById(R.id.btnNext).isEnabled());
	}

	@Test
	public void theProtocolOpensItsPage() {
		InputPhoneActivity screen = phoneScreen(intent(InputPhoneActivity.class));
		tap(screen.findViewById(R.id.tvProtocol));
		RegisterProtocalActivity protocol = start(next(screen));
		assertEquals("用户注册协议", text(protocol, R.id.tv_register_protocal));
		assertEquals(server.address + "/page/register.html",
				shadowOf((WebView) protocol.findViewById(R.id.register_web_view)).getLastLoadedUrl());
	}

	@Test
	public void aStoredUserTheServerDoesNotKnowIsLoggedOut() {
		UserModel gone = new UserModel();
		gone.setUserId("U-gone");
		CommonMethod.saveObject(RuntimeEnvironment.getApplication(), gone, "USERMODEL");
		InputPhoneActivity screen = phoneScreen(intent(InputPhoneActivity.class).putExtra("phoneNumber", "13700000004"));
		tap(screen.findViewById(R.id.btnNext));
		until(() -> CommonMethod.getUserModel(screen) == null);
		assertNull(next(screen));
	}
}
