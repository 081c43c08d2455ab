/*
 * Builds the SummaryBean shown as an assignment's settings summary. getSummary refreshes the
 * assignment, reads its settings, and calls one private setter per section. Each setter stores a
 * TextWarningBean, made either by getField for plain text or by getWarning, which adds the
 * localized warning prefix and sets the bean's warningShown flag. Call order matters:
 * setAssignmentMode must run before setQuestionSummary, because the per-question warning text
 * quotes the stored mode text. Reporting and comment-policy text is assembled as HTML paragraphs,
 * and inheritance flags depend on an "assignmentId" session attribute.
 */
package com.tallezo.mapleta.contentmanager.assignment.struts.logic;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.contentmanager.assignment.bean.SummaryBean;
import com.tallezo.mapleta.contentmanager.assignment.bean.SummaryQuestionBean;
import com.tallezo.mapleta.contentmanager.assignment.bean.TextWarningBean;
import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;
import gateway.Assignment.FeedbackPolicy;
import gateway.ClassConf;
import gateway.QuestionGroup;
import gateway.QuestionRef;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.servlet.http.HttpSession;

/**
 * Holds only the two static paragraph-tag constants and no instance fields, so one instance can
 * serve any number of getSummary calls, each filling a fresh bean.
 */
public class AssignmentSummary
{
    /**
     * Wraps each line of the reporting text and each comment-policy line, so the page renders them
     * as separate paragraphs.
     */
    private static final String PARAGRAPH_OPEN = "<p>";
    private static final String PARAGRAPH_CLOSE = "</p>";

    /**
     * Expects a non-null assignment; session may be null, in which case checkInheritance treats
     * the assignment as new (id 0). refreshContent is called before any of the reads below.
     */
    public SummaryBean getSummary(HttpSession session, Assignment assignment) {
        assignment.refreshContent();

        SummaryBean summaryBean = new SummaryBean();

        // The edit-active flag is only ever set to true here; with a counter of zero or less it
        // keeps the bean's default.
        if (assignment.getActiveCounter() > 0) {
            summaryBean.setEditActive(true);
        }

        String name = assignment.getName();
        FeedbackPolicy fbPolicy = assignment.getFeedbackPolicy();
        String headerText = assignment.getHeaderText();
        String exitText = assignment.getExitText();
        String address = assignment.getAddress();
        int quPerPage = assignment.getQuPerPage();
        Date start = assignment.getStart();
        Date end = assignment.getEnd();

        // SHORT date and SHORT time in the application locale, with the system time zone set
        // below, so the dates in setReporting and setDatesAndTimezone use the same zone whose
        // display name is stored as the timezone field.
        DateFormat df = DateFormat.getDateTimeInstance(
                DateFormat.SHORT, DateFormat.SHORT, Constants.getAppResourceLocale());

        df.setTimeZone(SystemConf.getTimeZone());
        // Name
        setAssignmentName(summaryBean, name);

        // Header and exit text
        setHeaderAndExitText(summaryBean, headerText, exitText);

        // Requirements
        setRequirements(summaryBean, assignment);
        
        // Mastery Policy - Assignment Settings
        setMasteryPolicy(summaryBean, assignment);

        // Emailing preference
        setEmail(assignment, summaryBean, address);

        // Must stay ahead of setQuestionSummary, because the per-question getWarning reads
        // summaryBean.getAsgn_mode().getText().
        setAssignmentMode(assignment, summaryBean); // Assignment mode
        setAssignmentVisibility(assignment, summaryBean); // Assignment visibility
        setScoreAndPassFailFeedback(assignment, summaryBean);
        setGradeFeedback(assignment, summaryBean, fbPolicy);
        setTimeLimit(assignment, summaryBean);
        setQuestionsPerPage(summaryBean, quPerPage);

        // Both policy strings are computed here and appended last by setReporting: the answer text
        // without paragraph tags, the comment text already wrapped in one.
        String ansFeedback = getAnswerPolicy(fbPolicy);
        String cmtFeedback = getCommentPolicy(fbPolicy);

        setReporting(assignment, summaryBean, fbPolicy, df, ansFeedback, cmtFeedback);
        setScrambled(assignment, summaryBean);
        setDatesAndTimezone(summaryBean, start, end, df);
        setForceGrading(assignment, summaryBean);

        // Runs after all setting fields are filled; it only adds parent-class and inherited flags
        // and does not touch them.
        checkInheritance(session, assignment, summaryBean);

        setQuestionSummary(assignment, summaryBean);
        return summaryBean;
    }

