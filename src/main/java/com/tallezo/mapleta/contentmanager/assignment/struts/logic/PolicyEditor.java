/*
 * Copies an assignment's policy settings between the Assignment stored in the session under
 * "assignment" and an AssignmentEditForm. prepare resets the form and fills it from that
 * assignment, and process writes the form back onto the same assignment. Dates travel as epoch
 * milliseconds, with UNSET meaning no date. A maximum-attempts value lives in the assignment's
 * advanced-policy list, and it is only edited when that list is empty or holds exactly one
 * qualifying entry.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.contentmanager.assignment.struts.logic.base.DefaultProcessor;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import edu15.Properties;

import gateway.Assignment;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PolicyEditor extends DefaultProcessor {

  public void prepare(HttpServletRequest request, AssignmentEditForm theForm) {

    HttpSession session = ActionUtils.getSession(request);
    // The session must hold an Assignment under "assignment"; if it doesn't, asgn is null and the
    // first getter call in assignmentToForm throws a NullPointerException.
    Assignment asgn = (Assignment) session.getAttribute("assignment");

    // The reset runs before the copy, and the anonymous-practice flag is only ever set to true
    // below, so its other value comes only from the form's state before the copy.
    theForm.resetPolicyEditor();
    assignmentToForm(theForm, asgn);
  }

  private void assignmentToForm(AssignmentEditForm theForm, Assignment asgn){

    // In the form, UNSET means "no date". formToAssignment tests for the same UNSET, so both
    // methods must use the same value.
    if  (asgn.getStart() != null) {
      theForm.setStartDate(asgn.getStart().getTime());
    } else {
      theForm.setStartDate(AssignmentEditForm.UNSET);
    }
    if (asgn.getEnd() != null) {
      theForm.setEndDate(asgn.getEnd().getTime());
    } else {
      theForm.setEndDate(AssignmentEditForm.UNSET);
    }

    theForm.setForceGrade(asgn.isForceGrade());

    if (asgn.getRestrictFeedbackDate() != null) {
      theForm.setRestrictDate(asgn.getRestrictFeedbackDate().getTime());
    } else {
      theForm.setRestrictDate(AssignmentEditForm.UNSET);
    }

    theForm.setAddress(asgn.getAddress());
    theForm.setModeOrdinal(asgn.getModeOrdinal());

    theForm.setPassingScore(asgn.getPassingScore());
    theForm.setTimeLimit(asgn.getTimeLimit());
    theForm.setQuPerPage(asgn.getQuPerPage());

    theForm.setShowComment(asgn.getShowComment());
    theForm.setShowAnswer(asgn.getShowAnswer());
    theForm.setShowInSessionComment(asgn.getShowInSessionComment());
    theForm.setShowInSessionAnswer(asgn.getShowInSessionAnswer());
    theForm.setShowPassFailFeedback(asgn.getShowPassFailFeedback());
    // The form receives 0 when there is no advanced policy, 1 to 5 from a matching entry, or -1
    // when entries exist but none match.
    theForm.setMaxAttempts(getMaxAttempts(asgn));

    theForm.setHintsShown(asgn.isHintsShown());
    theForm.setStartAuthorizationRequired(asgn.isStartAuthorizationRequired());
    theForm.setReworkable(asgn.isReworkable());
    theForm.setTargeted(asgn.isTargeted());

    theForm.setPrintable(asgn.isPrintable());
    theForm.setEmailNotified(asgn.isEmailNotified());
    theForm.setGradeReported(asgn.isGradeReported());
    theForm.setInSessionGradeReported(asgn.isInSessionGradeReported());
    theForm.setVisible(asgn.isVisible());
    // False when the policy list has several entries or one entry that getMaxAttempts does not
    // accept, which tells the form the attempts limit is not a plain single value.
    theForm.setMaxAttemptsAllowed(isMaxAttemptsAllowed(asgn));
    theForm.setAssignmentTotalPoints(asgn.getTotal());

    theForm.setUseLockdown(asgn.isUseLockdown());
    theForm.setLockdownCalculator(asgn.getLockdownCalculator());
    theForm.setShowCurrentGrade(asgn.isShowCurrentGrade());
    theForm.setAllowResubmitQuestion(asgn.isAllowResubmitQuestion());
    theForm.setIpRestrictions(asgn.getIpRestrictions());
    
    // The flag is set only when the global property is on and the mode is neither practice nor
    // tutorial.
    if (Properties.FORBID_ANONYMOUS_PRACTICE) {
      if (asgn.getMode() != Assignment.Mode.PRACTICE && asgn.getMode() != Assignment.Mode.TUTORIAL) {
        theForm.setFobidAnonynousPractice(true);
      }
    }
  }

  public void process(HttpServletRequest request, AssignmentEditForm theForm) {

    HttpSession session = ActionUtils.getSession(request);
    // Same session lookup as prepare, so process edits the very assignment that prepare copied
    // from.
    Assignment asgn = (Assignment) session.getAttribute("assignment");

    formToAssignment(request, theForm, asgn);
  }

  private void formToAssignment(HttpServletRequest request, AssignmentEditForm theForm, Assignment asgn) {

    // While the form is active, the start date, mode and these four flags keep the assignment's
    // current values and the form's values for them are ignored.
    if (!theForm.isActive()) {
      if (theForm.getStartDate() != AssignmentEditForm.UNSET) {
        asgn.setStart(new Date(theForm.getStartDate()));
      } else {
        asgn.setStart(null);
      }

      asgn.setModeOrdinal(theForm.getModeOrdinal());
      asgn.setReworkable(theForm.isReworkable());
      asgn.setTargeted(theForm.isTargeted());
      asgn.setPrintable(theForm.isPrintable());
      asgn.setStartAuthorizationRequired(theForm.isStartAuthorizationRequired());

    }

    // Force-grade is only kept together with an end date; clearing the end date also turns
    // force-grade off.
    if (theForm.getEndDate() != AssignmentEditForm.UNSET) {
      asgn.setEnd(new Date(theForm.getEndDate()));
      asgn.setForceGrade(theForm.isForceGrade());
    } else {
      asgn.setEnd(null);
      asgn.setForceGrade(false);
    }

    // Delayed feedback is derived from the restrict date: on when a date is set, off when it is
    // UNSET.
    if (theForm.getRestrictDate() != AssignmentEditForm.UNSET) {
      asgn.setRestrictFeedbackDate(new Date(theForm.getRestrictDate()));
      asgn.setDelayedFeedback(true);
    } else {
      asgn.setRestrictFeedbackDate(null);
      asgn.setDelayedFeedback(false);
    }

    asgn.setAddress(theForm.getAddress());

    asgn.setPassingScore(theForm.getPassingScore());
    asgn.setTimeLimit(theForm.getTimeLimit());
    asgn.setQuPerPage(theForm.getQuPerPage());

    asgn.setShowComment(theForm.getShowComment());
    asgn.setShowAnswer(theForm.getShowAnswer());
    asgn.setShowInSessionComment(theForm.getShowInSessionComment());
    asgn.setShowInSessionAnswer(theForm.getShowInSessionAnswer());
    asgn.setShowPassFailFeedback(theForm.getShowPassFailFeedback());

    asgn.setHintsShown(theForm.isHintsShown());
    asgn.setEmailNotified(theForm.isEmailNotified());
    asgn.setGradeReported(theForm.isGradeReported());
    asgn.setInSessionGradeReported(theForm.isInSessionGradeReported());
    asgn.setVisible(theForm.isVisible());

    asgn.setUseLockdown(theForm.isUseLockdown());
    asgn.setLockdownCalculator(theForm.getLockdownCalculator());
    
    asgn.setShowCurrentGrade(theForm.isShowCurrentGrade());
    asgn.setAllowResubmitQuestion(theForm.isAllowResubmitQuestion());

    asgn.setIpRestrictions(theForm.getIpRestrictions());

    setMaxAttempts(theForm, asgn);
  }

  /**
   * The allowed check reads the assignment's policy list before it is changed. A form value of -1
   * empties the list; a positive value such as 3 replaces the list with one new entry built from
   * the class id, the content id and 3; 0 or anything below -1 leaves the list unchanged.
   */
  private void setMaxAttempts(AssignmentEditForm theForm, Assignment asgn){

    int maxAttempts = 0;

    if (isMaxAttemptsAllowed(asgn)) {
      maxAttempts = theForm.getMaxAttempts();
      if (maxAttempts == -1) {
        asgn.resetAdvancedPolicy();
      } else if (maxAttempts > 0) {
        asgn.resetAdvancedPolicy();
        asgn.getAdvancedPolicy().add(new AssignmentAdvancedPolicyDTO(asgn.getAssignmentClassId(), 0, 0, false, maxAttempts, asgn.getContentId()));
      }
    }
  }

  /**
   * True for an empty list, or for exactly one entry with getMaxAttempts above 0. Example: a
   * single entry whose keyword is 7 makes getMaxAttempts return -1, so the result is false.
   */
  private boolean isMaxAttemptsAllowed(Assignment asgn) {

    List<AssignmentAdvancedPolicyDTO> policy = asgn.getAdvancedPolicy();

    if (!policy.isEmpty() && (policy.size() !=1 || getMaxAttempts(asgn) <= 0)) {
      return false;
    }
    return true;
  }

  private int getMaxAttempts(Assignment asgn){

    List<AssignmentAdvancedPolicyDTO> policyList = asgn.getAdvancedPolicy();
    AssignmentAdvancedPolicyDTO policy;
    
    if (policyList.isEmpty()) {
      return 0;
    }

    Iterator<AssignmentAdvancedPolicyDTO> iter = policyList.iterator();

    while (iter.hasNext()) {
      policy = iter.next();
      // The first entry that reports has() as false, belongs to this assignment's content id and
      // carries a keyword from 1 to 5 wins; later entries are not examined.
      if (!policy.has() && policy.getAssignmentId() == asgn.getContentId() && policy.getKeyword() >=1 && policy.getKeyword() <=5) {
        return policy.getKeyword();
      }
    }
    // Reached when entries exist but none qualify, which setMaxAttempts also treats as its
    // clear-the-list value.
    return -1;
  }
}
