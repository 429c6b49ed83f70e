// Stand-in backend: recharge and withdraw, with their records.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dz.financing.safe.Des3;

import org.json.JSONArray;
import org.json.JSONObject;

class MoneyCalls {

	static final double ONCE = 50000;

	/** A recharge or withdraw order until it is paid. */
	static class Order {
		String no;
		State.User user;
		double amount;
		boolean paid;
	}

	static void register(final Server s) {
		final State st = s.state;
		final Map<String, Order> deposits = new HashMap<String, Order>(), withdrawals = new HashMap<String, Order>();
		s.on("fetchdeposit", q -> {
			State.Card card = card(q.user());
			return Server.ok().put("payChannel", "QUICK_" + card.bankCode).put("bankName", card.bankName).put("bankAccount", tail(card))
					.put("bankImgUrl", st.url("/img/bank_" + card.bankCode + ".png"))
					.put("contractDatas", new JSONArray().put(new JSONObject().put("name", "快捷支付协议").put("url", st.url("/page/deposit.html"))));
		});
		s.on("depositLimitMsg", q -> Server.ok().put("limitMsg", "单笔充值限额" + ProductCalls.money(ONCE) + "元"));
		s.on("confirmdeposit", q -> {
			card(q.user());
			return Server.ok().put("orderNo", order(deposits, q.user(), q.get("amount"), ONCE, "超出单笔充值限额").no);
		});
		s.on("preSubmit", q -> {
			order(deposits, q);
			return Server.ok().put("needVerifyPass", true);
		});
		s.on("submitdeposit", q -> {
			Order o = order(deposits, q);
			if (!o.paid) {
				st.move(o.user, "RECHARGE", "充值", null, o.amount);
				o.paid = true;
			}
			return Server.ok();
		});
		s.on("verifyDeposit", q -> result(order(deposits, q), "充值"));
		s.on("balancequery", q -> {
			State.User u = q.user();
			State.Card card = card(u);
			return Server.ok().put("bankName", card.bankName).put("bankAccount", tail(card)).put("bankIconUrl", st.url("/img/bank_" + card.bankCode + ".png"))
					.put("availWithdrawAmount", String.format("%.2f", u.balance))
					.put("part2", new JSONArray().put(tip("到账银行卡", card.bankName + "储蓄卡" + tail(card) + "，1-2个工作日到账")).put(tip("手续费", "0元"))
							.put(tip("提现规则", "单笔提现不低于100元，可提现金额不足100元时需全部提现")).put(tip("温馨提示", "提现申请提交后不可撤销")));
		});
		s.on("withdrawapply", q -> {
			State.User u = q.user();
			card(u);
			if (ProductCalls.none(u.payPwd) || !u.payPwd.equals(Des3.decode(q.get("paypwd")))) {
				throw new Server.Refused("PAY_PWD_ERROR", "支付密码错误");
			}
			return Server.ok().put("orderNo", order(withdrawals, u, q.get("amount"), u.balance, "可提现金额不足").no);
		});
		s.on("withdrawConfirm", q -> {
			Order o = order(withdrawals, q);
			if (!o.paid) {
				st.move(o.user, "WITHDRAW", "提现", null, -o.amount);
				o.paid = true;
			}
			return result(o, "提现");
		});
		s.on("fetchDepositRds", q -> records(q, "RECHARGE"));
		s.on("withdrawpage", q -> records(q, "WITHDRAW"));
	}

	static State.Card card(State.User u) throws Server.Refused {
		if (u.card == null) {
			throw new Server.Refused("NO_BANK_CARD", "请先绑定银行卡");
		}
		return u.card;
	}

	/** The user's moves of the kind, newest first, paged. */
	static JSONObject records(Server.Req q, String kind) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (State.Move m : q.user().moves) {
			if (m.kind.equals(kind)) {
				rows.add(0, new JSONObject().put("action", m.name).put("date", format.format(new Date(m.time)))
						.put("amount", String.format("%.2f元", Math.abs(m.amount))).put("state", "成功").put("complete", "true"));
			}
		}
		JSONObject page = ProductCalls.page(rows, q.get("pageNum"));
		return page.put("datas", page.remove("listObject")).put("time", format.format(new Date()));
	}

	static JSONObject tip(String name, String value) throws Exception {
		return new JSONObject().put("name", name).put("value", value);
	}

	static String tail(State.Card card) {
		return "（尾号" + card.cardNo.substring(card.cardNo.length() - 4) + "）";
	}

	/** A new order of the user for the amount, which must be above 0 and at most max. */
	static Order order(Map<String, Order> orders, State.User u, String text, double max, String tooMuch) throws Server.Refused {
		Order o = new Order();
		try {
			o.amount = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			o.amount = 0;
		}
		if (o.amount <= 0) {
			throw new Server.Refused("AMOUNT_ERROR", "请输入正确的金额");
		}
		if (o.amount > max) {
			throw new Server.Refused("AMOUNT_TOO_HIGH", tooMuch);
		}
		o.no = "M" + (100000 + orders.size());
		o.user = u;
		orders.put(o.no, o);
		return o;
	}

	/** The user's order named by orderNo. */
	static Order order(Map<String, Order> orders, Server.Req q) throws Exception {
		Order o = orders.get(q.get("orderNo"));
		if (o == null || o.user != q.user()) {
			throw new Server.Refused("ORDER_NOT_EXIST", "订单不存在或已失效");
		}
		return o;
	}

	/** The result page of an order, in GBK, with a link to the balance. */
	static Server.Page result(Order o, String what) {
		return new Server.Page("<html><body><h2>" + what + (o.paid ? "成功" : "处理中") + "</h2><p>" + what + "金额：" + String.format("%.2f", o.amount)
				+ "元</p><p>账户余额：" + String.format("%.2f", o.user.balance) + "元</p><p><a href=\"/front/balanceTransPage.do\">查看账户余额</a></p></body></html>", "GBK");
	}
}
