/*
 * Tests the login flow screens: phone entry with the registration protocol, SMS code login,
 * password login, and setting, recovering or changing the login password, including offline and
 * forced-logout cases. Each test seeds users on the server's shared state, starts a screen, types
 * and taps as a person would, then checks the next intent, the toast, the locally stored UserModel
 * and the server record. The static helpers here (started, type, intent, wrong) are reused by
 * AccountTest, and the codes typed are read from the server outbox.
 */
package com.dz.financing.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.home.MainActivity;
import com.dz.financing.models.UserModel;
import com.dz.financing.productlist.ProductDetailActivity;
import com.dz.financing.utils.CommonMethod;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

/** The login screens: phone, protocol, SMS code, password, login password set/change/recovery. */
public class LoginTest extends ScreenTest {

	/** The activity the screen starts once the server has answered. */
	static Intent started(Activity activity) {
		// A one-element array lets the lambda store a result, since a lambda may only capture
		// effectively final locals.
		Intent[] intent = new Intent[1];
		// next removes the intent it returns, so the value caught in the loop is kept; calling
		// next again would return the following intent or null.
		until(() -> (intent[0] = next(activity)) != null);
		return intent[0];
	}

	/**
	 * setText fires the field's text watchers just as typing would, so button states update at
	 * once.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	static InputPhoneActivity phoneScreen(Intent intent) {
		InputPhoneActivity screen = start(intent);
		// The protocol label is filled after the screen's first answer, so waiting for it means
		// the screen is ready.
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

		// A known user with a login password is routed to the password screen instead of the code
		// screen, and PRODUCTCODE is passed along.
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
		// Ten digits leave next disabled, and eleven enable it; unticking the protocol disables it
		// again, and ticking re-enables it.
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
		// The page URL is built from the server address the app talks to.
		assertEquals(server.address + "/page/register.html",
				shadowOf((WebView) protocol.findViewById(R.id.register_web_view)).getLastLoadedUrl());
		// recreate rebuilds the activity as a configuration change would; the title and loaded URL
		// must survive it.
		RegisterProtocalActivity turned = Robolectric.buildActivity(RegisterProtocalActivity.class, protocol.getIntent()).setup().recreate().get();
		assertEquals("用户注册协议", text(turned, R.id.tv_register_protocal));
		assertEquals(server.address + "/page/register.html",
				shadowOf((WebView) turned.findViewById(R.id.register_web_view)).getLastLoadedUrl());
	}

	@Test
	public void aStoredUserTheServerDoesNotKnowIsLoggedOut() {
		// A user id the server does not know, stored locally as if a login had happened.
		UserModel gone = new UserModel();
		gone.setUserId("U-gone");
		CommonMethod.saveObject(RuntimeEnvironment.getApplication(), gone, "USERMODEL");
		InputPhoneActivity screen = phoneScreen(intent(InputPhoneActivity.class).putExtra("phoneNumber", "13700000004"));
		tap(screen.findViewById(R.id.btnNext));
		// The app drops the stored user after the server's answer, and no next screen is started.
		until(() -> CommonMethod.getUserModel(screen) == null);
		assertNull(next(screen));

		CommonMethod.saveObject(RuntimeEnvironment.getApplication(), gone, "USERMODEL");
		// The code screen also clears such a user when it starts, without any tap.
		InputVerifyCodeActivity code = start(intent(InputVerifyCodeActivity.class).putExtra("phoneNumber", "13700000004"));
		until(() -> CommonMethod.getUserModel(code) == null);
	}

	static InputVerifyCodeActivity codeScreen(Intent intent) {
		InputVerifyCodeActivity screen = start(intent);
		until(() -> text(screen, R.id.tvTip).length() > 0);
		return screen;
	}

	/** The sent code with its first digit changed. */
	static String wrong(String code) {
		// Example: "123456" becomes "223456" and "9xxxxx" becomes "0xxxxx"; the code keeps its
		// length and always differs from the sent one.
		return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
	}

