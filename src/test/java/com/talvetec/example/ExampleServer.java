package com.talvetec.example;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the example web application in embedded Jetty: the port is the first argument, else the
 * system property "port", else 8080.
 */
public class ExampleServer {

	public static Server start(int port) throws Exception {
		Server server = new Server(port);
		WebAppContext webApp = new WebAppContext("src/test/webapp", "/example");
		webApp.setParentLoaderPriority(true);
		server.setHandler(webApp);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
		start(port).join();
	}
}