    /**
     * Produces one entry per question group. A group of 0 refs gives a warning entry, a group of 1
     * gives a plain entry at (group i, position 0), and a larger group gives its first ref as the
     * parent with the rest as children. Example: a 3-ref group at index 2 becomes a parent (2,0)
     * with children (2,1) and (2,2).
     */
    private void setQuestionSummary(Assignment assignment, SummaryBean summaryBean) {
        ArrayList<SummaryQuestionBean> list = new ArrayList<SummaryQuestionBean>();

        SummaryQuestionBean questionElement;
        int size = assignment.size();

        // An assignment with no groups raises warningShown directly, without adding any warning
        // entry to the list.
        if (size == 0) {
            summaryBean.setWarningShown(true);
        }

        for (int i = 0; i < size; i++) {
            QuestionGroup qgp = assignment.getQuestionGroup(i);
            QuestionRef qref;

            // Any exception while reading a group, including one from getWarning, replaces the
            // whole group with a single broken-question entry, and any children already built are
            // discarded. The loop then continues, and groups before and after are kept.
            try {
                switch (qgp.size()) {
                    case 0: {
                        // This is an empty question group
                        list.add(new SummaryQuestionBean(MessageUtils.getMessage("AssignmentSummary.EmptyQuestionGroup.Warning")));
                        break;
                    }
                    case 1: {
                        qref = qgp.get(0);
                        list.add(new SummaryQuestionBean(qref.toString(), i, 0,
                                                         qref.getQuestionNumber(), getWarning(summaryBean, assignment, qref)));
                        break;
                    }
                    default: {
                        ArrayList<SummaryQuestionBean> sublist = new ArrayList<SummaryQuestionBean>();
                        // Starts at 1 because position 0 becomes the parent entry built after this
                        // loop.
                        for (int j = 1; j < qgp.size(); j++) {
                            qref = qgp.get(j);
                            sublist.add(new SummaryQuestionBean(qref.toString(), i, j, qref.getQuestionNumber(), getWarning(summaryBean, assignment, qref)));
                        }

                        qref = qgp.get(0);
                        questionElement = new SummaryQuestionBean(qref.toString(), i, 0, qref.getQuestionNumber(), getWarning(summaryBean, assignment, qref), sublist);
                        list.add(questionElement);

                        break;
                    }
                }
            }
            catch (Exception ex) {
                list.add(new SummaryQuestionBean(MessageUtils.getMessage("AssignmentSummary.BrokenQuestion.Warning")));
            }
        }
        summaryBean.setQuestions(list);
    }

    /**
     * Flags inheritance only when the session holds a positive assignment id, that id resolves to
     * a persisted assignment, and the class reports it as inherited. Exactly one of the two flags
     * is then set: name-changed if the persisted name differs from the in-memory one, otherwise
     * modified.
     */
    private void checkInheritance(HttpSession session, Assignment assignment, SummaryBean summaryBean) {
        final ClassConf classConf = assignment.getClassConf();

        Long assignmentId = null;

        if (session != null) {
            // The attribute must be a Long when present; any other type fails the cast with
            // ClassCastException.
            assignmentId = (Long) session.getAttribute("assignmentId");
        }

        if (assignmentId == null) {
            // Zero stands for "no saved assignment". The lookup below still runs with it, but the
            // id > 0 test keeps the flags unset.
            assignmentId = new Long(0);
        }

        // Look up the persisted assignment if we are 
        // editing an existing assignment.
        final Assignment persistedAssignment = classConf.getAssignmentByAssignmentClassId(assignmentId);

        // Check for inheritance flag
        if (assignmentId > 0 && persistedAssignment != null && classConf.isInheritedAssignment(assignmentId)) {
            // The parent class name comes from the assignment's own ClassConf parent, not from the
            // persisted copy.
            summaryBean.setParentClass(getField(assignment.getClassConf().getParent().getClassName()));

            final String originalName = persistedAssignment.getName();
            final String currentName = assignment.getName();
            if (!originalName.equals(currentName)) {
                summaryBean.setInherited_name_changed(true);
            }
            else {
                summaryBean.setInherited_modified(true);
            }
        }
    }

    private void setForceGrading(Assignment assignment, SummaryBean summaryBean) {
        summaryBean.setForceGrading(getField(assignment.isForceGrade()
                                             ? MessageUtils.getMessage("AssignmentSummary.ForceGradeActive.Label")
                                             : MessageUtils.getMessage("AssignmentSummary.ForceGradeInactive.Label")));
    }

