package com.tallezo.mapleta.contentmanager.assignment.struts.logic.base;

import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;

import javax.servlet.http.HttpServletRequest;

/**
 * Processor of one tab of the assignment editor; the edited assignment is the session's
 * <tt>assignment</tt>.
 */
public abstract class DefaultProcessor {

  /**
   * Fills the form from the edited assignment before the tab is shown.
   */
  public abstract void prepare(HttpServletRequest request, AssignmentEditForm form);

  /**
   * Copies the posted form into the edited assignment (in memory only).
   */
  public abstract void process(HttpServletRequest request, AssignmentEditForm form);
}
