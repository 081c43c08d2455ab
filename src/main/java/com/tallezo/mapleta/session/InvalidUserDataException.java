package com.tallezo.mapleta.session;

/**
 * User data of a launch that cannot be accepted; the message is shown to the user.
 */
public class InvalidUserDataException extends Exception {
	public InvalidUserDataException(String message) {
		super(message);
	}

	public String getMessages() {
		return getMessage();
	}
}
