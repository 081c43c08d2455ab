package com.tallezo.mapleta.qbeditor.question;

/**
 * Formula response of an inline question.
 */
public class FormulaQuestionType extends PartQuestionType {

	public FormulaQuestionType() {
		super("Formula", "formula");
	}
}
