package com.tallezo.mapleta.ws.exception;

/**
 * A web-service request that cannot be served; the message goes back to the caller.
 */
public class WsException extends Exception {
	public WsException(String message) {
		super(message);
	}
}
