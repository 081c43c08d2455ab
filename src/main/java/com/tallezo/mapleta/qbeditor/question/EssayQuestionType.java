package com.tallezo.mapleta.qbeditor.question;

/**
 * Essay response of an inline question.
 */
public class EssayQuestionType extends PartQuestionType {

	public EssayQuestionType() {
		super("Essay", "essay");
	}
}
