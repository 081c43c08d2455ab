package com.tallezo.mapleta.qbeditor;

/**
 * Constants of the question editor.
 */
public class Constants {
	/** Any line break, as a regular expression. */
	public static final String CRLF = "\r\n|\r|\n";
}
