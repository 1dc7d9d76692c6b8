// The backend replacement's server: answers the app's HTTP (reached through the JVM's proxy setting) by path, from the Store.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class Backend {
	/** A route's work: returns the body (JSONObject, JSONArray, String, number, boolean, null) or a Raw reply. */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** Thrown by a handler to answer {"msg":<message>,"body":null}. */
	public static class Refusal extends RuntimeException {
		public Refusal(String msg) {
			super(msg);
		}
	}

	/** A reply sent as it is, not wrapped: uploaded files, pages. */
	public static class Raw {
		final int status;
		final String type;
		final byte[] bytes;

		public Raw(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}

		public static Raw notFound() {
			return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private record Route(String method, Pattern pattern, List<String> names, Handler handler) {}

	private static Backend instance;
	public final Store store = new Store();
	/** "METHOD path" of each request served since the last reset, for the tests. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final List<Route> routes = new ArrayList<>();
	/** Routes the tests set to answer before the regular ones (a failure, a malformed reply), until the next reset. */
	private final List<Route> overrides = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	/** Starts the server once per JVM and points the JVM's HTTP proxy setting at it. */
	public static synchronized Backend start() {
		if (instance == null) {
			instance = new Backend();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.server.getAddress().getPort()));
		System.clearProperty("http.nonProxyHosts");
		return instance;
	}

	private Backend() {
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		AccountRoutes.register(this);
		UserRoutes.register(this);
		CompanyRoutes.register(this);
		ForwardRoutes.register(this);
		FriendRoutes.register(this);
		TagRoutes.register(this);
		GroupRoutes.register(this);
		ChatRoomRoutes.register(this);
		TaskRoutes.register(this);
		NewsRoutes.register(this);
		FileRoutes.register(this);
		reset();
		server.createContext("/", this::serve);
		server.start();
		System.out.println("Backend on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Reloads the store from the data file, dropping what earlier requests stored. */
	public void reset() {
		store.load();
		requests.clear();
		overrides.clear();
	}

	/** Answers requests of that method and pattern with the handler, before the regular routes, until the next reset. */
	public void override(String method, String pattern, Handler h) {
		route(overrides, method, pattern, h);
	}

	public void get(String pattern, Handler h) {
		route(routes, "GET", pattern, h);
	}

	public void post(String pattern, Handler h) {
		route(routes, "POST", pattern, h);
	}

	/** "/a/{x}/b" matches the raw path segment by segment; each {name} takes one non-empty segment (or part of one). */
	private void route(List<Route> list, String method, String pattern, Handler h) {
		List<String> names = new ArrayList<>();
		StringBuilder regex = new StringBuilder();
		Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pattern);
		int at = 0;
		while (m.find()) {
			regex.append(Pattern.quote(pattern.substring(at, m.start()))).append("([^/]+)");
			names.add(m.group(1));
			at = m.end();
		}
		regex.append(Pattern.quote(pattern.substring(at)));
		list.add(new Route(method, Pattern.compile(regex.toString()), names, h));
	}

	private void serve(HttpExchange ex) throws IOException {
		String msg = null;
		Raw raw = null;
		try {
			List<Route> all = new ArrayList<>(overrides);
			all.addAll(routes);
			for (Route route : all) {
				Matcher m = route.pattern.matcher(ex.getRequestURI().getRawPath());
				if (!route.method.equals(ex.getRequestMethod()) || !m.matches()) {
					continue;
				}
				Map<String, String> vars = new HashMap<>();
				for (int i = 0; i < route.names.size(); i++) {
					vars.put(route.names.get(i), URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
				}
				Request r = new Request(ex, vars);
				Object body;
				try {
					synchronized (store) {
						body = route.handler.handle(r);
					}
					msg = "SUCCESS";
				} catch (Refusal e) {
					body = null;
					msg = e.getMessage();
				}
				if (body instanceof Raw) {
					raw = (Raw) body;
					msg = null;
				} else {
					raw = new Raw(200, "application/json;charset=UTF-8", new JSONObject().put("msg", msg)
							.put("body", body == null ? JSONObject.NULL : body).toString().getBytes(StandardCharsets.UTF_8));
				}
				break;
			}
			if (raw == null) {
				raw = Raw.notFound();
			}
		} catch (Exception e) {
			e.printStackTrace();
			raw = new Raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath());
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + raw.status + (msg == null ? "" : " " + msg));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
		ex.getResponseBody().write(raw.bytes);
		ex.close();
	}
}
