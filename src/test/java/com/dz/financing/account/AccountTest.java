/*
 * Tests the account centre and the screens it leads to: real-name check, card binding, setting and
 * changing the pay password, routing before pay-password and card actions, and logout. Each test
 * seeds users on the server's shared state, starts activities, types and taps, then checks both
 * the screen and the user record. user seeds a logged-in user with an optional name and card, and
 * centre opens the account centre once its account field is filled. Typing, intent building,
 * waiting for the next started activity and wrong-code helpers come from LoginTest.
 */
package com.dz.financing.account;

import static com.dz.financing.account.LoginTest.intent;
import static com.dz.financing.account.LoginTest.started;
import static com.dz.financing.account.LoginTest.type;
import static com.dz.financing.account.LoginTest.wrong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dz.financing.R;
import com.dz.financing.ScreenTest;
import com.dz.financing.home.MainActivity;
import com.dz.financing.recharge.RechargeActivity;
import com.dz.financing.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.State;

/** The account centre: real name, bank card, pay password, log out. */
public class AccountTest extends ScreenTest {

	/**
	 * With realName false, the name and cert number stay unset; with a null bankCode there is no
	 * card. Every card gets the same number and bank name whatever code is passed.
	 */
	static State.User user(String cell, boolean realName, String bankCode) {
		State.User user = loggedIn(cell);
		if (realName) {
			user.realName = "张三";
			user.certNo = "110101199001011234";
		}
		if (bankCode != null) {
			user.card = new State.Card();
			user.card.cardNo = "6222021234567890";
			user.card.bankCode = bankCode;
			user.card.bankName = "中国工商银行";
		}
		return user;
	}

	static AccountCenterActivity centre() {
		AccountCenterActivity centre = start(AccountCenterActivity.class);
		// until returns only once tvAccount has text, so callers' assertions see the loaded
		// account.
		until(() -> text(centre, R.id.tvAccount).length() > 0);
		return centre;
	}

