// Stand-in for the photo server at http://media.example: serves a folder with the JDK's own HTTP
// server. /info.json and /img/... are files of the folder; /photos.json is computed from the
// photos present, img/<set>/img_<set>_<n>.jpg giving "img_<set>": [lowest n, highest n].
// Start: java -cp target/classes media.PhotoServer [port] [folder]   (defaults 8099, stubs/media)
package media;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoServer {

	private static final Pattern PHOTO = Pattern.compile("img_(\\d+)_(\\d+)\\.jpg");

	private final HttpServer server;

	private final File root;

	public PhotoServer(int port, File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base address to point the app at. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/photos.json")) {
			body = photosJson().getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(root, path.substring(1));
			if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String photosJson() {
		TreeMap<Integer, int[]> sets = new TreeMap<Integer, int[]>();
		File[] dirs = new File(root, "img").listFiles();
		for (File dir : dirs == null ? new File[0] : dirs) {
			String[] names = dir.list();
			for (String name : names == null ? new String[0] : names) {
				Matcher m = PHOTO.matcher(name);
				if (m.matches() && m.group(1).equals(dir.getName())) {
					int n = Integer.parseInt(m.group(2));
					int[] range = sets.computeIfAbsent(Integer.parseInt(m.group(1)), k -> new int[] { n, n });
					range[0] = Math.min(range[0], n);
					range[1] = Math.max(range[1], n);
				}
			}
		}
		StringBuilder json = new StringBuilder("{");
		for (Integer set : sets.keySet()) {
			int[] range = sets.get(set);
			json.append(json.length() > 1 ? "," : "").append("\"img_").append(set).append("\":[")
					.append(range[0]).append(",").append(range[1]).append("]");
		}
		return json.append("}").toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		File root = new File(args.length > 1 ? args[1] : "stubs/media");
		PhotoServer server = new PhotoServer(port, root);
		server.start();
		System.out.println("photo server " + server.url() + " serving " + root);
	}
}
