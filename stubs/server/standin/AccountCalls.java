// Stand-in backend: the account centre (real name, bank card, pay password, security check).
package standin;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dz.financing.safe.Des3;

class AccountCalls {

	static void register(final Server s) {
		final State st = s.state;
		s.on("accountCenter", q -> {
			State.User u = q.user();
			JSONObject o = Server.ok().put("cell", u.cell).put("realNameState", u.realName != null).put("realName", u.realName)
					.put("certNo", u.certNo == null ? null : u.certNo.substring(0, 4) + "**********" + u.certNo.substring(14))
					.put("loginPwdState", u.loginPwd != null).put("payPwdState", u.payPwd != null).put("bindCardState", u.card != null)
					.put("cardStateStr", u.card == null ? "未绑定" : review(st, u.card) ? "审核中" : "已绑定");
			if (u.card != null) {
				o.put("bankName", u.card.bankName).put("bankNo", "**** **** **** " + u.card.cardNo.substring(u.card.cardNo.length() - 4))
						.put("bankIcon", st.url("/img/bank_" + u.card.bankCode + ".png"));
			}
			return o;
		});
		// pageCode: 2 no real name, 5 no card, 3 a card under manual review (contact service), 6 no pay password.
		// Real name, card and pay password (reqType 1-3) go on with it; recharge and withdraw (4, 5) are refused with it.
		s.on("securityPreCheck", q -> {
			State.User u = q.user();
			String page = u.realName == null ? "2" : u.card == null ? "5" : review(st, u.card) ? "3" : u.payPwd == null ? "6" : null;
			if (page == null || q.get("reqType").matches("[123]")) {
				return Server.ok().put("pageCode", page);
			}
			return Server.refusal("SECURITY_CHECK", "请先完成实名认证、绑定银行卡并设置支付密码").put("pageCode", page);
		});
		s.on("realNameIdentify", q -> {
			State.User u = q.user();
			if (!q.get("certNo").matches("\\d{17}[\\dXx]")) {
				throw new Server.Refused("CERT_NO_ERROR", "身份证号格式不正确");
			}
			u.realName = URLDecoder.decode(q.get("name"), "UTF-8");
			u.certNo = q.get("certNo");
			return Server.ok();
		});
		s.on("cardBinVerify", q -> {
			q.user();
			JSONObject bin = bin(st, Des3.decode(q.get("bankAcc")));
			return Server.ok().put("credit", false).put("cardBinSwitch", true).put("resData", new JSONObject()
					.put("bankCode", bin.get("bankCode")).put("bankName", bin.get("bankName"))
					.put("bankIconUrl", st.url("/img/bank_" + bin.get("bankCode") + ".png")).put("needProvince", false)
					.put("needCity", false).put("needSubBank", false));
		});
		s.on("smsBandCard", q -> {
			q.user();
			st.sendSms(q.get("cell"));
			return Server.ok();
		});
		s.on("ubindCard", q -> {
			State.User u = q.user();
			State.Card card = new State.Card();
			card.cardNo = Des3.decode(q.get("bankAcc")).replace(" ", "");
			JSONObject bin = bin(st, card.cardNo);
			if (!st.smsValid(q.get("cell"), q.get("code"))) {
				throw new Server.Refused("CHECK_CODE_ERROR", "验证码错误或已过期");
			}
			card.bankCode = bin.getString("bankCode");
			card.bankName = bin.getString("bankName");
			card.cell = q.get("cell");
			u.card = card;
			return Server.ok();
		});
		s.on("payPwdSet", q -> {
			State.User u = q.user();
			if ("2".equals(q.get("reqType")) && !LoginCalls.verified.remove("pay:" + u.cell)) {
				throw new Server.Refused("NOT_VERIFIED", "请先验证手机验证码");
			}
			u.payPwd = Des3.decode(q.get("passwd"));
			return Server.ok();
		});
	}

	/** The seed's BIN table entry the card number starts with, or refused. */
	static JSONObject bin(State st, String cardNo) throws Exception {
		JSONArray bins = st.seed.getJSONArray("cardBins");
		for (int i = 0; i < bins.length(); i++) {
			if (cardNo.replace(" ", "").startsWith(bins.getJSONObject(i).getString("bin"))) {
				return bins.getJSONObject(i);
			}
		}
		throw new Server.Refused("CARD_BIN_ERROR", "暂不支持该银行卡");
	}

	/** Cards of a bank the BIN table marks "review" are bound after a manual review. */
	static boolean review(State st, State.Card card) throws Exception {
		JSONArray bins = st.seed.getJSONArray("cardBins");
		for (int i = 0; i < bins.length(); i++) {
			if (bins.getJSONObject(i).getString("bankCode").equals(card.bankCode)) {
				return bins.getJSONObject(i).optBoolean("review");
			}
		}
		return false;
	}
}