    /**
     * A null start or end shows a "not specified" label instead of a date. The timezone field is
     * filled only when at least one date exists, so with both null it keeps the bean default.
     */
    private void setDatesAndTimezone(SummaryBean summaryBean, Date start, Date end, DateFormat df) {
        summaryBean.setStart(getField(start == null
                                      ? MessageUtils.getMessage("AssignmentSummary.NoStartTimeSpecified.Label")
                                      : df.format(start)));

        summaryBean.setEnd(getField(end == null
                                    ? MessageUtils.getMessage("AssignmentSummary.NoEndingTimeSpecified.Label")
                                    : df.format(end)));

        if ((start != null) || (end != null)) {
            summaryBean.setTimezone(getField(SystemConf.getTimeZone().getDisplayName()));
        }
    }

    private void setScrambled(Assignment assignment, SummaryBean summaryBean) {
        if (assignment.isScrambled()) {
            summaryBean.setScramble(getField(MessageUtils.getMessage("AssignmentSummary.ScrambleActive.Label")));
        }
        else {
            summaryBean.setScramble(getField(MessageUtils.getMessage("AssignmentSummary.ScrambleInactive.Label")));
        }
    }

    /**
     * Builds one HTML string of paragraphs in a fixed order: grade shown or hidden, pass/fail
     * feedback policy, optional restricted-until date, optional hints, answer policy, comment
     * policy. Example: grade reported, pass/fail code 3, no delay, no hints, answer code 0,
     * comment code 1 gives ShowGrade, NeverShowPass, the answer label, then ShowCommentOnCorrect.
     */
    private void setReporting(Assignment assignment, SummaryBean summaryBean, FeedbackPolicy fbPolicy, DateFormat df, String ansFeedback, String cmtFeedback) {
        //
        // Reporting
        //
        String reporting = "";
        if (!fbPolicy.isGradeReported()) {
            reporting = new StringBuilder(reporting).
                    append(PARAGRAPH_OPEN).append(MessageUtils.getMessage("AssignmentSummary.DoNotShowGrade.Label")).append(PARAGRAPH_CLOSE).toString();
        }
        else {
            reporting += PARAGRAPH_OPEN + MessageUtils.getMessage("AssignmentSummary.ShowGrade.Label") + PARAGRAPH_CLOSE;
        }

        // Code 0 means always, 3 means never, and every other value, 1 and 2 included, falls to
        // "show with final grade".
        switch (fbPolicy.getPassFailFeedbackPolicy()) {
            case 0: {
                reporting = new StringBuilder(reporting).
                        append(PARAGRAPH_OPEN).append(MessageUtils.getMessage("AssignmentSummary.AlwaysShowPassFeedback.Label")).append(PARAGRAPH_CLOSE).toString();
                break;
            }
            case 3: {
                reporting = new StringBuilder(reporting).
                        append(PARAGRAPH_OPEN).append(MessageUtils.getMessage("AssignmentSummary.NeverShowPassFeedback.Label")).append(PARAGRAPH_CLOSE).toString();
                break;
            }
            default: {
                reporting = new StringBuilder(reporting).
                        append(PARAGRAPH_OPEN).append(MessageUtils.getMessage("AssignmentSummary.ShowPassFeedbackWithFinalGrade.Label")).append(PARAGRAPH_CLOSE).toString();
            }
        }
        // Added only when feedback is delayed and an effective restrict date exists; the date is
        // formatted with the shared SHORT formatter.
        if (assignment.isDelayedFeedback() && assignment.hasEffectiveRestrictFeedbackDate()) {
            reporting = new StringBuilder(reporting).
                    append(PARAGRAPH_OPEN).
                    append(MessageUtils.getMessage("AssignmentSummary.FeedbackRestrictedUntil.Label")).
                    append(df.format(assignment.getEffectiveRestrictFeedbackDate())).
                    append(". ").append(PARAGRAPH_CLOSE).toString();
        }
        if (assignment.isHintsShown()) {
            reporting = new StringBuilder(reporting).
                    append(PARAGRAPH_OPEN).append(MessageUtils.getMessage("AssignmentSummary.ShowHints.Label")).append(PARAGRAPH_CLOSE).toString();
        }

        reporting = new StringBuilder(reporting).append(ansFeedback).append(cmtFeedback).toString();

        summaryBean.setReporting(getField(reporting));

    }

