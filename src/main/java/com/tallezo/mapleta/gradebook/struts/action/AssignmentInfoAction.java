/*
 * Looks up one assignment of the session's class by the content id in the request. It exposes the
 * assignment's DTO as request attribute asgn for the "success" page, or answers 404 when the class
 * has no such assignment.
 */
package com.tallezo.mapleta.gradebook.struts.action;

import com.tallezo.mapleta.session.Context;

import gateway.Assignment;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Information tile of one assignment of the class (parameter <tt>assignmentId</tt>, a content id).
 */
public class AssignmentInfoAction extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // A missing or non-numeric assignmentId makes Long.parseLong throw instead of giving a
        // 404.
        Assignment a = Context.getContext(request.getSession()).getClassConf()
                .getAssignmentByContentId(Long.parseLong(request.getParameter("assignmentId")));
        if (a == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        request.setAttribute("asgn", a.getAssignmentDTO());
        return mapping.findForward("success");
    }
}
