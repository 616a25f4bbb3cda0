package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the language list server and the EPUB host, which can't be had here. It serves the
 * files of one folder on this machine's loopback address, whatever host a request names: the app
 * reaches it as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=PORT), so the addresses in
 * the code stay as they are. Start: java -cp target/classes standin.FileServer FOLDER PORT
 */
public class FileServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		final String base = folder.getCanonicalPath() + File.separator;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(base)) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}
