package com.tallezo.mapleta.qbeditor.question;

/**
 * Maple response of an inline question.
 */
public class MapleQuestionType extends PartQuestionType {

	public MapleQuestionType() {
		super("Maple", "maple");
	}
}
