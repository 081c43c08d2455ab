package com.tallezo.mapleta.application;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the message bundle ApplicationResources.
 */
public class MessageUtils {

	private static final String BUNDLE = "ApplicationResources";

	/**
	 * The text of the key, or "???key???" when there is none.
	 */
	public static String getMessage(String key) {
		try {
			return ResourceBundle.getBundle(BUNDLE, Constants.getAppResourceLocale()).getString(key);
		} catch (RuntimeException e) {
			return "???" + key + "???";
		}
	}

	/**
	 * The text of the key with {n} replaced by the arguments; apostrophes of the text are literal.
	 */
	public static String getMessage(String key, Object... args) {
		String text = getMessage(key);
		try {
			return new MessageFormat(text.replace("'", "''"), Constants.getAppResourceLocale()).format(args);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
