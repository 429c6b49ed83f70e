// Stand-in backend: sign-up and login (phone, SMS code, password; login and pay password set, change and recovery steps).
package standin;

import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.dz.financing.safe.Des3;

class LoginCalls {

	/** "login:" or "pay:" and a phone whose SMS code was verified, until that password is set. */
	static final Set<String> verified = new HashSet<String>();

	static void register(final Server s) {
		final State st = s.state;
		s.on("getRegisterProtocol", q -> Server.ok().put("obj", new JSONArray().put(new JSONObject()
				.put("name", "用户注册协议").put("url", st.url("/page/register.html")))));
		s.on("userExist", q -> {
			known(q);
			State.User u = st.userByCell(q.get("cell"));
			return Server.ok().put("existUser", u != null).put("existPasswd", u != null && u.loginPwd != null);
		});
		s.on("smsLogin", q -> {
			known(q);
			if (!q.get("cell").matches("1\\d{10}")) {
				throw new Server.Refused("CELL_ERROR", "手机号格式不正确");
			}
			st.sendSms(q.get("cell"));
			return Server.ok();
		});
		s.on("userLogin", q -> {
			known(q);
			String cell = q.get("cell");
			State.User u = st.userByCell(cell);
			if (q.p.containsKey("checkCode")) {
				if (!st.smsValid(cell, q.get("checkCode"))) {
					throw new Server.Refused("CHECK_CODE_ERROR", "验证码错误或已过期");
				}
				u = u == null ? st.addUser(cell) : u;
				verified.add("login:" + cell);
			} else if (u == null || u.loginPwd == null || !u.loginPwd.equals(Des3.decode(q.get("loginPwd")))) {
				throw new Server.Refused("LOGIN_PWD_ERROR", "手机号或登录密码错误");
			}
			return Server.ok().put("userId", u.userId).put("userState", "0").put("realName", u.realName).put("certNo", u.certNo)
					.put("bindCard", u.card != null).put("isBindCard", u.card != null)
					.put("cardState", u.card != null ? "已绑定银行卡" : "未绑定银行卡").put("payPwd", u.payPwd != null)
					.put("trade", !u.investments.isEmpty()).put("loginPwd", u.loginPwd != null).put("forceLogOut", false);
		});
		s.on("nextPage", q -> {
			State.User u = who(q, st);
			return Server.ok().put("verify", u.realName != null).put("cell", u.cell);
		});
		s.on("smsPwdSend", q -> {
			st.sendSms(identified(q, st).cell);
			return Server.ok();
		});
		s.on("smsVerify", q -> {
			State.User u = identified(q, st);
			if (!st.smsValid(u.cell, q.get("checkCode"))) {
				throw new Server.Refused("CHECK_CODE_ERROR", "验证码错误或已过期");
			}
			verified.add(("2".equals(q.get("reqType")) ? "pay:" : "login:") + u.cell);
			return Server.ok();
		});
		s.on("loginPwdSet", q -> {
			State.User u = who(q, st);
			if (!verified.remove("login:" + u.cell)) {
				throw new Server.Refused("NOT_VERIFIED", "请先验证手机验证码");
			}
			u.loginPwd = Des3.decode(q.get("passwd"));
			return Server.ok();
		});
	}

	/** A call that carries a userId the server does not know is forced to log out. */
	static void known(Server.Req q) throws Exception {
		if (q.get("userId").length() > 0) {
			q.user();
		}
	}

	/** The user a password step is for: by phone when recovering the login password (reqType 3, 4, 6), else the logged-in one. */
	static State.User who(Server.Req q, State st) throws Exception {
		if (!q.get("reqType").matches("[346]")) {
			return q.user();
		}
		State.User u = st.userByCell(q.get("cell"));
		if (u == null) {
			throw new Server.Refused("USER_NOT_EXIST", "该手机号尚未注册");
		}
		return u;
	}

	/** who(), and for the steps that ask for them (reqType 1, 2, 4) the real name and ID number must match. */
	static State.User identified(Server.Req q, State st) throws Exception {
		State.User u = who(q, st);
		if (q.get("reqType").matches("[124]") && !(URLDecoder.decode(q.get("userName"), "UTF-8").equals(u.realName)
				&& q.get("certNo").equalsIgnoreCase(u.certNo))) {
			throw new Server.Refused("IDENTITY_ERROR", "姓名或身份证号不正确");
		}
		return u;
	}
}
