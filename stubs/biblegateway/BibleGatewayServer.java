/*
 * Answers passage requests from the app's asset files: the constructor starts serving at once,
 * until stop is called; each request takes search and version from the query, and passage keeps
 * the lines of the named book whose chapter and verse fall in the range, so an unknown book or a
 * search it can't parse gives the no-results page.
 */
package biblegateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the BibleGateway passage page, which can't be reached here. It answers
 * GET /passage/?search=<book> <chapter>:<from>[-<to>]&version=<version> with a page whose line after
 * the result-text div holds the verses as versenum sup tags, looked up in the app's KJV asset files
 * (the text is KJV whatever version is asked). Start it on this machine:
 * java -cp target/classes biblegateway.BibleGatewayServer 8089 src/main/assets
 */
public class BibleGatewayServer {

	private static final Pattern SEARCH = Pattern.compile("(.+) (\\d+):(\\d+)(?:-(\\d+))?");

	private final HttpServer mServer;
	private final File mAssets;

	public BibleGatewayServer(int port, File assets) throws IOException {
		mAssets = assets;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/passage/", this::answer);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String search = "", version = "";
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			if ("search".equals(kv[0])) search = value;
			if ("version".equals(kv[0])) version = value;
		}
		StringBuilder page = new StringBuilder("<html><body>\n");
		String passage = passage(search, version);
		if (passage.isEmpty()) {
			page.append("<p>No results found.</p>\n");
		} else {
			page.append("<div class=\"result-text-style-normal\">\n<p>").append(passage).append("</p>\n</div>\n");
		}
		byte[] body = page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String passage(String search, String version) throws IOException {
		Matcher m = SEARCH.matcher(search.trim());
		File book = m.matches() ? new File(mAssets, "KJV/" + m.group(1) + ".txt") : null;
		if (book == null || !book.isFile()) return "";
		int chapter = Integer.parseInt(m.group(2));
		int from = Integer.parseInt(m.group(3));
		int to = m.group(4) == null ? from : Integer.parseInt(m.group(4));
		StringBuilder verses = new StringBuilder();
		for (String line : Files.readAllLines(book.toPath(), StandardCharsets.UTF_8)) {
			int c = Integer.parseInt(line.substring(0, 3));
			int v = Integer.parseInt(line.substring(4, 7));
			if (c == chapter && v >= from && v <= to) {
				verses.append("<sup class=\"versenum\" id=\"en-").append(version).append('-')
						.append(chapter * 1000 + v).append("\">").append(v).append(" </sup>")
						.append(line.substring(8)).append(' ');
			}
		}
		return verses.toString().trim();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File assets = new File(args.length > 1 ? args[1] : "src/main/assets");
		BibleGatewayServer server = new BibleGatewayServer(port, assets);
		System.out.println("BibleGateway stand-in on http://127.0.0.1:" + server.getPort() + "/passage/?");
	}
}
