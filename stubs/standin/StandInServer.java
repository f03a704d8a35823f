/*
 * Stand-in server. The ad, app-wall, tracking, download and update servers that the code
 * contacts can't be had here; this one plain HTTP server on 127.0.0.1:80 takes their place.
 * stubs/hosts maps each of their host names to this machine (given to the JVM with
 * -Djdk.net.hosts.file). It answers GET and POST from the file stubs/server/<host>/<path>
 * (the query string does not pick the file), honours "Range: bytes=a-b" with 206 and
 * Content-Range, and answers 404 for a missing file.
 * Its state lives in the JVM's system properties, so that every Robolectric sandbox (each loads
 * this class anew) shares the one server, its data folder and its request log.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** The folder that holds one folder per host; a test may point it elsewhere. */
	public static final AtomicReference<File> root = shared("standin.root",
			new AtomicReference<File>(new File(System.getProperty("standin.root", "stubs/server"))));

	/** Each request seen, as "METHOD host/path?query", oldest first. */
	public static final List<String> requests = shared("standin.requests",
			Collections.synchronizedList(new ArrayList<String>()));

	@SuppressWarnings("unchecked")
	private static <T> T shared(String key, T value) {
		Object old = System.getProperties().putIfAbsent(key + ".shared", value);
		return old != null ? (T) old : value;
	}

	/** Starts the server once per JVM; later calls do nothing. */
	public static void start() throws IOException {
		synchronized (requests) {
			if (System.getProperties().containsKey("standin.server")) {
				return;
			}
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StandInServer::answer);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.getProperties().put("standin.server", server);
		}
	}

	private static void answer(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			exchange.getRequestBody().readAllBytes();
			requests.add(exchange.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
			File file = new File(new File(root.get(), host), path);
			if (path.contains("..") || !file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			String type = URLConnection.guessContentTypeFromName(file.getName());
			exchange.getResponseHeaders().set("Content-Type", type != null ? type
					: file.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
					: "text/plain; charset=utf-8");
			String range = exchange.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range);
			int status = 200;
			int from = 0;
			int to = body.length - 1;
			if (m != null && m.matches()) {
				from = Integer.parseInt(m.group(1));
				if (!m.group(2).isEmpty()) {
					to = Math.min(to, Integer.parseInt(m.group(2)));
				}
				if (from > to) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
			}
			int length = to - from + 1;
			exchange.sendResponseHeaders(status, "HEAD".equals(exchange.getRequestMethod()) ? -1 : length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body, from, length);
			}
		} finally {
			exchange.close();
		}
	}
}
