package promo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the promotion server that RedirectDownloader fetches from: serves the files in
 * stubs/promo/files/ (relative to the working directory) on 127.0.0.1 at a free port. Point
 * RedirectDownloader at it with the system property promo.url.
 */
public class PromoServer {
	/**
	 * Returns the base URL, such as "http://127.0.0.1:40123/". The server runs on daemon threads.
	 */
	public static String start() {
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", exchange -> {
			Path file = Paths.get("stubs/promo/files", new File(exchange.getRequestURI().getPath()).getName());
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// The dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
