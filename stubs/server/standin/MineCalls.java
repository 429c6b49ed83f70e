// Stand-in backend: the Mine screens (assets, income, balance moves, holdings, repayments, contract, messages, loan list).
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

class MineCalls {

	/** How many of each investment's repayments (by investNo) have been paid into the balance. */
	static final Map<String, Integer> repaid = new HashMap<String, Integer>();

	static void register(final Server s) {
		final State st = s.state;
		s.on("accountIndex", q -> {
			State.User u = settle(st, q.user());
			double hold = 0, profit = 0, today = 0;
			for (State.Investment i : u.investments) {
				hold += held(st, i) + unsettled(st, i);
				profit += daily(i) * days(i);
				today += since(i) >= 1 && since(i) <= i.periodDays ? daily(i) : 0;
			}
			return Server.ok().put("profitDate", LocalDate.now().toString()).put("datePofit", money(today))
					.put("holdAmount", money(hold)).put("totalProfit", money(profit)).put("totalAmount", money(u.balance + hold))
					.put("accAmount", money(u.balance));
		});
		s.on("newmsgcount", q -> {
			int count = 0;
			for (State.Message m : q.user().messages) {
				count += m.read ? 0 : 1;
			}
			return Server.ok().put("count", count);
		});
		s.on("queryLoanRequest", q -> loans(q.user()));
		s.on("queryUserProfitPerDay", q -> {
			TreeMap<String, Double> days = new TreeMap<String, Double>(Collections.reverseOrder());
			double total = 0;
			for (State.Investment i : settle(st, q.user()).investments) {
				for (int d = 1; d <= days(i); d++) {
					days.merge(date(i.time).plusDays(d).toString(), daily(i), Double::sum);
					total += daily(i);
				}
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<String, Double> e : days.entrySet()) {
				rows.add(new JSONObject().put("profitDate", e.getKey()).put("profit", money(e.getValue())));
			}
			return page(Server.ok().put("totalProfit", money(total)), "listObject", rows, q.get("pageNum"));
		});
		// type ALL, I (income) or O (spending); nothing waits in withdrawal here, each is paid at once.
		s.on("balanceTransPage", q -> {
			State.User u = settle(st, q.user());
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (int n = u.moves.size() - 1; n >= 0; n--) {
				State.Move m = u.moves.get(n);
				String type = m.amount >= 0 ? "I" : "O";
				if (q.get("type").equals("ALL") || q.get("type").equals(type)) {
					rows.add(new JSONObject().put("type", type).put("date", time(m.time)).put("transName", m.name)
							.put("memo", m.prodName == null ? "" : m.prodName).put("prodName", m.prodName)
							.put("amount", (m.amount >= 0 ? "+" : "") + money(m.amount)).put("balanceAmt", money(m.balanceAfter)));
				}
			}
			return page(Server.ok().put("balance", money(u.balance)).put("availAmount", money(u.balance)).put("withdrawAmount", money(0)),
					"datas", rows, q.get("pageNum"));
		});
		s.on("holdAssetTypeQuery", q -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			double principal = 0, profit = 0;
			for (State.Investment i : settle(st, q.user()).investments) {
				if (held(st, i) > 0) {
					rows.add(0, holding(st, i));
					principal += i.amount;
					profit += unsettled(st, i);
				}
			}
			return page(Server.ok().put("totalMoney", money(principal + profit)).put("principalMoney", money(principal))
					.put("profitMoney", money(profit)), "listObject", rows, q.get("pageNum"));
		});
		s.on("investRepaidQuery", q -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (State.Investment i : settle(st, q.user()).investments) {
				if (held(st, i) > 0) {
					rows.add(holding(st, i));
				}
			}
			rows.sort((a, b) -> a.optString("recentReturnDate").compareTo(b.optString("recentReturnDate")));
			return page(Server.ok(), "listObject", rows, q.get("pageNum"));
		});
		s.on("queryOrdFundRepayInvest", q -> {
			State.Investment i = investment(settle(st, q.user()), q.get("investNo"));
			StringBuilder html = new StringBuilder("<html><body><h3>" + i.prodName + " 回款计划</h3><table>"
					+ "<tr><th>期数</th><th>回款日</th><th>本金(元)</th><th>利息(元)</th><th>状态</th></tr>");
			List<double[]> plan = plan(st, i);
			for (int n = 0; n < plan.size(); n++) {
				html.append("<tr><td>" + (n + 1) + "</td><td>" + date(i.time).plusDays((long) plan.get(n)[0]) + "</td><td>"
						+ money(plan.get(n)[2]) + "</td><td>" + money(plan.get(n)[1]) + "</td><td>" + (n < due(st, i) ? "已回款" : "待回款") + "</td></tr>");
			}
			return new Server.Page(html.append("</table></body></html>").toString(), "GBK");
		});
		s.on("contract", q -> {
			State.User u = q.user();
			String url = st.url("/contract.pdf?userId=" + u.userId + "&investNo=" + investment(u, q.get("investno")).investNo);
			return Server.ok().put("datas", new JSONArray().put(new JSONObject().put("name", "投资合同").put("url", url)));
		});
		s.get("/contract.pdf", q -> pdf(q.user(), investment(q.user(), q.get("investNo"))));
		s.on("msgquerypage", q -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (State.Message m : q.user().messages) {
				rows.add(message(m));
			}
			return page(Server.ok(), "infos", rows, q.get("pageNum"));
		});
		s.on("msgread", q -> {
			for (State.Message m : q.user().messages) {
				m.read = true;
			}
			return Server.ok();
		});
		s.on("msgdetailquery", q -> {
			for (State.Message m : q.user().messages) {
				if (String.valueOf(m.id).equals(q.get("msgId"))) {
					m.read = true;
					return Server.ok().put("data", message(m));
				}
			}
			throw new Server.Refused("NO_MESSAGE", "消息不存在");
		});
	}

	/** An investment still held, as the holdings and the repayments list it. */
	static JSONObject holding(State st, State.Investment i) throws Exception {
		List<double[]> plan = plan(st, i);
		double wait = 0;
		for (int n = due(st, i); n < plan.size(); n++) {
			wait += plan.get(n)[1] + plan.get(n)[2];
		}
		return new JSONObject().put("state", "0").put("stateStr", "持有中").put("prodTitle", i.prodName).put("fundCode", i.prodCode)
				.put("investNo", i.investNo).put("prodYearRate", String.valueOf(i.rate).replaceAll("\\.0$", ""))
				.put("amount", money(i.amount)).put("effectStartTime", date(i.time).plusDays(1).toString())
				.put("effectEndTime", date(i.time).plusDays(i.periodDays).toString())
				.put("recentReturnDate", date(i.time).plusDays((long) plan.get(due(st, i))[0]).toString())
				.put("unSettlementProfit", money(unsettled(st, i))).put("waitReturn", money(wait)).put("hasReturnPrincdipal", true);
	}

	/** A message; state "3" is read. */
	static JSONObject message(State.Message m) throws Exception {
		return new JSONObject().put("id", m.id).put("state", m.read ? "3" : "1").put("title", m.title).put("content", m.content)
				.put("date", time(m.time));
	}

	static State.Investment investment(State.User u, String investNo) throws Exception {
		for (State.Investment i : u.investments) {
			if (i.investNo.equals(investNo)) {
				return i;
			}
		}
		throw new Server.Refused("NO_INVESTMENT", "投资记录不存在");
	}

	/** The investment's contract: a one-page PDF of plain text. */
	static byte[] pdf(State.User u, State.Investment i) {
		String text = "BT /F1 14 Tf 50 780 Td (Investment Contract No. " + i.investNo + ") Tj /F1 11 Tf";
		for (String line : new String[] { "Investor: " + u.cell, "Product: " + i.prodCode, "Amount: " + money(i.amount),
				"Annual rate: " + i.rate + "%", "Term: " + i.periodDays + " days, " + date(i.time) + " to " + date(i.time).plusDays(i.periodDays) }) {
			text += " 0 -24 Td (" + line + ") Tj";
		}
		text += " ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int n = 0; n < objects.length; n++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(n + 1).append(" 0 obj\n").append(objects[n]).append("\nendobj\n");
		}
		int at = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(at).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Page pageNum (from 1) of ten rows, with the paging fields and the time of the answer. */
	static JSONObject page(JSONObject o, String name, List<JSONObject> rows, String pageNum) throws Exception {
		int page = Integer.parseInt(pageNum), pages = (rows.size() + 9) / 10;
		JSONArray list = new JSONArray();
		for (int n = Math.max(0, (page - 1) * 10); n < Math.min(rows.size(), page * 10); n++) {
			list.put(rows.get(n));
		}
		return o.put(name, list).put("pageNum", page).put("totalPages", pages).put("next", page < pages)
				.put("time", time(System.currentTimeMillis()));
	}

	static String money(double amount) {
		return String.format("%.2f", amount);
	}

	static String time(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	static LocalDate date(long time) {
		return Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Whole days from the day of the investment to today. */
	static long since(State.Investment i) {
		return ChronoUnit.DAYS.between(date(i.time), LocalDate.now());
	}

	/** The days that have earned interest so far (from the day after the investment, to the end of its term). */
	static int days(State.Investment i) {
		return (int) Math.max(0, Math.min(since(i), i.periodDays));
	}

	static double daily(State.Investment i) {
		return i.amount * i.rate / 100 / 365;
	}

	/** The repayments {day, interest, principal}: monthly interest where the product's repayType says so, else all at the end. */
	static List<double[]> plan(State st, State.Investment i) {
		State.Product p = st.product(i.prodCode);
		int step = p != null && p.seed.optString("repayType").startsWith("按月付息") ? 30 : i.periodDays;
		List<double[]> plan = new ArrayList<double[]>();
		for (int from = 0; from < i.periodDays; from += step) {
			int to = Math.min(from + step, i.periodDays);
			plan.add(new double[] { to, daily(i) * (to - from), to == i.periodDays ? i.amount : 0 });
		}
		return plan;
	}

	/** How many repayments have fallen due. */
	static int due(State st, State.Investment i) {
		int n = 0;
		for (double[] r : plan(st, i)) {
			n += r[0] <= days(i) ? 1 : 0;
		}
		return n;
	}

	/** The principal not yet repaid. */
	static double held(State st, State.Investment i) {
		return due(st, i) < plan(st, i).size() ? i.amount : 0;
	}

	/** Interest earned and not yet paid. */
	static double unsettled(State st, State.Investment i) {
		double paid = 0;
		for (int n = 0; n < due(st, i); n++) {
			paid += plan(st, i).get(n)[1];
		}
		return daily(i) * days(i) - paid;
	}

	/** Pays the repayments fallen due into the balance (each a move, with its message). */
	static State.User settle(State st, State.User u) {
		for (State.Investment i : u.investments) {
			int n = repaid.containsKey(i.investNo) ? repaid.get(i.investNo) : 0;
			for (; n < due(st, i); n++) {
				double[] r = plan(st, i).get(n);
				st.move(u, "REPAY", "回款", i.prodName, r[1] + r[2]);
			}
			repaid.put(i.investNo, n);
		}
		return u;
	}

	/** The user's loan requests as the loan list reads them. */
	static JSONObject loans(State.User u) throws Exception {
		JSONArray list = new JSONArray();
		for (State.Loan l : u.loans) {
			list.put(new JSONObject().put("reqNo", l.reqNo).put("state", l.state).put("gmtCreated", l.gmtCreated)
					.put("currentLoan", l.currentLoan).put("loanPurpose", l.request.optString("loanPurpose"))
					.put("loanAmt", l.request.optInt("loanAmt")).put("loanLimit", l.request.optInt("instalmentsvalue")));
		}
		return Server.ok().put("loanRequestInfoList", list);
	}
}
