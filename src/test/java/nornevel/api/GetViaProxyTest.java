/*
 * Starts a local HttpServer, points get_via_proxy_port at it, and checks that GetViaProxy.main
 * prints a body only for a 200 answer. The handler records each request's URI and its
 * Authorization and Accept headers. It answers 200 only for /status.json with Bearer 123, so the
 * final list shows that both requests went through the proxy with absolute URIs.
 */
package nornevel.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class GetViaProxyTest {

	@Test
	void printsTheBodyOfA200AnswerOnly() throws Exception {
		List<String> requests = new ArrayList<>();
		// Port 0 lets the system choose a free port, which getAddress reads back.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		proxy.createContext("/", exchange -> {
			String bearer = exchange.getRequestHeaders().getFirst("Authorization");
			requests.add(exchange.getRequestURI() + " " + bearer + " " + exchange.getRequestHeaders().getFirst("Accept"));
			boolean found = exchange.getRequestURI().getPath().equals("/status.json") && "Bearer 123".equals(bearer);
			byte[] body = "{\"status\":\n \"ok\"}\n".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		Properties config = Configuration.getInstance().getProperties();
		config.setProperty("get_via_proxy_port", String.valueOf(proxy.getAddress().getPort()));
		try {
			// The expected text lacks the line break inside the body, so the program does not
			// print the body byte for byte.
			assertEquals("{\"status\": \"ok\"}\n", Sandbox.run(() -> GetViaProxy.main(new String[0]))[0]);
			config.setProperty("get_via_proxy_url", "http://localhost:8000/missing.json");
			// The 404 answer still has a body, but nothing is printed.
			assertEquals("", Sandbox.run(() -> GetViaProxy.main(new String[0]))[0]);
		} finally {
			proxy.stop(0);
		}
		assertEquals(List.of("http://localhost:8000/status.json Bearer 123 application/json",
				"http://localhost:8000/missing.json Bearer 123 application/json"), requests);
	}
}