    /**
     * Maps comment codes 0 to 3 to paragraph-wrapped labels; any other code yields an empty
     * string, so setReporting appends nothing for it.
     */
    private String getCommentPolicy(FeedbackPolicy fbPolicy) {
        String cmtFeedback;
        switch (fbPolicy.getCommentPolicy()) {
            case 0: {
                cmtFeedback = PARAGRAPH_OPEN + MessageUtils.getMessage("AssignmentSummary.AlwaysShowComments.Label") + PARAGRAPH_CLOSE;
                break;
            }
            case 1: {
                cmtFeedback = PARAGRAPH_OPEN + MessageUtils.getMessage("AssignmentSummary.ShowCommentOnCorrectResponse.Label") + PARAGRAPH_CLOSE;
                break;
            }
            case 2: {
                cmtFeedback = PARAGRAPH_OPEN + MessageUtils.getMessage("AssignmentSummary.ShowCommentOnIncorrectResponse.Label") + PARAGRAPH_CLOSE;
                break;
            }
            case 3: {
                cmtFeedback = PARAGRAPH_OPEN + MessageUtils.getMessage("AssignmentSummary.NeverShowComments") + PARAGRAPH_CLOSE;
                break;
            }
            default:
                cmtFeedback = "";
        }
        return cmtFeedback;
    }

    /**
     * Same 0 to 3 code scheme as the comment policy, but the label is returned without paragraph
     * tags; unknown codes give an empty string.
     */
    private String getAnswerPolicy(FeedbackPolicy fbPolicy) {
        String ansFeedback;
        switch (fbPolicy.getAnswerPolicy()) {
            case 0: {
                ansFeedback = MessageUtils.getMessage("AssignmentSummary.AlwaysShowCorrectAnswers.Label");
                break;
            }
            case 1: {
                ansFeedback = MessageUtils.getMessage("AssignmentSummary.ShowCorrectAnswersOnCorrectResponses.Label");
                break;
            }
            case 2: {
                ansFeedback = MessageUtils.getMessage("AssignmentSummary.ShowCorrectAnswersOnInCorrectResponses.Label");
                break;
            }
            case 3: {
                ansFeedback = MessageUtils.getMessage("AssignmentSummary.NeverShowCorrectAnswers.Label");
                break;
            }
            default:
                ansFeedback = "";
        }
        return ansFeedback;
    }

    /**
     * -1 is treated as unset and shown as a warning, 1 uses the singular label, and every other
     * value, 0 included, fills the N-per-page pattern. Example: 5 gives the pattern with argument
     * 5.
     */
    private void setQuestionsPerPage(SummaryBean summaryBean, int quPerPage) {
        if (quPerPage == -1) {
            summaryBean.setQuPerPage(getWarning(summaryBean,
                                                MessageUtils.getMessage("AssignmentSummary.NumberOfQuestionsPerPage.Warning")));
        }
        else if (quPerPage == 1) {
            summaryBean.setQuPerPage(getField(MessageUtils.getMessage("AssignmentSummary.ShowOneQuestionPerPage.Label")));
        }
        else {
            summaryBean.setQuPerPage(getField(MessageUtils.getMessage("AssignmentSummary.ShowNQuestionsPerPage.Label",
                                                                      new Object[]{quPerPage})));
        }
    }

    /**
     * The limit value is passed as the message argument exactly as the assignment returns it, with
     * no conversion here.
     */
    private void setTimeLimit(Assignment assignment, SummaryBean summaryBean) {
        if (assignment.isTimeLimited()) {
            summaryBean.setTimeLimit(getField(MessageUtils.getMessage("AssignmentSummary.TimeLimit.Label",
                                                                      new Object[] {assignment.getTimeLimit()})));
        }
        else {
            summaryBean.setTimeLimit(getField(MessageUtils.getMessage("AssignmentSummary.NoTimeLimit.Label")));
        }
    }

    /**
     * Chooses between the two feedback texts stored on the assignment by the same isGradeReported
     * flag that setReporting uses, so the two sections agree.
     */
    private void setGradeFeedback(Assignment assignment, SummaryBean summaryBean, FeedbackPolicy fbPolicy) {
        //
        // Final Grade Feedback
        //
        if (fbPolicy.isGradeReported()) {
            summaryBean.setGradeFeedback(getField(assignment.getShowFinalGradeFeedback()));
        }
        else {
            summaryBean.setGradeFeedback(getField(assignment.getNoFinalGradeFeedback()));
        }
    }

