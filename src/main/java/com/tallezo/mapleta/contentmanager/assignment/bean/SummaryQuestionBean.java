package com.tallezo.mapleta.contentmanager.assignment.bean;

import java.util.List;

/**
 * One line of the question list of the assignment summary; the first question of a group of
 * several carries the others as its sublist.
 */
public class SummaryQuestionBean {
    private String label;
    private int groupIndex;
    private int questionIndex;
    private String warning;
    private List<SummaryQuestionBean> sublist;

    /**
     * A line that is only a warning (empty or broken group).
     */
    public SummaryQuestionBean(String warningText) {
        this.warning = warningText;
    }

    public SummaryQuestionBean(String label, int groupIndex, int questionIndex, int questionNumber, String warning) {
        this(label, groupIndex, questionIndex, questionNumber, warning, null);
    }

    public SummaryQuestionBean(String label, int groupIndex, int questionIndex, int questionNumber, String warning,
                               List<SummaryQuestionBean> sublist) {
        this.label = label;
        this.groupIndex = groupIndex;
        this.questionIndex = questionIndex;
        this.warning = warning;
        this.sublist = sublist;
    }

    public String getLabel() {
        return label;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public String getWarning() {
        return warning;
    }

    public List<SummaryQuestionBean> getSublist() {
        return sublist;
    }
}
