/*
 * An unknown key returns ???key??? with or without arguments. A known key returns its raw pattern
 * when given no arguments, and filled text with null printed as null when given arguments.
 */
package com.tallezo.mapleta.application;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Texts of the bundle: arguments filled in, a missing key marked.
 */
public class MessageUtilsTest {

	@Test
	public void messagesAreFormattedAndMissingKeysMarked() {
		assertEquals("???No.Such.Key???", MessageUtils.getMessage("No.Such.Key"));
		assertEquals("???No.Such.Key???", MessageUtils.getMessage("No.Such.Key", "x"));
		String raw = MessageUtils.getMessage("Gateway.Error.NoSuchTest");
		assertTrue(raw.contains("{0}"));
		String text = MessageUtils.getMessage("Gateway.Error.NoSuchTest", "Quiz 1", null);
		assertTrue(text, text.contains("Quiz 1") && text.contains("null") && !text.contains("{"));
	}
}
