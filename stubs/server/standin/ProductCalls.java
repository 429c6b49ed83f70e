// Stand-in backend: products and investing (list, detail, bid records, order, cashier, payment).
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductCalls {

	static final int PAGE = 5;

	static void register(final Server s) {
		final State st = s.state;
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

	static String money(double amount) {
		return BigDecimal.valueOf(amount).stripTrailingZeros().toPlainString();
	}
}
