/*
 * Gives typed access to one query result row of seven positional columns.
 */
package com.tallezo.mapleta.gbk.classgrades.gradeline;

import java.util.Date;

/**
 * One row of external grades: user id, class name, assignment id, assignment name, score, total
 * points, date.
 */
public class ExternalGradesWrapper {
    private final Object[] row;

    public ExternalGradesWrapper(Object[] row) {
        this.row = row;
    }

    public Integer getUserId() {
        // Any Number type is accepted and narrowed with intValue, so a Long or BigDecimal id
        // works. A null column stays null.
        return row[0] == null ? null : ((Number) row[0]).intValue();
    }

    public String getClassName() {
        // Text and date columns are cast directly and must already have that type.
        return (String) row[1];
    }

    public Integer getAssignmentId() {
        return row[2] == null ? null : ((Number) row[2]).intValue();
    }

    public String getAssignmentName() {
        return (String) row[3];
    }

    public Double getScore() {
        return row[4] == null ? null : ((Number) row[4]).doubleValue();
    }

    public Double getTotalPoints() {
        return row[5] == null ? null : ((Number) row[5]).doubleValue();
    }

    public Date getDate() {
        return (Date) row[6];
    }
}
