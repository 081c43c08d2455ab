package com.tallezo.mapleta.gbk.clause;

import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;

/**
 * Filter on the test records (alias <tt>t</tt>) appended to the gradebook queries.
 */
public class ClauseBean {
    private String where = "";

    /**
     * From the form's attempt filter: 0 attempts in progress, 1 finished attempts, other all.
     */
    public static ClauseBean buildClauseBean(ViewSearchForm form) {
        ClauseBean clause = new ClauseBean();
        if (form.getActive() == 0) clause.where = " AND t.active = true";
        else if (form.getActive() == 1) clause.where = " AND t.active = false";
        return clause;
    }

    /**
     * Text starting with " AND ", or "".
     */
    public String getWhere() {
        return where;
    }
}
