package com.tallezo.mapleta.gradebook.struts.action;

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
        throw new UnsupportedOperationException("TODO");
    }
}
