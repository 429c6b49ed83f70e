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
		public double balance;

		User(String userId, String cell) {
			this.userId = userId;
			this.cell = cell;
		}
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
	private final SecureRandom random = new SecureRandom();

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
		return code;
	}

	/** An absolute URL of this server for a path such as /img/x.png. */
	public String url(String path) {
		return address + path;
	}
}
