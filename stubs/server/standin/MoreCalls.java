// Stand-in backend: the More screens (version, about, events, help, feedback).
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreCalls {

	/** The feedback kept: the sender's userId (empty when logged out) and the message. */
	public static final List<String[]> feedback = new ArrayList<String[]>();

	static void register(final Server s) throws Exception {
		final State st = s.state;
		s.on("andversion", q -> {
			JSONObject v = st.seed.getJSONObject("version");
			boolean update = newer(v.getString("newest"), q.get("verison"));
			return Server.ok().put("update", update).put("forceUpdate", update && v.getBoolean("force"))
					.put("msg", update ? v.getString("msg") : "已是最新版本").put("url", v.getString("url"));
		});
		s.on("contactUs", q -> new JSONObject(st.seed.getJSONObject("contact").toString()).put("bizSucc", true));
		s.on("activeInfoQuery", q -> {
			JSONArray list = items(st, "events", "activeUrl");
			for (int i = 0; i < list.length(); i++) {
				list.getJSONObject(i).put("activePoster", st.url(list.getJSONObject(i).getString("activePoster")));
			}
			return Server.ok().put("datas", list);
		});
		pages(s, "events");
		s.on("helpQuery", q -> Server.ok().put("datas", items(st, "help", "url")));
		pages(s, "help");
		s.on("feedBack", q -> {
			feedback.add(new String[] { q.get("userId"), q.get("message") });
			return Server.ok().put("errMsg", "感谢您的反馈，我们会尽快处理");
		});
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

	/** The seed items under key, each with the URL of its page (/key/n.html) in urlField instead of the page. */
	static JSONArray items(State st, String key, String urlField) throws Exception {
		JSONArray seed = st.seed.getJSONArray(key), list = new JSONArray();
		for (int i = 0; i < seed.length(); i++) {
			JSONObject o = new JSONObject(seed.getJSONObject(i).toString());
			o.remove("page");
			list.put(o.put(urlField, st.url("/" + key + "/" + (i + 1) + ".html")));
		}
		return list;
	}

	/** Serves the page of each seed item under key at /key/n.html. */
	static void pages(Server s, String key) throws Exception {
		JSONArray seed = s.state.seed.getJSONArray(key);
		for (int i = 0; i < seed.length(); i++) {
			final String body = seed.getJSONObject(i).getString("page");
			s.get("/" + key + "/" + (i + 1) + ".html", q -> Server.page(body));
		}
	}
}
