/*
 * Carries what the assignment summary page shows: one TextWarningBean per policy field, four
 * flags, and the list of question lines. It only stores values. Each getter returns the reference
 * its setter was given, with no copying or checks, so whoever builds the summary decides every
 * text, every warning flag and the nesting of the question list.
 */
package com.tallezo.mapleta.contentmanager.assignment.bean;

import java.util.List;

/**
 * Summary of an assignment as the summary page shows it. A field left null is not shown.
 */
public class SummaryBean {
    /**
     * Each TextWarningBean field pairs the text shown with a flag that marks it as a warning; it
     * stays null until its setter is called.
     */
    private TextWarningBean parentClass;
    private TextWarningBean forceGrading;
    private TextWarningBean start;
    private TextWarningBean end;
    private TextWarningBean timezone;
    private TextWarningBean scramble;
    private TextWarningBean reporting;
    private TextWarningBean quPerPage;
    private TextWarningBean timeLimit;
    private TextWarningBean gradeFeedback;
    private TextWarningBean passingScore;
    private TextWarningBean passFeedback;
    private TextWarningBean failFeedback;
    private TextWarningBean asgnVisibility;
    /**
     * Names with underscores keep their underscores in the accessors, such as getAsgn_mode, so the
     * bean property read by the page is asgn_mode, not asgnMode.
     */
    private TextWarningBean asgn_mode;
    private TextWarningBean email;
    private TextWarningBean headerText;
    private TextWarningBean exitText;
    private TextWarningBean asgn_name;
    private TextWarningBean requirements;
    private TextWarningBean masteryPolicy;
    /**
     * These four booleans start as false, so a summary that never sets them reports no active
     * edit, no warning shown and no inherited changes.
     */
    private boolean editActive;
    private boolean warningShown;
    private boolean inherited_name_changed;
    private boolean inherited_modified;
    /**
     * Top-level question lines only. A group of several questions is one entry whose sublist holds
     * the rest of the group, and lines made from only a warning text sit in the same list. The
     * list is null until set.
     */
    private List<SummaryQuestionBean> questions;

    public TextWarningBean getParentClass() {
        return parentClass;
    }

    public void setParentClass(TextWarningBean parentClass) {
        this.parentClass = parentClass;
    }

    public TextWarningBean getForceGrading() {
        return forceGrading;
    }

    public void setForceGrading(TextWarningBean forceGrading) {
        this.forceGrading = forceGrading;
    }

    public TextWarningBean getStart() {
        return start;
    }

    public void setStart(TextWarningBean start) {
        this.start = start;
    }

    public TextWarningBean getEnd() {
        return end;
    }

    public void setEnd(TextWarningBean end) {
        this.end = end;
    }

    public TextWarningBean getTimezone() {
        return timezone;
    }

    public void setTimezone(TextWarningBean timezone) {
        this.timezone = timezone;
    }

    public TextWarningBean getScramble() {
        return scramble;
    }

    public void setScramble(TextWarningBean scramble) {
        this.scramble = scramble;
    }

    public TextWarningBean getReporting() {
        return reporting;
    }

    public void setReporting(TextWarningBean reporting) {
        this.reporting = reporting;
    }

    public TextWarningBean getQuPerPage() {
        return quPerPage;
    }

    public void setQuPerPage(TextWarningBean quPerPage) {
        this.quPerPage = quPerPage;
    }

    public TextWarningBean getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(TextWarningBean timeLimit) {
        this.timeLimit = timeLimit;
    }

    public TextWarningBean getGradeFeedback() {
        return gradeFeedback;
    }

    public void setGradeFeedback(TextWarningBean gradeFeedback) {
        this.gradeFeedback = gradeFeedback;
    }

    public TextWarningBean getPassingScore() {
        return passingScore;
    }

    public void setPassingScore(TextWarningBean passingScore) {
        this.passingScore = passingScore;
    }

    public TextWarningBean getPassFeedback() {
        return passFeedback;
    }

    public void setPassFeedback(TextWarningBean passFeedback) {
        this.passFeedback = passFeedback;
    }

    public TextWarningBean getFailFeedback() {
        return failFeedback;
    }

    public void setFailFeedback(TextWarningBean failFeedback) {
        this.failFeedback = failFeedback;
    }

    public TextWarningBean getAsgnVisibility() {
        return asgnVisibility;
    }

    public void setAsgnVisibility(TextWarningBean asgnVisibility) {
        this.asgnVisibility = asgnVisibility;
    }

    public TextWarningBean getAsgn_mode() {
        return asgn_mode;
    }

    public void setAsgn_mode(TextWarningBean asgn_mode) {
        this.asgn_mode = asgn_mode;
    }

    public TextWarningBean getEmail() {
        return email;
    }

    public void setEmail(TextWarningBean email) {
        this.email = email;
    }

    public TextWarningBean getHeaderText() {
        return headerText;
    }

    public void setHeaderText(TextWarningBean headerText) {
        this.headerText = headerText;
    }

    public TextWarningBean getExitText() {
        return exitText;
    }

    public void setExitText(TextWarningBean exitText) {
        this.exitText = exitText;
    }

    public TextWarningBean getAsgn_name() {
        return asgn_name;
    }

    public void setAsgn_name(TextWarningBean asgn_name) {
        this.asgn_name = asgn_name;
    }

    public TextWarningBean getRequirements() {
        return requirements;
    }

    public void setRequirements(TextWarningBean requirements) {
        this.requirements = requirements;
    }

    public TextWarningBean getMasteryPolicy() {
        return masteryPolicy;
    }

    public void setMasteryPolicy(TextWarningBean masteryPolicy) {
        this.masteryPolicy = masteryPolicy;
    }

    /**
     * Boolean accessors use the is prefix, which gives the bean property editActive; the same
     * applies to the other three flags.
     */
    public boolean isEditActive() {
        return editActive;
    }

    public void setEditActive(boolean editActive) {
        this.editActive = editActive;
    }

    public boolean isWarningShown() {
        return warningShown;
    }

    public void setWarningShown(boolean warningShown) {
        this.warningShown = warningShown;
    }

    /**
     * Matches the field name, so the page reads the property as inherited_name_changed.
     */
    public boolean isInherited_name_changed() {
        return inherited_name_changed;
    }

    public void setInherited_name_changed(boolean inherited_name_changed) {
        this.inherited_name_changed = inherited_name_changed;
    }

    public boolean isInherited_modified() {
        return inherited_modified;
    }

    public void setInherited_modified(boolean inherited_modified) {
        this.inherited_modified = inherited_modified;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes what the summary holds.
     */
    public List<SummaryQuestionBean> getQuestions() {
        return questions;
    }

    /**
     * Keeps the caller's list, not a copy: later changes to that list show on the summary.
     */
    public void setQuestions(List<SummaryQuestionBean> questions) {
        this.questions = questions;
    }
}
