package com.tallezo.mapleta.qbeditor.question;

/**
 * Numeric response of an inline question.
 */
public class NumericQuestionType extends PartQuestionType {

	public NumericQuestionType() {
		super("Numeric", "numeric");
	}
}
