package com.tallezo.server.router;

/**
 * A statement that the computer-algebra process could not read; the message is its reply line.
 */
public class MapleSyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public MapleSyntaxException(String line) {
		super(line);
	}
}
