// Stand-in for xUtils 2's RequestParams: query-string parameters (always in the URL) and body parameters (a form body, or multipart/form-data once a File is added).
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * xUtils 2's RequestParams can also carry request headers through addHeader. This stub has none,
 * so only the query and body parameters reach the request.
 */
public class RequestParams {
	private final List<String[]> query = new ArrayList<String[]>();
	private final List<Object[]> body = new ArrayList<Object[]>();
	private boolean multipart;

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, File file) {
		if (file != null) {
			body.add(new Object[] { name, file });
			multipart = true;
		}
	}

	/** For HttpUtils: the url with the query-string parameters appended. */
	public String appendQuery(String url) {
		StringBuilder sb = new StringBuilder(url);
		for (String[] p : query) {
			sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(enc(p[0])).append('=').append(enc(p[1]));
		}
		return sb.toString();
	}

	/** For HttpUtils: sets the content type and writes the body parameters; returns the body length. */
	public long writeTo(HttpURLConnection conn) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (multipart) {
			String boundary = "----" + UUID.randomUUID();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			for (Object[] p : body) {
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"";
				if (p[1] instanceof File) {
					File f = (File) p[1];
					out.write(utf8(head + "; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
					out.write(Files.readAllBytes(f.toPath()));
				} else {
					out.write(utf8(head + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1])));
				}
				out.write(utf8("\r\n"));
			}
			out.write(utf8("--" + boundary + "--\r\n"));
		} else if (!body.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			for (Object[] p : body) {
				out.write(utf8((out.size() > 0 ? "&" : "") + enc((String) p[0]) + "=" + enc((String) p[1])));
			}
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(out.size());
		OutputStream os = conn.getOutputStream();
		out.writeTo(os);
		os.close();
		return out.size();
	}

	private static String enc(String s) {
		return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
