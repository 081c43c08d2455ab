package com.tallezo.mapleta.contentmanager.assignment.struts.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The assignment editor: opens a copy of an assignment of the class, moves between the policy
 * tab and the summary, and saves the copy back.
 */
public class AssignmentEditAction extends Action {

  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    throw new UnsupportedOperationException("TODO");
  }
}
