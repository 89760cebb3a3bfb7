package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One registered account and everything it owns. */
final class Account {
	final int uid;
	final String username;
	String password;
	String mail;
	final String phone;
	/** the profile fields of profile/detail, all text */
	final JsonObject profile = new JsonObject();
	/** balance in yuan, text with two decimals */
	String balance = "0.00";
	/** the main account of a sub-account (null for a main account), and the paths the sub-account may use ("API/<path>") */
	Account parent;
	final List<String> roles = new ArrayList<String>();
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();

	Account(int uid, String username, String password, String mail, String phone) {
		this.uid = uid;
		this.username = username;
		this.password = password;
		this.mail = mail;
		this.phone = phone;
	}

	/** The account's rows of one kind (instances, disks, messages...), oldest first. */
	List<JsonObject> table(String name) {
		if (parent != null) {
			// a sub-account works on its main account's resources
			return parent.table(name);
		}
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	JsonObject find(String table, String id) {
		return id == null ? null : Api.byId(table(table), id);
	}

	boolean remove(String table, String id) {
		JsonObject o = find(table, id);
		return o != null && table(table).remove(o);
	}
}
