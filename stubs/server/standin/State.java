// Stand-in backend's state, kept in memory and seeded from seed.json (see Server).
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class State {

	public static class User {
		public final String userId, cell;
		public String loginPwd, payPwd, realName, certNo;
		public Card card;
		public double balance;
		public final List<Move> moves = new ArrayList<Move>();
		public final List<Investment> investments = new ArrayList<Investment>();
		public final List<Message> messages = new ArrayList<Message>();
		public final List<Loan> loans = new ArrayList<Loan>();

		User(String userId, String cell) {
			this.userId = userId;
			this.cell = cell;
		}
	}

	/** The bound bank card. */
	public static class Card {
		public String cardNo, bankCode, bankName, cell;
	}

	/** A move of the balance: kind is RECHARGE, WITHDRAW, INVEST, REPAY and the like; amount signed. */
	public static class Move {
		public final String no, kind, name, prodName;
		public final double amount, balanceAfter;
		public final long time;

		Move(String no, String kind, String name, String prodName, double amount, double balanceAfter, long time) {
			this.no = no;
			this.kind = kind;
			this.name = name;
			this.prodName = prodName;
			this.amount = amount;
			this.balanceAfter = balanceAfter;
			this.time = time;
		}
	}

	/** A paid investment in a product. */
	public static class Investment {
		public String investNo, prodCode, prodName, payTool;
		public double amount, rate;
		public int periodDays;
		public long time;
	}

	public static class Message {
		public int id;
		public String title, content;
		public long time;
		public boolean read;
	}

	/** A loan request: what applyLoan.do sent, with its number, time, state and current instalment. */
	public static class Loan {
		public String reqNo, state;
		public long gmtCreated;
		public int currentLoan;
		public JSONObject request;
	}

	public static class Product {
		public final JSONObject seed;
		public final String code;
		public final double total;
		public double remain;

		Product(JSONObject seed) {
			this.seed = seed;
			code = seed.optString("code");
			total = seed.optDouble("totalAmount");
			remain = seed.optDouble("remainAmount", total);
		}

		/** Sold share in whole percent. */
		public int percent() {
			return (int) Math.round((total - remain) * 100 / total);
		}
	}

	public final JSONObject seed;
	public String address;
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<Product> products = new ArrayList<Product>();
	/** The SMS outbox: the last code sent to each phone (there is no SMS gateway). */
	public final Map<String, String> outbox = new HashMap<String, String>();
	private final Map<String, Long> sentAt = new HashMap<String, Long>();
	private final SecureRandom random = new SecureRandom();
	private int messageIds;

	State(JSONObject seed) {
		this.seed = seed;
		JSONArray list = seed.optJSONArray("products");
		for (int i = 0; i < list.length(); i++) {
			products.add(new Product(list.optJSONObject(i)));
		}
	}

	public User userByCell(String cell) {
		for (User u : users.values()) {
			if (u.cell.equals(cell)) {
				return u;
			}
		}
		return null;
	}

	public User addUser(String cell) {
		User u = new User("U" + (100000 + users.size()), cell);
		users.put(u.userId, u);
		return u;
	}

	public Product product(String code) {
		for (Product p : products) {
			if (p.code.equals(code)) {
				return p;
			}
		}
		return null;
	}

	/** Makes a random six-digit code for the phone and puts it in the outbox. */
	public String sendSms(String cell) {
		String code = String.format("%06d", random.nextInt(1000000));
		outbox.put(cell, code);
		sentAt.put(cell, System.currentTimeMillis());
		return code;
	}

	/** Whether the code is the last one sent to the phone, within five minutes. */
	public boolean smsValid(String cell, String code) {
		Long at = sentAt.get(cell);
		return code.length() > 0 && code.equals(outbox.get(cell)) && System.currentTimeMillis() - at < 5 * 60 * 1000;
	}

	/** Moves the user's balance, records the move and writes the user a message about it. */
	public Move move(User u, String kind, String name, String prodName, double amount) {
		u.balance += amount;
		Move m = new Move(kind + (100000 + u.moves.size()), kind, name, prodName, amount, u.balance, System.currentTimeMillis());
		u.moves.add(m);
		message(u, name, String.format("您的账户%s%.2f元，当前余额%.2f元。", name, Math.abs(amount), u.balance));
		return m;
	}

	public Message message(User u, String title, String content) {
		Message m = new Message();
		m.id = ++messageIds;
		m.title = title;
		m.content = content;
		m.time = System.currentTimeMillis();
		u.messages.add(0, m);
		return m;
	}

	/** An absolute URL of this server for a path such as /img/x.png. */
	public String url(String path) {
		return address + path;
	}
}
