/*
 * Serves the item statistics page of one assignment. It resolves the assignment from the request
 * and reads the answer rows of its finished attempts, using the session form's result type and
 * attempt filter. ItemStatisticsUtil narrows those rows, and four statistics results plus the
 * assignment are stored as request attributes before forwarding to "success".
 */
package com.tallezo.mapleta.gbk.questionStatistics;

import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gradebook.logic.GradebookUtil;
import com.tallezo.mapleta.session.Context;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Item statistics of one assignment of the class (parameter <tt>assignmentId</tt>, a content id).
 */
public class ItemStatisticsAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        Context ctx = Context.getContext(request.getSession());
        ClassConf cc = ctx.getClassConf();
        // Long.parseLong throws on a missing or non-numeric assignmentId, so such a request fails
        // with an exception rather than a 404.
        Assignment a = cc.getAssignmentByContentId(Long.parseLong(request.getParameter("assignmentId")));
        if (a == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            // Returning null after sendError tells Struts the response is already written, so no
            // page is forwarded.
            return null;
        }
        ViewSearchForm vsf = (ViewSearchForm) form;
        // The result type sets the order inside each user's rows: 0 puts the best score first, 3
        // the earliest attempt, and any other value the latest.
        List<Object[]> rows = GradebookUtil.getItemStatisticsRecords(ctx.getClassDTO(), a.getAssignmentDTO().getId(),
                vsf.getResultType(), ClauseBean.buildClauseBean(vsf));
        List<Object[]> data = ItemStatisticsUtil.extractRelevantData(vsf.getResultType(), rows);
        // the essay answers are gathered from the rows of essay questions only (column 9: question type)
        List<Object[]> essays = new ArrayList<Object[]>();
        for (Object[] x : data) {
            // The constant is on the left, so a row whose type is null is skipped instead of
            // throwing.
            if (ItemStatisticsUtil.ESSAY.equals(x[9])) essays.add(x);
        }
        request.setAttribute("itemStats", ItemStatisticsUtil.computeItemStats(data));
        request.setAttribute("itemResponseStats", ItemStatisticsUtil.computeItemResponseStats(data));
        request.setAttribute("mcResponses", ItemStatisticsUtil.computeMCItemResponses(data, cc));
        request.setAttribute("essayResponses", ItemStatisticsUtil.computeEssayItemResponses(essays, cc));
        request.setAttribute("assignment", a);
        return mapping.findForward("success");
    }
}