    /**
     * For pass/fail assignments, a passing score above the total is a warning, and equality is
     * accepted. Example: 12 of 10 warns, while 10 of 10 shows the pass-level label with arguments
     * 10 and 10. Non-pass/fail assignments get empty pass and fail fields rather than unset ones.
     */
    private void setScoreAndPassFailFeedback(Assignment assignment, SummaryBean summaryBean) {
        //
        // Score Pass/Fail and Feedback
        //
        if (assignment.isPassFail()) {
            Double total = assignment.getTotal();
            if (assignment.getPassingScore() > total) {
                summaryBean.setPassingScore(getWarning(
                        summaryBean, MessageUtils.getMessage("AssignmentSummary.PassLevelTooHigh.Warning")));
            }
            else {
                summaryBean.setPassingScore(
                        getField(MessageUtils.getMessage("AssignmentSummary.PassLevel.Label",
                                                         new Object[]{assignment.getPassingScore(), total})));
            }

            String passFeedback = assignment.getPassFeedback();
            String failFeedback = assignment.getFailFeedback();

            // Pass and fail feedback must be non-null here. An empty pass or fail text is replaced by
            // a "no pass feedback" or "no fail feedback" label.
            if (passFeedback.length() == 0) {
                summaryBean.setPassFeedback(getField(MessageUtils.getMessage("AssignmentSummary.NoPassFeedback.Label")));
            }
            else {
                summaryBean.setPassFeedback(getField(passFeedback));
            }

            if (failFeedback.length() == 0) {
                summaryBean.setFailFeedback(getField(MessageUtils.getMessage("AssignmentSummary.NoFailFeedback.Label")));
            }
            else {
                summaryBean.setFailFeedback(getField(failFeedback));
            }
        }
        else {
            summaryBean.setPassingScore(getField(MessageUtils.getMessage("AssignmentSummary.NoPassFail.Label")));
            summaryBean.setPassFeedback(getField(""));
            summaryBean.setFailFeedback(getField(""));
        }
    }

    /**
     * Only hidden assignments get a visibility field; for visible ones it stays at the bean
     * default.
     */
    private void setAssignmentVisibility(Assignment assignment, SummaryBean summaryBean) {
        if (!assignment.isVisible()) {
            summaryBean.setAsgnVisibility(getField(MessageUtils.getMessage("AssignmentSummary.Hidden.Label")));
        }
    }

    /**
     * Unproctored mode uses the assignment's own translated description. Proctored mode is split
     * by whether a proctor must authorize the start. Any mode outside the five checked becomes a
     * warning, which still leaves asgn_mode non-null for the question warnings.
     */
    private void setAssignmentMode(Assignment assignment, SummaryBean summaryBean) {
        //
        // Assignment Mode
        //
        if (assignment.getMode() == Assignment.Mode.PRACTICE) {
            summaryBean.setAsgn_mode(getField(MessageUtils.getMessage("AssignmentSummary.AnonymusPractice.Label")));

        }
        else if (assignment.getMode() == Assignment.Mode.UNPROCTORED) {
            summaryBean.setAsgn_mode(getField(assignment.getModeDescriptionTranslated()));

        }
        else if (assignment.getMode() == Assignment.Mode.PROCTORED) {
            if (assignment.isStartAuthorizationRequired()) {
                summaryBean.setAsgn_mode(getField(MessageUtils.getMessage("AssignmentSummary.QuavoNoWithProctorSignIn.Label")));
            }
            else {
                summaryBean.setAsgn_mode(getField(MessageUtils.getMessage("AssignmentSummary.QuavoNoWithoutProctorSignIn.Label")));
            }

        }
        else if (assignment.getMode() == Assignment.Mode.MASTERY) {
            summaryBean.setAsgn_mode(getField(MessageUtils.getMessage("AssignmentSummary.Mastery.Label")));
        }
        else if (assignment.getMode() == Assignment.Mode.TUTORIAL) {
            summaryBean.setAsgn_mode(getField(MessageUtils.getMessage("AssignmentSummary.StudySession.Label")));
        }
        else {
            summaryBean.setAsgn_mode(getWarning(summaryBean, MessageUtils.getMessage("AssignmentSummary.NoAssignmentType.Warning")));
        }
    }

    /**
     * A null address with notification on is a warning; an empty address string is not null and is
     * shown as it is.
     */
    private void setEmail(Assignment assignment, SummaryBean summaryBean, String address) {
        if (assignment.isEmailNotified()) {
            if (address != null) {
                summaryBean.setEmail(getField(address));
            }
            else {
                summaryBean.setEmail(getWarning(summaryBean, MessageUtils.getMessage("AssignmentSummary.NoEmailAddress.Warning")));
            }
        }
        else {
            summaryBean.setEmail(getField(MessageUtils.getMessage("AssignmentSummary.NoMailing.Label")));
        }
    }

