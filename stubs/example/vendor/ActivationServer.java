package example.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the vendor's activation server (POST https://vendor.example/activates/index.php,
 * used by ArbDbActive), which is not rebuilt here. It always refuses: every POST is answered "1",
 * which is no licence key (a registration gets nothing) and, to a revocation check (isblock=ok),
 * means the licence is revoked. It keeps the request bodies in received. Tests start it on
 * 127.0.0.1 at a free port and point the Options value urlActive (zero GUID) at url().
 */
public class ActivationServer {
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;

	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/activates/index.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					for (int n; (n = in.read(buf)) > 0; )
						body.write(buf, 0, n);
					received.add(body.toString("UTF-8"));
					byte[] answer = "1".getBytes("UTF-8");
					exchange.sendResponseHeaders(200, answer.length);
					OutputStream out = exchange.getResponseBody();
					out.write(answer);
					out.close();
				} catch (Exception e) {
					exchange.close();
				}
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/activates/index.php";
	}

	public void stop() {
		server.stop(0);
	}
}
