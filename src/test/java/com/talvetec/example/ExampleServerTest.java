/*
 * Runs the example web application once for the class on a port Jetty picks, then checks over HTTP
 * that the page lists the provider's resource URL and shows the session flag, the query and the
 * web context. It also checks that the provider serves its text and that a standard JSF resource
 * is still served.
 */
package com.talvetec.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example web application on a free port: resource providers, session hooks and the request
 * context.
 */
public class ExampleServerTest {

	private static Server server;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets Jetty choose a free port, and the real port is read back from the first
		// connector.
		server = ExampleServer.start(0);
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String get(String path) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// Any status other than 200 fails the test with the path as its message.
		assertEquals(path, 200, connection.getResponseCode());
		try (InputStream input = connection.getInputStream(); Scanner scanner = new Scanner(input, "UTF-8")) {
			// The \A delimiter matches only at the start of the input, so next returns the whole
			// body.
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void pageAndResources() throws IOException {
		String page = get("/example/faces/index.xhtml?q=hello");
		String url = "/example/faces/javax.faces.resource/some/name.txt?ln=lib";
		assertTrue(page, page.contains("href=\"" + url + "\""));
		// The session listener sets this flag when the page's session is created.
		assertTrue(page, page.contains("Session created: true"));
		assertTrue(page, page.contains("Query: hello"));
		assertTrue(page, page.contains("Web context: true"));

		// The provider reads q from its own request, so it reports "there", not "hello" from the
		// page.
		assertEquals("Resource some/name.txt, query there, web context true", get(url + "&q=there"));
		// A standard JSF library resource must still be served next to the lib provider.
		assertTrue(get("/example/faces/javax.faces.resource/jsf.js?ln=javax.faces").contains("jsf.ajax"));
	}
}
