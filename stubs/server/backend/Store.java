// The backend replacement's store: named tables of JSONObject rows with integer ids (from data.json), SMS codes, uploaded files.
package backend;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	/** The fixed data the store starts with, relative to the project's root (where Maven runs). */
	static final String DATA = "stubs/server/backend/data.json";

	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	/** The last id given per table. */
	private final Map<String, Integer> lastIds = new HashMap<>();
	/** The last code "sent" to each phone. */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** Uploaded files by name ("avatar/x.jpg"). */
	public final Map<String, byte[]> files = new HashMap<>();
	/** The id of the user the app last signed in as: its session, for requests that name no user. */
	public Object signedIn;
	private final Random random = new Random();

	synchronized void load() {
		tables.clear();
		lastIds.clear();
		smsCodes.clear();
		files.clear();
		signedIn = null;
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
			for (Iterator<String> names = data.keys(); names.hasNext();) {
				String name = names.next();
				JSONArray rows = data.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					list(name).add(rows.getJSONObject(i));
					lastIds.merge(name, rows.getJSONObject(i).optInt("id"), Math::max);
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException(DATA, e);
		}
	}

	/** The table's rows (an empty table is made on first use); changes to the list change the table. */
	public List<JSONObject> list(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	public List<JSONObject> where(String table, Predicate<JSONObject> cond) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject row : list(table)) {
			if (cond.test(row)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first row whose field equals the value (compared as text, so 3 and "3" match), or null. */
	public JSONObject findBy(String table, String field, Object value) {
		List<JSONObject> rows = where(table, row -> same(row.opt(field), value));
		return rows.isEmpty() ? null : rows.get(0);
	}

	public JSONObject find(String table, Object id) {
		return findBy(table, "id", id);
	}

	/** Adds the row under the table's next id and returns it. */
	public JSONObject insert(String table, JSONObject row) throws JSONException {
		row.put("id", lastIds.merge(table, 1, Integer::sum).intValue());
		list(table).add(row);
		return row;
	}

	/** Copies the given fields into the row with that id; returns the row, or null when there is none. */
	public JSONObject update(String table, Object id, JSONObject fields) throws JSONException {
		JSONObject row = find(table, id);
		for (Iterator<String> keys = fields.keys(); row != null && keys.hasNext();) {
			String key = keys.next();
			row.put(key, fields.get(key));
		}
		return row;
	}

	public boolean delete(String table, Object id) {
		return list(table).removeIf(row -> same(row.opt("id"), id));
	}

	/** Makes, keeps and "sends" (prints) a 6-digit verification code for the phone. */
	public String smsCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** A new object with the row's values of those fields; a missing or null value is given as JSON null. */
	public static JSONObject pick(JSONObject row, String... fields) throws JSONException {
		JSONObject out = new JSONObject();
		for (String field : fields) {
			out.put(field, row.isNull(field) ? JSONObject.NULL : row.get(field));
		}
		return out;
	}

	/** Equal when both are present and read the same as text. */
	public static boolean same(Object a, Object b) {
		return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
	}
}
