package com.tallezo.mapleta.qbeditor.struts.action.addquestion;

import org.apache.struts.action.ActionForm;

/**
 * Form of a response popup of the inline editor.
 */
public class InlineGenericForm extends ActionForm
{
    private String action;
    private String questionId;
    private int weighting = 1;
    private String questionType;

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    /**
     * The <tt>sro_id_N</tt> key of the response.
     */
    public String getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(String questionId)
    {
        this.questionId = questionId;
    }

    public int getWeighting()
    {
        return weighting;
    }

    public void setWeighting(int weighting)
    {
        this.weighting = weighting;
    }

    /**
     * One of formula, maple, numeric, list, essay, multiCh.
     */
    public String getQuestionType()
    {
        return questionType;
    }

    public void setQuestionType(String questionType)
    {
        this.questionType = questionType;
    }
}