	@Test
	public void aNewPhoneLogsInByTheSmsCodeAndSetsALoginPassword() {
		InputVerifyCodeActivity screen = codeScreen(intent(InputVerifyCodeActivity.class).putExtra("phoneNumber", "13700000011"));
		// Only the middle four digits of the phone are masked.
		assertEquals("验证码已发送至手机137****0011", text(screen, R.id.tvTip));
		Button send = screen.findViewById(R.id.btnSend);
		assertFalse(send.isEnabled());
		assertTrue(send.getText().toString().startsWith("重新发送("));
		// Advancing the looper clock 61 seconds runs the whole 60-second countdown, after which
		// send is enabled again with its plain label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(send.isEnabled());
		assertEquals("重新发送", send.getText().toString());

		// The outbox holds the code last sent to that phone.
		type(screen, R.id.etVerifyCode, state.outbox.get("13700000011"));
		tap(screen.findViewById(R.id.btnSure));
		Intent next = started(screen);
		assertEquals(LoginPwdActivity.class.getName(), next.getComponent().getClassName());
		// A new user has no login password, so flag 2 (set) is expected and isLoginPwd is false.
		assertEquals(2, next.getIntExtra("flag", 0));
		UserModel user = CommonMethod.getUserModel(screen);
		assertEquals(state.userByCell("13700000011").userId, user.getUserId());
		assertEquals("13700000011", user.getCell());
		assertFalse(user.isLoginPwd());

		LoginPwdActivity set = start(next);
		assertEquals("设置登录密码", text(set, R.id.tvTitle));
		type(set, R.id.etLoginPwd, "abc123");
		type(set, R.id.etLoginPwdConfirm, "abc123");
		tap(set.findViewById(R.id.btnDone));
		assertEquals(MainActivity.class.getName(), started(set).getComponent().getClassName());
		assertEquals("abc123", state.userByCell("13700000011").loginPwd);
		// Setting the password updates both the server record and the stored UserModel.
		assertTrue(CommonMethod.getUserModel(set).isLoginPwd());
	}

	@Test
	public void aMistypedCodeIsRefusedAndSureNeedsSixDigits() {
		// With PRODUCTCODE present, a correct code leads to the product detail page instead of
		// home.
		state.addUser("13700000012").loginPwd = "abc123";
		InputVerifyCodeActivity screen = codeScreen(intent(InputVerifyCodeActivity.class).putExtra("phoneNumber", "13700000012")
				.putExtra("PRODUCTCODE", "P1003"));
		String code = state.outbox.get("13700000012");
		// Five digits leave sure disabled; six wrong ones are sent and refused, with no login
		// stored.
		type(screen, R.id.etVerifyCode, code.substring(1));
		assertFalse(screen.findViewById(R.id.btnSure).isEnabled());
		type(screen, R.id.etVerifyCode, wrong(code));
		tap(screen.findViewById(R.id.btnSure));
		until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(next(screen));
		assertNull(CommonMethod.getUserModel(screen));

		type(screen, R.id.etVerifyCode, code);
		tap(screen.findViewById(R.id.btnSure));
		Intent next = started(screen);
		assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("P1003", next.getStringExtra("PRODUCTCODE"));
	}

	@Test
	public void aRefusedSendLetsTheCodeBeAskedAgain() {
		// The server refuses a number starting with 2; after the refusal toast, send is enabled so
		// the code can be asked for again.
		InputVerifyCodeActivity screen = start(intent(InputVerifyCodeActivity.class).putExtra("phoneNumber", "23700000013"));
		until(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.findViewById(R.id.btnSend).isEnabled());
	}

