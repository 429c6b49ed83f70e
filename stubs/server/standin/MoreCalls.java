// Stand-in backend: the More screens (version, about, events, help, feedback).
package standin;

import org.json.JSONObject;

class MoreCalls {

	static void register(final Server s) {
		final State st = s.state;
		s.on("andversion", q -> {
			JSONObject v = st.seed.getJSONObject("version");
			boolean update = newer(v.getString("newest"), q.get("verison"));
			return Server.ok().put("update", update).put("forceUpdate", update && v.getBoolean("force"))
					.put("msg", update ? v.getString("msg") : "已是最新版本").put("url", v.getString("url"));
		});
		s.on("contactUs", q -> new JSONObject(st.seed.getJSONObject("contact").toString()).put("bizSucc", true));
	}

	/** Whether version a is newer than b, compared number by number. */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}
}
