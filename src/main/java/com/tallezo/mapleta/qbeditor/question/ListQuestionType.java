package com.tallezo.mapleta.qbeditor.question;

/**
 * List response of an inline question.
 */
public class ListQuestionType extends PartQuestionType {

	public ListQuestionType() {
		super("List", "list");
	}
}