	@Test
	public void theLoginPasswordChangeOfflineGoesBackInsteadOfABlankScreen() {
		loggedIn("13700000033");
		// A null active network makes the app see itself as offline; the change screen then starts
		// the account centre and finishes.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		LoginPwdActivity screen = start(intent(LoginPwdActivity.class).putExtra("flag", 1));
		assertEquals(AccountCenterActivity.class.getName(), next(screen).getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theRememberedPhoneLogsInWithItsPasswordAndAWrongOneIsRefused() {
		state.addUser("13700000021").loginPwd = "abc123";
		// The phone remembered under "phoneno" is shown masked, with a switch icon to use another
		// phone.
		CommonMethod.saveData("phoneno", "13700000021", RuntimeEnvironment.getApplication());
		InputLoginPwdActivity screen = start(InputLoginPwdActivity.class);
		assertEquals("137****0021", text(screen, R.id.tvPhone));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ivSwitch).getVisibility());
		// Five characters leave login disabled; a wrong six-character password is refused and
		// stores no user.
		type(screen, R.id.etLoginPwd, "abc12");
		assertFalse(screen.findViewById(R.id.btnLogin).isEnabled());
		type(screen, R.id.etLoginPwd, "abc124");
		tap(screen.findViewById(R.id.btnLogin));
		until(() -> "手机号或登录密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(CommonMethod.getUserModel(screen));

		type(screen, R.id.etLoginPwd, "abc123");
		tap(screen.findViewById(R.id.btnLogin));
		assertEquals(MainActivity.class.getName(), started(screen).getComponent().getClassName());
		UserModel user = CommonMethod.getUserModel(screen);
		assertEquals(state.userByCell("13700000021").userId, user.getUserId());
		assertEquals("13700000021", user.getCell());
		assertTrue(user.isLoginPwd());
	}

	@Test
	public void forgotOpensTheRecoveryAndSwitchForgetsThePhone() {
		// Forgot opens LoginPwdActivity with flag 3 and the remembered phone; switch forgets
		// "phoneno" and opens the phone screen.
		CommonMethod.saveData("phoneno", "13700000022", RuntimeEnvironment.getApplication());
		InputLoginPwdActivity screen = start(InputLoginPwdActivity.class);
		tap(screen.findViewById(R.id.tvForgotPassword));
		Intent next = next(screen);
		assertEquals(LoginPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("flag", 0));
		assertEquals("13700000022", next.getStringExtra("phone"));
		tap(screen.findViewById(R.id.ivSwitch));
		assertEquals(InputPhoneActivity.class.getName(), next(screen).getComponent().getClassName());
		assertNull(CommonMethod.getData("phoneno", null, screen));
	}

	@Test
	public void aForgottenLoginPasswordIsSetAgainAfterTheSmsCode() {
		state.addUser("13700000031").loginPwd = "old123";
		// In recovery (flag 3) there is no name field, only the phone and SMS code.
		LoginPwdActivity screen = start(intent(LoginPwdActivity.class).putExtra("flag", 3).putExtra("phone", "13700000031"));
		until(() -> screen.findViewById(R.id.etPhone) != null);
		assertEquals("找回登录密码", text(screen, R.id.tvTitle));
		assertEquals("137****0031", text(screen, R.id.etPhone));
		assertNull(screen.findViewById(R.id.etRealName));
		tap(screen.findViewById(R.id.btnSend));
		until(() -> !screen.findViewById(R.id.btnSend).isEnabled());
		type(screen, R.id.etVerifyCode, wrong(state.outbox.get("13700000031")));
		tap(screen.findViewById(R.id.btnNext));
		until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.etVerifyCode, state.outbox.get("13700000031"));
		tap(screen.findViewById(R.id.btnNext));
		until(() -> screen.findViewById(R.id.btnDone) != null);
		assertEquals("设置登录密码", text(screen, R.id.tvTitle));

		type(screen, R.id.etLoginPwd, "new12");
		type(screen, R.id.etLoginPwdConfirm, "new12");
		// Five characters disable done; mismatched six-character entries enable it, and the tap
		// then gives a toast.
		assertFalse(screen.findViewById(R.id.btnDone).isEnabled());
		type(screen, R.id.etLoginPwd, "new123");
		type(screen, R.id.etLoginPwdConfirm, "new124");
		assertTrue(screen.findViewById(R.id.btnDone).isEnabled());
		tap(screen.findViewById(R.id.btnDone));
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.etLoginPwdConfirm, "new123");
		tap(screen.findViewById(R.id.btnDone));
		// Recovery finishes the screen instead of starting another, so next stays null.
		until(screen::isFinishing);
		assertEquals("new123", state.userByCell("13700000031").loginPwd);
		assertNull(next(screen));
	}

	@Test
	public void theLoginPasswordIsChangedAfterTheNameIdAndSmsCode() {
		State.User user = loggedIn("13700000032");
		user.loginPwd = "old123";
		user.realName = "张三";
		user.certNo = "110101199001011234";
		// flag 1 with realname true adds name and ID fields; send stays disabled until both are
		// typed, and a wrong name is refused with a toast.
		LoginPwdActivity screen = start(intent(LoginPwdActivity.class).putExtra("flag", 1).putExtra("realname", true));
		until(() -> screen.findViewById(R.id.etRealName) != null);
		assertEquals("修改登录密码", text(screen, R.id.tvTitle));
		type(screen, R.id.etRealName, "李四");
		assertFalse(screen.findViewById(R.id.btnSend).isEnabled());
		type(screen, R.id.etID, "110101199001011234");
		tap(screen.findViewById(R.id.btnSend));
		until(() -> "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.etRealName, "张三");
		tap(screen.findViewById(R.id.btnSend));
		until(() -> !screen.findViewById(R.id.btnSend).isEnabled());
		type(screen, R.id.etVerifyCode, state.outbox.get("13700000032"));
		tap(screen.findViewById(R.id.btnNext));
		until(() -> screen.findViewById(R.id.btnDone) != null);
		assertEquals("修改登录密码", text(screen, R.id.tvTitle));
		type(screen, R.id.etLoginPwd, "new123");
		type(screen, R.id.etLoginPwdConfirm, "new123");
		tap(screen.findViewById(R.id.btnDone));
		assertEquals(AccountCenterActivity.class.getName(), started(screen).getComponent().getClassName());
		assertEquals("new123", user.loginPwd);
	}

	@Test
	public void aForcedLogoutShowsTheDialogAndGoesHome() {
		UserModel gone = new UserModel();
		gone.setUserId("U-gone");
		CommonMethod.saveObject(RuntimeEnvironment.getApplication(), gone, "USERMODEL");
		// A stored user the server does not know makes the change screen show the other-device
		// dialog; its right button goes to MainActivity and clears the stored user.
		LoginPwdActivity screen = start(intent(LoginPwdActivity.class).putExtra("flag", 1));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("您的账号已在其他设备登录，请重新登录",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_title)).getText().toString());
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_dialog_title_two_button_right));
		assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
		assertNull(CommonMethod.getUserModel(screen));
	}
}
