/*
 * Holds one grade cell of a student grade list: a score and total, attempt times, feedback-delay
 * settings and state flags. It is filled from a StudentGradesWrapper row or from plain values,
 * then adjusted through its setters.
 */
package com.tallezo.mapleta.gbk.studentgrades.gradeLine;

import java.util.Date;

/**
 * One grade cell of a student's grades. The score is shown only when showGrade is set and the
 * feedback is not delayed. Record id, assignment name and id are not kept: the page shows the line's.
 */
public class StudentGrade {
    private Double score;
    private Double total;
    private Date start;
    private Date end;
    private boolean delayFeedback;
    private Date delayFeedbackDate;
    /**
     * Defaults to true, so a grade is shown unless a caller turns it off.
     */
    private boolean showGrade = true;
    private boolean active;
    private boolean fullyGraded;

    /**
     * Only score and total are stored; the other arguments are ignored, and times and flags keep
     * their defaults (null, false) until set.
     */
    public StudentGrade(Integer testRecordId, Double score, Double total, String assignmentName,
                        Integer assignmentId) {
        this.score = score;
        this.total = total;
    }

    /**
     * The total comes from the caller because the query row carries none. The end time is the
     * row's last-action column, and a null score in the row stays null here.
     */
    public StudentGrade(StudentGradesWrapper row, Double total) {
        this(null, row.getScore(), total, null, null);
        start = row.getStart();
        end = row.getEnd();
        active = row.isActive();
        fullyGraded = row.isFullyGraded();
    }

    public Double getScore() {
        return score;
    }

    public Double getTotal() {
        return total;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public boolean isDelayFeedback() {
        return delayFeedback;
    }

    public void setDelayFeedback(boolean delayFeedback) {
        this.delayFeedback = delayFeedback;
    }

    public Date getDelayFeedbackDate() {
        return delayFeedbackDate;
    }

    public void setDelayFeedbackDate(Date delayFeedbackDate) {
        this.delayFeedbackDate = delayFeedbackDate;
    }

    public boolean isShowGrade() {
        return showGrade;
    }

    public void setShowGrade(boolean showGrade) {
        this.showGrade = showGrade;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isFullyGraded() {
        return fullyGraded;
    }

    public void setFullyGraded(boolean fullyGraded) {
        this.fullyGraded = fullyGraded;
    }
}