	@Test
	public void theCentreShowsTheAccountAndOpensEachRow() {
		State.User user = user("13711110001", true, "ICBC");
		user.loginPwd = "abc123";
		user.payPwd = "123456";
		AccountCenterActivity centre = centre();
		assertEquals("13711110001", text(centre, R.id.tvAccount));
		assertEquals("已认证", text(centre, R.id.tvAuthState));
		// Expected masking keeps the first four and last four of the 18-character cert number,
		// with 10 stars between.
		assertEquals("张三 1101**********1234", text(centre, R.id.tvAuthInfo));
		assertFalse(centre.findViewById(R.id.rlNameAuth).isEnabled());
		assertEquals("中国工商银行", text(centre, R.id.tvBankCard));
		assertEquals("**** **** **** 7890", text(centre, R.id.tvBankCardNo));
		// The bank logo loads later than the texts, so the test waits for a drawable before going
		// on.
		until(() -> ((ImageView) centre.findViewById(R.id.ivBankLogo)).getDrawable() != null);
		assertEquals("修改登录密码", text(centre, R.id.tvLoginPwd));
		assertEquals("修改支付密码", text(centre, R.id.tvPayPwd));
		tap(centre.findViewById(R.id.rlLoginPwd));
		// next pops the intent the tap just started; flag 1 is expected here because this user has
		// a login password.
		assertEquals(1, next(centre).getIntExtra("flag", 0));
		tap(centre.findViewById(R.id.rlPayPwd));
		Intent next = next(centre);
		assertEquals(PayPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("flag", 0));
		tap(centre.findViewById(R.id.rlAddBankCard));
		assertEquals(RechargeActivity.class.getName(), next(centre).getComponent().getClassName());

		// loggedIn saves this second user over the first, so the next centre shows a user with no
		// name and no card.
		user("13711110002", false, null);
		AccountCenterActivity fresh = centre();
		assertEquals("未认证", text(fresh, R.id.tvAuthState));
		assertEquals(View.GONE, fresh.findViewById(R.id.tvAuthInfo).getVisibility());
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.ivBankRight).getVisibility());
		assertEquals("设置登录密码", text(fresh, R.id.tvLoginPwd));
		assertEquals("设置支付密码", text(fresh, R.id.tvPayPwd));
		tap(fresh.findViewById(R.id.rlLoginPwd));
		next = next(fresh);
		assertEquals(LoginPwdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("flag", 0));
	}

	@Test
	public void theRealNameIsVerifiedWithTheIdNumber() {
		State.User user = user("13711110011", false, null);
		AccountCenterActivity centre = centre();
		tap(centre.findViewById(R.id.rlNameAuth));
		// started waits until the tap's intent appears; Robolectric does not launch it, so it is
		// started explicitly.
		NameAuthActivity auth = start(started(centre));
		type(auth, R.id.etName, "李雷");
		assertFalse(auth.findViewById(R.id.btnNext).isEnabled());
		// A 10-character ID is refused with a format toast after the tap; an 18-character one
		// ending in X is accepted.
		type(auth, R.id.etId, "1101011990");
		tap(auth.findViewById(R.id.btnNext));
		until(() -> "身份证号格式不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(auth, R.id.etId, "11010119900101123X");
		tap(auth.findViewById(R.id.btnNext));
		assertEquals(AccountCenterActivity.class.getName(), started(auth).getComponent().getClassName());
		assertEquals("李雷", user.realName);
		// The name is also kept locally under "user_name", besides the server record.
		assertEquals("李雷", CommonMethod.getData("user_name", null, auth));
		assertEquals("11010119900101123X", user.certNo);
	}

	@Test
	public void aBankCardIsBoundWithTheSmsCodeSentToThePhoneTyped() {
		State.User user = user("13711110021", true, null);
		AccountCenterActivity centre = centre();
		tap(centre.findViewById(R.id.rlAddBankCard));
		AddBankActivity add = start(started(centre));
		type(add, R.id.etBankNumber, "6217001234567890");
		// The bank name is looked up from the number as typed, so the test waits for the reply
		// before checking the button.
		until(() -> text(add, R.id.tvBankName).equals("中国建设银行"));
		assertTrue(add.findViewById(R.id.btnNext).isEnabled());
		until(() -> ((ImageView) add.findViewById(R.id.ivBankLogo)).getDrawable() != null);
		// The send-code button stays disabled until a phone number is typed.
		assertFalse(add.findViewById(R.id.btn_add_bank_time).isEnabled());
		type(add, R.id.et_add_bank_input_tel, "13711110022");
		tap(add.findViewById(R.id.btn_add_bank_time));
		// The countdown label shows as soon as the tap is handled, before the server answers.
		assertEquals("60秒", text(add, R.id.btn_add_bank_time));
		// The outbox is keyed by phone: the code goes to the phone typed on this screen, not to
		// the account phone, and the bound card records that phone.
		until(() -> state.outbox.containsKey("13711110022"));
		// wrong changes only the first digit, so the code is refused and no card is bound.
		type(add, R.id.et_add_bank_auth_code, wrong(state.outbox.get("13711110022")));
		tap(add.findViewById(R.id.btnNext));
		until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user.card);
		type(add, R.id.et_add_bank_auth_code, state.outbox.get("13711110022"));
		tap(add.findViewById(R.id.btnNext));
		assertEquals(AccountCenterActivity.class.getName(), started(add).getComponent().getClassName());
		assertEquals("6217001234567890", user.card.cardNo);
		assertEquals("CCB", user.card.bankCode);
		assertEquals("13711110022", user.card.cell);
	}

	@Test
	public void aCardOfNoBankShowsNoneAndACodeNeverSentIsRefused() {
		State.User user = user("13711110031", true, null);
		AddBankActivity add = start(AddBankActivity.class);
		type(add, R.id.etBankNumber, "9999888877776666");
		// A number with no known bank gets a toast, the default label and a disabled next button.
		until(() -> "暂不支持该银行卡".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("银行名称", text(add, R.id.tvBankName));
		assertFalse(add.findViewById(R.id.btnNext).isEnabled());

		type(add, R.id.etBankNumber, "");
		type(add, R.id.etBankNumber, "6228481234567890");
		until(() -> add.findViewById(R.id.btnNext).isEnabled());
		type(add, R.id.et_add_bank_input_tel, "13711110032");
		// No code was ever sent to this phone, so any six digits are refused.
		type(add, R.id.et_add_bank_auth_code, "123456");
		tap(add.findViewById(R.id.btnNext));
		until(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(user.card);
		type(add, R.id.etBankNumber, "");
		// Clearing the number disables next again, even after a bank was recognised.
		assertFalse(add.findViewById(R.id.btnNext).isEnabled());
	}

	@Test
	public void theSecurityCheckRoutesByPageCode() {
		// A user with no real name is sent to NameAuthActivity first, from both the card row and
		// the pay password row.
		user("13711110041", false, null);
		AccountCenterActivity centre = centre();
		tap(centre.findViewById(R.id.rlAddBankCard));
		assertEquals(NameAuthActivity.class.getName(), started(centre).getComponent().getClassName());
		centre = centre();
		tap(centre.findViewById(R.id.rlPayPwd));
		assertEquals(NameAuthActivity.class.getName(), started(centre).getComponent().getClassName());

		// With a real name and a card under bank code RCB, the pay password row opens a dialog
		// instead; its contact button starts a call to tel:123456 and closes the dialog.
		user("13711110042", true, "RCB");
		AccountCenterActivity review = centre();
		tap(review.findViewById(R.id.rlPayPwd));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		tap(dialog.findViewById(R.id.btnContactNow));
		Intent call = next(review);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:123456", call.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aPayPasswordIsSetAndItsTwoEntriesMustMatch() {
		State.User user = user("13711110051", true, "ICBC");
		AccountCenterActivity centre = centre();
		tap(centre.findViewById(R.id.rlPayPwd));
		Intent next = started(centre);
		// flag 2 means setting, chosen because this user has no pay password yet.
		assertEquals(2, next.getIntExtra("flag", 0));
		PayPwdActivity pay = start(next);
		assertEquals("设置支付密码", text(pay, R.id.tvTitle));
		// Five digits keep done disabled; six mismatched digits enable it, and the tap then gives
		// a toast.
		type(pay, R.id.etPayPwd, "12345");
		type(pay, R.id.etPayPwdConfirm, "12345");
		assertFalse(pay.findViewById(R.id.btnDone).isEnabled());
		type(pay, R.id.etPayPwd, "123456");
		type(pay, R.id.etPayPwdConfirm, "123457");
		tap(pay.findViewById(R.id.btnDone));
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.etPayPwdConfirm, "123456");
		tap(pay.findViewById(R.id.btnDone));
		assertEquals(AccountCenterActivity.class.getName(), started(pay).getComponent().getClassName());
		assertEquals("123456", user.payPwd);
	}

	@Test
	public void thePayPasswordIsChangedAfterTheNameIdAndSmsCode() {
		State.User user = user("13711110061", true, "ICBC");
		user.payPwd = "123456";
		// Started directly with flag 1, the screen shows the change form; waiting for the masked
		// phone means the user data has arrived.
		PayPwdActivity pay = start(intent(PayPwdActivity.class).putExtra("flag", 1));
		until(() -> text(pay, R.id.etPhone).length() > 0);
		assertEquals("修改支付密码", text(pay, R.id.tvTitle));
		assertEquals("137****0061", text(pay, R.id.etPhone));
		type(pay, R.id.etRealName, "张三");
		type(pay, R.id.etID, "110101199001011234");
		tap(pay.findViewById(R.id.btnSend));
		// The send button disables itself once the code has gone out.
		until(() -> !pay.findViewById(R.id.btnSend).isEnabled());
		type(pay, R.id.etVerifyCode, state.outbox.get("13711110061"));
		tap(pay.findViewById(R.id.btnNext));
		// The same activity swaps in the password form after the code is accepted, so the new
		// field's presence shows the step changed.
		until(() -> pay.findViewById(R.id.etPayPwd) != null);
		assertEquals("修改支付密码", text(pay, R.id.tvTitle));
		type(pay, R.id.etPayPwd, "654321");
		type(pay, R.id.etPayPwdConfirm, "654321");
		tap(pay.findViewById(R.id.btnDone));
		assertEquals(AccountCenterActivity.class.getName(), started(pay).getComponent().getClassName());
		assertEquals("654321", user.payPwd);
	}

	@Test
	public void logOutForgetsTheUserAndRemembersThePhone() {
		State.User user = user("13711110071", false, null);
		user.loginPwd = "abc123";
		AccountCenterActivity centre = centre();
		tap(centre.findViewById(R.id.btnLogout));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming goes to MainActivity and clears the stored user, yet the phone stays under
		// "phoneno" for the next login.
		tap(dialog.findViewById(R.id.btnOK));
		assertEquals(MainActivity.class.getName(), next(centre).getComponent().getClassName());
		assertNull(CommonMethod.getUserModel(centre));
		assertEquals("13711110071", CommonMethod.getData("phoneno", null, centre));
	}
}
