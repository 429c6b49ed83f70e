// Stand-in backend: products and investing (list, detail, bid records, order, cashier, payment).
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dz.financing.safe.Des3;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductCalls {

	static final int PAGE = 5;
	static final long DAY = 24L * 3600 * 1000;

	/** An order from tradeDispatch to its payment. */
	static class Order {
		String key, generateKey, tool;
		State.User user;
		State.Product product;
		double amount;
		boolean paid;
	}

	static void register(final Server s) {
		final State st = s.state;
		final Map<String, Order> orders = new HashMap<String, Order>();
		s.on("productListForType", q -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (State.Product p : st.products) {
				JSONObject d = p.seed;
				rows.add(new JSONObject().put("name", d.get("name")).put("code", p.code).put("percent", String.valueOf(p.percent()))
						.put("totalAmount", money(p.total)).put("amountText", "剩余可投" + money(p.remain) + "元").put("nhsy", rate(p))
						.put("tip", d.optString("tip")).put("ntype", d.optString("ntype")).put("dateText", "期限" + d.get("period") + d.get("periodUnit"))
						.put("periodUnit", unit(p)).put("minAmount", d.get("minAmount")).put("saleState", saleState(p))
						.put("tipColor", d.optString("tipColor")).put("tipImageColor", d.optString("tipImageColor"))
						.put("recRepayDate", d.optString("recRepayDate")));
			}
			return page(rows, q.get("pageNum")).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		});
		s.on("queryProdDetail", q -> {
			State.Product p = product(st, q);
			JSONObject d = p.seed;
			long profit = System.currentTimeMillis() + DAY;
			String page = st.url("/product/%s.html?prodCode=" + p.code);
			return Server.ok().put("name", d.get("name")).put("code", p.code).put("percent", String.valueOf(p.percent()))
					.put("avaiableAmount", money(p.total)).put("totalAmount", money(p.remain)).put("nhsy", rate(p))
					.put("period", d.get("period")).put("periodUnit", unit(p)).put("minAmount", d.get("minAmount"))
					.put("saleState", saleState(p)).put("repayType", d.get("repayType")).put("repayTypeUrl", st.url("/img/repay_type.png"))
					.put("profitDate", "起息日 " + d.optString("profitDate", date(profit))).put("profitDateUrl", st.url("/img/profit_date.png"))
					.put("repayDate", "到期日 " + d.optString("repayDate", date(profit + days(p) * DAY))).put("repayDateUrl", st.url("/img/repay_date.png"))
					.put("investAmount", bids(st, p.code, "").size()).put("attachment", new JSONArray()
							.put(attachment(1, "项目详情", d.getString("repayType"), st.url("/img/detail.png"), String.format(page, "detail")))
							.put(attachment(2, "安全保障", d.optString("securityDesc"), st.url("/img/security.png"), String.format(page, "security")))
							.put(attachment(3, "投资记录", "查看每一笔投资", st.url("/img/record.png"), "")));
		});
		s.on("purchaseRecord", q -> page(bids(st, product(st, q).code, q.get("userId")), q.get("pageNum")));
		s.on("initUserOrder", q -> {
			q.user();
			State.Product p = product(st, q);
			JSONObject d = p.seed;
			return Server.ok().put("items", new JSONArray().put(new JSONObject().put("name", "预期年化收益率" + rate(p) + "%，" + d.get("repayType"))))
					.put("protocols", new JSONArray().put(new JSONObject().put("name", "投资协议").put("url", st.url("/page/invest.html"))))
					.put("tip", d.get("minAmount") + "元起投，剩余可投" + money(p.remain) + "元")
					.put("fundInfo", new JSONObject().put("prodName", d.get("name")).put("amountText", d.get("minAmount") + "元")
							.put("chargeText", "0元").put("dateText", d.get("period") + d.getString("periodUnit")));
		});
		s.on("orderPreCheck", q -> {
			amount(q.user(), product(st, q), q.get("amount"));
			return Server.ok();
		});
		s.on("tradeDispatch", q -> {
			State.User u = q.user();
			State.Product p = product(st, q);
			double amount = amount(u, p, q.get("amount"));
			String pageCode = none(u.realName) ? "2" : u.card == null ? "5" : AccountCalls.review(st, u.card) ? "3" : none(u.payPwd) ? "6" : "7";
			if (!pageCode.equals("7")) {
				return Server.ok().put("pageCode", pageCode);
			}
			Order o = orders.get(q.get("orderKey"));
			if (o == null || o.paid) {
				o = new Order();
				o.key = "O" + (100000 + orders.size());
				orders.put(o.key, o);
			}
			o.user = u;
			o.product = p;
			o.amount = amount;
			return Server.ok().put("pageCode", pageCode).put("orderKey", o.key);
		});
		s.on("initCashier", q -> {
			Order o = order(orders, q);
			State.Card card = o.user.card;
			String tail = card.cardNo.substring(card.cardNo.length() - 4);
			o.generateKey = "G" + o.key.substring(1);
			return Server.ok().put("generateKey", o.generateKey).put("orderKey", o.key)
					.put("orderInfo", new JSONObject().put("prodName", o.product.seed.get("name")).put("amount", money(o.amount)))
					.put("protocols", new JSONArray().put(new JSONObject().put("name", "支付协议").put("url", st.url("/page/pay.html"))))
					.put("payTools", new JSONObject().put("complexTools", new JSONArray()
							.put(new JSONObject().put("toolType", "BALANCE").put("channelApiId", "BALANCE").put("toolAccountNo", o.user.userId)
									.put("default", o.user.balance >= o.amount).put("leftAvailAmt", String.format("%.2f", o.user.balance)))
							.put(new JSONObject().put("toolType", "BANKCARD").put("channelApiId", card.bankCode).put("toolAccountNo", "****" + tail)
									.put("toolTile", card.bankName + "（尾号" + tail + "）"))));
		});
		s.on("verifyPass", q -> {
			State.User u = q.user();
			if (none(u.payPwd) || !u.payPwd.equals(Des3.decode(q.get("paypwd")))) {
				throw new Server.Refused("PAY_PWD_ERROR", "支付密码错误");
			}
			return Server.ok();
		});
		s.on("tradePreCheck", q -> {
			Order o = order(orders, q);
			o.tool = new JSONArray(q.get("toolsInfo")).getJSONObject(0).getString("toolType");
			amount(o.user, o.product, money(o.amount));
			if (o.tool.equals("BALANCE") && o.user.balance < o.amount) {
				throw new Server.Refused("BALANCE_NOT_ENOUGH", "账户余额不足");
			}
			return Server.ok().put("generateKey", o.generateKey).put("orderKey", o.key);
		});
		s.on("submitTrade", q -> {
			Order o = order(orders, q);
			if (!o.paid) {
				String name = o.product.seed.getString("name");
				if ("BALANCE".equals(o.tool)) {
					st.move(o.user, "INVEST", "投资", name, -o.amount);
				}
				State.Investment i = new State.Investment();
				i.investNo = "I" + o.key.substring(1);
				i.prodCode = o.product.code;
				i.prodName = name;
				i.amount = o.amount;
				i.rate = o.product.seed.optDouble("nhsy");
				i.periodDays = days(o.product);
				i.time = System.currentTimeMillis();
				i.payTool = o.tool;
				o.user.investments.add(i);
				o.product.remain -= o.amount;
				o.paid = true;
				st.message(o.user, "投资成功", "您已成功投资" + name + money(o.amount) + "元，预期年化收益率" + rate(o.product) + "%。");
			}
			return Server.ok().put("generateKey", o.generateKey).put("orderKey", o.key);
		});
		s.on("tradeResult", q -> {
			Order o = order(orders, q);
			return new Server.Page("<html><body><h2>" + (o.paid ? "投资成功" : "支付处理中") + "</h2><p>产品：" + o.product.seed.get("name")
					+ "</p><p>投资金额：" + money(o.amount) + "元</p><p>支付方式：" + ("BALANCE".equals(o.tool) ? "账户余额" : o.user.card.bankName + "银行卡")
					+ "</p><p><a href=\"/front/holdAssetTypeQuery.do\">查看我的资产</a></p></body></html>", "GBK");
		});
		s.get("/product/detail.html", q -> {
			State.Product p = product(st, q);
			JSONObject d = p.seed;
			return Server.page("<h1>" + d.get("name") + "</h1><p>预期年化收益率" + rate(p) + "%，期限" + d.get("period")
					+ d.get("periodUnit") + "，" + d.get("minAmount") + "元起投，" + d.get("repayType") + "。</p>");
		});
		s.get("/product/security.html", q -> Server.page("<h1>安全保障</h1><p>" + product(st, q).seed.optString("securityDesc") + "</p>"));
	}

	static State.Product product(State st, Server.Req q) throws Server.Refused {
		State.Product p = st.product(q.get("prodCode"));
		if (p == null) {
			throw new Server.Refused("PROD_NOT_EXIST", "产品不存在");
		}
		return p;
	}

	/** The purchases of a product, newest first: each user's investments in it. */
	static List<JSONObject> bids(State st, String code, String userId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (State.User u : st.users.values()) {
			for (State.Investment i : u.investments) {
				if (i.prodCode.equals(code)) {
					rows.add(new JSONObject().put("phone", u.cell.substring(0, 3) + "****" + u.cell.substring(7)).put("amount", money(i.amount))
							.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(i.time))).put("flag", u.userId.equals(userId))
							.put("time", i.time));
				}
			}
		}
		rows.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
		return rows;
	}

	static JSONObject attachment(int order, String title, String desc, String icon, String content) throws Exception {
		return new JSONObject().put("order", order).put("title", title).put("desc", desc).put("iconUrl", icon).put("contentUrl", content);
	}

	/** One page of rows as the app pages them: pageNum, totalPages, next and listObject. */
	static JSONObject page(List<JSONObject> rows, String pageNum) throws Exception {
		int n = pageNum.isEmpty() ? 1 : Integer.parseInt(pageNum), pages = Math.max(1, (rows.size() + PAGE - 1) / PAGE);
		JSONArray list = new JSONArray();
		for (int i = (n - 1) * PAGE; i < Math.min(rows.size(), n * PAGE); i++) {
			list.put(rows.get(i));
		}
		return Server.ok().put("pageNum", n).put("totalPages", pages).put("next", n < pages).put("listObject", list);
	}

	/** The user's order named by orderKey; the generateKey, when sent, must be the cashier's. */
	static Order order(Map<String, Order> orders, Server.Req q) throws Exception {
		Order o = orders.get(q.get("orderKey"));
		if (o == null || o.user != q.user() || q.p.containsKey("generateKey") && !q.get("generateKey").equals(o.generateKey)) {
			throw new Server.Refused("ORDER_NOT_EXIST", "订单不存在或已失效");
		}
		return o;
	}

	/** The amount asked for, checked against the product's minimum, what is left of it and what one user may hold of it. */
	static double amount(State.User u, State.Product p, String text) throws Server.Refused {
		double amount;
		try {
			amount = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			throw new Server.Refused("AMOUNT_ERROR", "请输入正确的投资金额");
		}
		if (!"SALE".equals(saleState(p))) {
			throw new Server.Refused("PROD_SOLD_OUT", "该产品已售罄");
		}
		if (amount < p.seed.optDouble("minAmount")) {
			throw new Server.Refused("AMOUNT_TOO_LOW", "投资金额不能低于起投金额" + p.seed.optString("minAmount") + "元");
		}
		if (amount > p.remain) {
			throw new Server.Refused("AMOUNT_TOO_HIGH", "投资金额不能超过剩余可投金额" + money(p.remain) + "元");
		}
		double held = amount;
		for (State.Investment i : u.investments) {
			held += i.prodCode.equals(p.code) ? i.amount : 0;
		}
		if (p.seed.has("limitAmount") && held > p.seed.optDouble("limitAmount")) {
			throw new Server.Refused("AMOUNT_OVER_LIMIT", "投资金额不能超过每人限投金额" + p.seed.optString("limitAmount") + "元");
		}
		return amount;
	}

	static boolean none(String text) {
		return text == null || text.isEmpty();
	}

	static String saleState(State.Product p) {
		return p.seed.optString("saleState", p.remain > 0 ? "SALE" : "FINISH");
	}

	/** The rate with a dot and no %, e.g. 9.50. */
	static String rate(State.Product p) {
		return new BigDecimal(p.seed.optString("nhsy")).setScale(2).toPlainString();
	}

	static String unit(State.Product p) {
		return "个月".equals(p.seed.optString("periodUnit")) ? "M" : "D";
	}

	static int days(State.Product p) {
		return p.seed.optInt("period") * ("个月".equals(p.seed.optString("periodUnit")) ? 30 : 1);
	}

	static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	static String money(double amount) {
		return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
	}
}
