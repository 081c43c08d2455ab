/*
 * Drives one request of the assignment editor. The first request (no fromTab, a positive
 * assignmentId) clones the class's assignment into the session and remembers the original's id.
 * Later requests take the clone from the session; when they come from the policy tab, the posted
 * policy is first applied to the clone. A save copies the clone into the original and clears both
 * session attributes. Otherwise the summary tab shows the clone's summary, and any other tab
 * refills the form from the clone for the policy page.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.action;

import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.AssignmentSummary;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.PolicyEditor;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.Assignment;
import gateway.ClassConf;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * The assignment editor: opens a copy of an assignment of the class (session "assignment", the
 * assignment class id of the original in "assignmentId"), moves between the policy tab (3) and
 * the summary (4), and saves the copy back.
 */
public class AssignmentEditAction extends Action {

  private static final int POLICY_TAB = 3;
  private static final int SUMMARY_TAB = 4;

  public ActionForward execute(ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response) throws Exception {
    AssignmentEditForm f = (AssignmentEditForm) form;
    HttpSession s = ActionUtils.getSession(request);
    ClassConf cc = Context.getContext(s).getClassConf();
    Assignment edited;

    // Opening an assignment: for example, fromTab UNSET with assignmentId 12 clones assignment 12
    // and selects the policy tab. Unless that same request is a save, it falls through to the
    // policy page below.
    if (f.getFromTab() == AssignmentEditForm.UNSET && f.getAssignmentId() > 0) {
      Assignment original = cc.getAssignmentByAssignmentClassId(f.getAssignmentId());
      if (original == null) {
        return noAssignment(mapping, request);
      }
      // All edits go to the clone; the class's assignment is untouched until a save calls
      // updateFrom.
      edited = original.cloneForEdit(cc.getClassDTO());
      s.setAttribute("assignment", edited);
      s.setAttribute("assignmentId", Long.valueOf(f.getAssignmentId()));
      f.setSelectedTab(POLICY_TAB);
    } else {
      edited = (Assignment) s.getAttribute("assignment");
      if (edited == null) {
        return noAssignment(mapping, request);
      }
      // Posted values are applied only when the request comes from the policy tab, which happens
      // before the save and tab checks, so a save from that tab includes its last changes.
      if (f.getFromTab() == POLICY_TAB) {
        // The form is new on every request: PolicyEditor reads the active state from the counter.
        f.setActiveCounter(edited.getActiveCounter());
        new PolicyEditor().process(request, f);
      }
    }

    if ("save".equals(f.getActionID())) {
      // The original is looked up again by the id stored when the editor opened, not by a form
      // value.
      Assignment original = cc.getAssignmentByAssignmentClassId((Long) s.getAttribute("assignmentId"));
      original.updateFrom(edited);
      request.setAttribute("summary", new AssignmentSummary().getSummary(s, original));
      // Both attributes are dropped, so a later request that does not reopen an assignment ends at
      // noAssignment.
      s.removeAttribute("assignment");
      s.removeAttribute("assignmentId");
      ActionForward exit = mapping.findForward(f.getForward());
      // Falls back to the default exit forward when the form names no forward or an unknown one.
      return exit != null ? exit : mapping.findForward("assignmentEditDefaultExitForward");
    }

    if (f.getSelectedTab() == SUMMARY_TAB) {
      request.setAttribute("summary", new AssignmentSummary().getSummary(s, edited));
      return mapping.findForward("summary");
    }
    // Any tab other than the summary is drawn as the policy page, refilled from the clone along
    // with its active counter.
    f.cloneAssignmentData(edited);
    f.setActiveCounter(edited.getActiveCounter());
    new PolicyEditor().prepare(request, f);
    return mapping.findForward("policy");
  }

  /**
   * Used when the requested assignment does not exist or the session holds no clone: a global
   * NoSuchAssignment error is shown on the summary forward.
   */
  private ActionForward noAssignment(ActionMapping mapping, HttpServletRequest request) {
    ActionMessages errors = new ActionMessages();
    errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("AssignmentEditor.Error.NoSuchAssignment"));
    saveErrors(request, errors);
    return mapping.findForward("summary");
  }
}
