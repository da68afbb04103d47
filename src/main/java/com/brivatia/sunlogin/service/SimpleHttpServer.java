/*
 * NanoHTTPD base that starts listening as soon as it is constructed and answers every request with
 * the text returned by generateMessage.
 */
package com.brivatia.sunlogin.service;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;

public abstract class SimpleHttpServer extends NanoHTTPD {

	public SimpleHttpServer(int port) throws IOException {
		super(port);
		// Starts with a 5000 ms socket read timeout and a non-daemon server thread.
		start(5000,false);
		System.out.println( "Running! Point your browsers to http://localhost:8080/");
	}
	
	public void stopServer() {
		System.out.println("stop http server");
		stop();
	}

	public abstract String generateMessage();

	@Override
	public Response serve(IHTTPSession session) {
		return newFixedLengthResponse(generateMessage());
	}
}
