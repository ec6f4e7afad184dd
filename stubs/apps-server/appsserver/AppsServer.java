// Stand-in for the "more apps" server at apps.example, which can't be had here: a small HTTP
// server that serves the files of a folder (by default this one) by the request's path. The app
// reaches it through the JVM's http.proxyHost / http.proxyPort set to 127.0.0.1 and its port.
// Run: java stubs/apps-server/appsserver/AppsServer.java 8080
package appsserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppsServer {

	public static HttpServer start(int port, final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/apps-server"));
		System.out.println("Serving on 127.0.0.1:" + args[0]);
	}
}
