// Stand-in backend: the home screen's calls (banners, the recommended product, the loan categories).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeCalls {

	static void register(final Server s) {
		final State st = s.state;
		s.on("banner", q -> {
			JSONArray list = new JSONArray();
			JSONArray banners = st.seed.getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.getJSONObject(i);
				list.put(new JSONObject().put("title", b.get("title")).put("orderNum", b.get("orderNum"))
						.put("imageUrl", st.url(b.getString("image"))).put("contentUrl", st.url(b.getString("content"))));
			}
			return Server.ok().put("listObject", list);
		});
		s.on("prodRecommend", q -> {
			for (State.Product p : st.products) {
				if (p.seed.optBoolean("recommend")) {
					return Server.ok().put("name", p.seed.get("name")).put("code", p.code).put("percent", p.percent())
							.put("nhsy", p.seed.get("nhsy")).put("nhsyText", "预期年化收益率 " + p.seed.get("nhsy") + "%")
							.put("dateText", "期限" + p.seed.get("period") + p.seed.get("periodUnit"))
							.put("amountText", p.seed.get("minAmount") + "元起投").put("minAmount", p.seed.get("minAmount"))
							.put("period", p.seed.get("period")).put("periodUnit", p.seed.get("periodUnit"))
							.put("ntype", p.seed.get("ntype")).put("tip", p.seed.get("tip")).put("tipColor", p.seed.get("tipColor"))
							.put("tipImageColor", p.seed.get("tipImageColor")).put("securityDesc", p.seed.get("securityDesc"))
							.put("limitAmountText", p.seed.has("limitAmount") ? "每人限投" + p.seed.get("limitAmount") + "元" : "")
							.put("state", p.remain > 0 ? "SALE" : "FINISH");
				}
			}
			throw new Server.Refused("NO_PRODUCT", "暂无推荐产品");
		});
		s.on("queryRepaymentCategory", q -> {
			JSONArray list = new JSONArray();
			JSONArray categories = st.seed.getJSONArray("categories");
			for (int i = 0; i < categories.length(); i++) {
				JSONObject c = new JSONObject(categories.getJSONObject(i).toString());
				list.put(c.put("iconImg", st.url("/img/" + c.getString("templetCode") + ".png")));
			}
			return Server.ok().put("repaymentCategorysList", list);
		});
	}
}
