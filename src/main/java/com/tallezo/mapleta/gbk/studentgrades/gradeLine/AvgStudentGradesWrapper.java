package com.tallezo.mapleta.gbk.studentgrades.gradeLine;

/**
 * One row of the student averages query: assignment content id, class id, class name, assignment
 * name, average score, any attempt in progress, all attempts fully graded.
 */
public class AvgStudentGradesWrapper {
    private final Object[] row;

    public AvgStudentGradesWrapper(Object[] row) {
        this.row = row;
    }

    public Integer getAssignmentId() {
        return row[0] == null ? null : ((Number) row[0]).intValue();
    }

    public Integer getClassId() {
        return row[1] == null ? null : ((Number) row[1]).intValue();
    }

    public String getClassName() {
        return (String) row[2];
    }

    public String getName() {
        return (String) row[3];
    }

    public Double getScore() {
        return row[4] == null ? null : ((Number) row[4]).doubleValue();
    }

    public boolean isActive() {
        return Boolean.TRUE.equals(row[5]);
    }

    public boolean isFullyGraded() {
        return Boolean.TRUE.equals(row[6]);
    }
}
