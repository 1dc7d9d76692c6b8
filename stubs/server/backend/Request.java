// The backend replacement's request: method, path, path variables, parameters (query, form, multipart text) and uploaded files.
package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	/** A file part of a multipart body. */
	public static class Part {
		public final String name, filename;
		public final byte[] bytes;

		Part(String name, String filename, byte[] bytes) {
			this.name = name;
			this.filename = filename;
			this.bytes = bytes;
		}
	}

	public final String method, path;
	public final Map<String, String> vars;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final List<Part> files = new ArrayList<>();

	Request(HttpExchange ex, Map<String, String> vars) throws IOException {
		method = ex.getRequestMethod();
		path = ex.getRequestURI().getRawPath();
		this.vars = vars;
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			multipart(new String(body, StandardCharsets.ISO_8859_1), "--" + boundary.group(1));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8));
		}
	}

	/** The path variable {name}. */
	public String var(String name) {
		return vars.get(name);
	}

	/** The parameter, or null when the request has none of that name. */
	public String param(String name) {
		return params.get(name);
	}

	private void form(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** Splits the body (read byte for char) at the delimiter; text parts become parameters, parts with a filename files. */
	private void multipart(String body, String delimiter) {
		int at = body.indexOf(delimiter);
		while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
			int start = body.indexOf("\r\n", at) + 2, next = body.indexOf("\r\n" + delimiter, start);
			int headEnd = body.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] content = body.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			String name = header(head, "name"), filename = header(head, "filename");
			if (filename == null) {
				params.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				files.add(new Part(name, filename, content));
			}
			at = next + 2;
		}
	}

	private static String header(String head, String key) {
		Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}
