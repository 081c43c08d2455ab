package com.tallezo.mapleta.gbk.struts.actionform;

import org.apache.struts.action.ActionForm;

/**
 * Options of the gradebook views, kept in the session as <tt>viewSearchForm</tt>.
 */
public class ViewSearchForm extends ActionForm {
    private static final long serialVersionUID = 1L;
    private int resultType = 0;
    private int numberOfRows = 25;
    private int active = -1;

    /**
     * 0 best attempt, 1 average, 2 latest, 3 earliest, 4-6 every attempt.
     */
    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }

    public void setNumberOfRows(int numberOfRows) {
        this.numberOfRows = numberOfRows;
    }

    /**
     * 0 attempts in progress only (grades hidden), 1 finished attempts only, other values all.
     */
    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
