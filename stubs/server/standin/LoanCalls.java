// Stand-in backend: the loan application (instalments, review, personal, work and contact information, attachments).
package standin;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanCalls {

	/** What each user (by userId) has given: "person", "SELF", "SPOUSE" (the forms sent) and "contacts". */
	public static final Map<String, JSONObject> info = new HashMap<String, JSONObject>();
	/** The pictures unpacked from each user's uploaded zip, by file name. */
	public static final Map<String, Map<String, byte[]>> pictures = new HashMap<String, Map<String, byte[]>>();

	static JSONObject info(State.User u) {
		if (!info.containsKey(u.userId)) {
			info.put(u.userId, new JSONObject());
		}
		return info.get(u.userId);
	}

	static void register(final Server s) {
		final State st = s.state;
		s.on("queryMerchant", q -> Server.ok().put("merchantInfoList",
				st.seed.getJSONObject("merchants").optJSONArray(q.get("templetCode"))));
		s.on("queryInstalment", q -> Server.ok().put("instalmentInfoList", st.seed.getJSONArray("instalments")));
		s.on("applyLoan", q -> {
			State.User u = q.user();
			if (q.get("instalmentsCode").isEmpty()) {
				throw new Server.Refused("NO_INSTALMENT", "请选择分期方式");
			}
			State.Loan loan = new State.Loan();
			loan.reqNo = "L" + (100000 + u.loans.size());
			loan.state = "待审核";
			loan.gmtCreated = System.currentTimeMillis();
			loan.request = new JSONObject(q.p);
			u.loans.add(loan);
			return MineCalls.loans(u);
		});
		s.on("queryDataCompletionRate", q -> {
			JSONObject given = info(q.user());
			int parts = pictures.containsKey(q.user().userId) ? 1 : 0;
			for (String part : given.keySet()) {
				parts += filled(given.get(part)) ? 1 : 0;
			}
			return Server.ok().put("resultObject", parts * 2).put("success", true);
		});
		s.on("realNameState", q -> {
			String name = q.user().realName;
			return Server.ok().put("flag", name != null && !name.isEmpty());
		});
		s.on("queryInstallmentServiceAgreement", q -> agreement(st, "installment"));
		s.on("queryOverdueServiceAgreement", q -> agreement(st, "overdue"));
		s.on("areaQuery", q -> Server.ok().put("data", st.seed.getJSONArray("areas")));
		s.on("perfectClientPerson", q -> {
			info(q.user()).put("person", new JSONObject(q.p));
			return Server.ok();
		});
		s.on("perfectClientWork", q -> {
			info(q.user()).put(q.get("fromSource"), new JSONObject(q.p));
			return Server.ok();
		});
		s.on("uploadClientContact", q -> {
			info(q.user()).put("contacts", new JSONArray(q.get("contacts")));
			return Server.ok();
		});
		s.on("imageUpload", q -> {
			State.User u = q.user();
			if (!q.files.containsKey("zipFile")) {
				throw new Server.Refused("NO_FILE", "请上传附件");
			}
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(q.files.get("zipFile")));
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				files.put(e.getName(), Server.read(zip));
			}
			pictures.put(u.userId, files);
			return Server.ok();
		});
	}

	/** Whether a part holds a field the person filled: a contact, or a form field beside those every call or the screen adds. */
	static boolean filled(Object part) {
		if (part instanceof JSONArray) {
			return ((JSONArray) part).length() > 0;
		}
		JSONObject form = (JSONObject) part;
		for (String field : form.keySet()) {
			if (!Arrays.asList("userId", "stime", "sign", "platform", "fromSource", "workStatus").contains(field) && !form.optString(field).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	static JSONObject agreement(State st, String name) throws Exception {
		return Server.ok().put("protocols", new JSONArray().put(new JSONObject().put("name", st.seed.getJSONObject("agreements").getString(name))
				.put("url", st.url("/page/" + name + ".html")).put("orderNum", "1")));
	}
}