    /**
     * Both texts are passed through unchanged, without null or blank checks.
     */
    private void setHeaderAndExitText(SummaryBean summaryBean, String headerText, String exitText) {
        summaryBean.setHeaderText(getField(headerText));
        summaryBean.setExitText(getField(exitText));
    }

    /**
     * A null or whitespace-only name, for example "   ", becomes a warning; any other name is
     * stored as given, untrimmed.
     */
    private void setAssignmentName(SummaryBean summaryBean, String name) {
        if ((name == null) || (name.trim().length() == 0)) {
            summaryBean.setAsgn_name(getWarning(summaryBean, MessageUtils.getMessage("AssignmentSummary" +
                                                                                     ".NoAssignmentName.Warning")));
        }
        else {
            summaryBean.setAsgn_name(getField(name));
        }
    }

    /**
     * Builds a plain field without touching the bean's warning flag.
     */
    private TextWarningBean getField(String text) {
        return new TextWarningBean(text);
    }

    /**
     * Every warning built through here marks the bean, so the page can tell that at least one
     * warning exists. The stored text is the localized prefix followed by the message, and the
     * bean is flagged true.
     */
    private TextWarningBean getWarning(SummaryBean summaryBean, String text) {
        summaryBean.setWarningShown(true);
        return new TextWarningBean(
                new StringBuilder(MessageUtils.getMessage("AssignmentSummary.WarningPrefix.Warning")).
                        append(text).toString(), true);
    }

    /**
     * Returns null when there is nothing to warn about. A warning applies only to human-gradable
     * questions in practice, tutorial or mastery mode, and its argument is the mode text already
     * stored by setAssignmentMode. Unlike the two-argument getWarning, it does not raise
     * warningShown.
     */
    private String getWarning(SummaryBean summaryBean, Assignment assignment, QuestionRef qref) {
        String warning = null;

        if (qref.getQuestion().isHumanGradable()) {
            if (assignment.getMode() == Assignment.Mode.PRACTICE ||
                    assignment.getMode() == Assignment.Mode.TUTORIAL ||
                    assignment.getMode() == Assignment.Mode.MASTERY) {
                warning = MessageUtils.getMessage("AssignmentSummary.InstructorGradedQuestions.Warning",
                                                  new Object[]{summaryBean.getAsgn_mode().getText()});
            }
        }
        return warning;
    }

    /**
     * Does nothing when the advanced policy is empty, leaving the field unset. Otherwise
     * getRestrictionString fills the buffer and reports success. On success the field is a bold
     * prefix, a line break and the restrictions; on failure it is a warning with a bold error line
     * added above the same prefix and restrictions.
     */
    public void setRequirements(SummaryBean summaryBean, Assignment assignment) {

        if (!assignment.getAdvancedPolicy().isEmpty()) {
            StringBuffer buffer = new StringBuffer("");
            boolean ok = assignment.getRestrictionString(buffer);
            final String REQUIREMENTS_PREFIX =  MessageUtils.getMessage("AssignmentSummary.RequirementsPrefix.Label");
            final String REQUIREMENT_ERROR =  MessageUtils.getMessage("AssignmentSummary.RequirementsError.Warning");

            if (ok) {
                summaryBean.setRequirements(getField(new StringBuilder("<B>").append(REQUIREMENTS_PREFIX).append("</B><BR>").append(buffer.toString()).toString()));
            } else {
                summaryBean.setRequirements(getWarning(summaryBean, new StringBuilder("<B>").append(REQUIREMENT_ERROR).append("</B><BR><B>").append(REQUIREMENTS_PREFIX).append("</B><BR>").append(buffer.toString()).toString()));
            }
        }
    }
    
    /**
     * Sets a field only for mastery assignments whose dependencies are inconsistent; in every
     * other case the mastery-policy field stays unset.
     */
    private void setMasteryPolicy(SummaryBean summaryBean, Assignment assignment) {
        if (assignment.getMode() == Assignment.Mode.MASTERY) {
            if (!assignment.getDependencies().isConsistent()) {
                String MASTERY_WARNING = MessageUtils.getMessage("msg.AssignmentEditorPolicy.Mastery.Inconsistent");
                summaryBean.setMasteryPolicy(getWarning(summaryBean, MASTERY_WARNING));
            }
        }
    }
}
