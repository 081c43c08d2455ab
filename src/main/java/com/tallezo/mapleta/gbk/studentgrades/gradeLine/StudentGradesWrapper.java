package com.tallezo.mapleta.gbk.studentgrades.gradeLine;

import java.util.Date;

/**
 * One row of the student grades query: test record id, assignment content id, class id, class
 * name, score, start, last action, active, fully graded.
 */
public class StudentGradesWrapper {
    private final Object[] row;

    public StudentGradesWrapper(Object[] row) {
        this.row = row;
    }

    public Integer getAssignmentId() {
        return row[1] == null ? null : ((Number) row[1]).intValue();
    }

    public Integer getClassId() {
        return row[2] == null ? null : ((Number) row[2]).intValue();
    }

    public String getClassName() {
        return (String) row[3];
    }

    public Double getScore() {
        return row[4] == null ? null : ((Number) row[4]).doubleValue();
    }

    public Date getStart() {
        return (Date) row[5];
    }

    public Date getEnd() {
        return (Date) row[6];
    }

    public boolean isActive() {
        return Boolean.TRUE.equals(row[7]);
    }

    public boolean isFullyGraded() {
        return Boolean.TRUE.equals(row[8]);
    }
}
