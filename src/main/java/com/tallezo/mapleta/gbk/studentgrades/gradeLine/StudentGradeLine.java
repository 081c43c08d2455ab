package com.tallezo.mapleta.gbk.studentgrades.gradeLine;

import com.tallezo.mapleta.gbk.view.gradeTable.GradeLine;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One assignment line of a student's grades.
 */
public class StudentGradeLine extends GradeLine {
    private final String className;
    private final Long assignmentId;
    private final String assignmentName;
    private final Map<Long, StudentGrade> grades = new LinkedHashMap<Long, StudentGrade>();

    /**
     * The row and the position (a class id for the averaged list) are not shown.
     */
    public StudentGradeLine(Object row, Integer position, String className, Long assignmentId,
                            String assignmentName) {
        this.className = className;
        this.assignmentId = assignmentId;
        this.assignmentName = assignmentName;
    }

    public void addGrade(long key, StudentGrade grade) {
        grades.put(key, grade);
    }

    public String getClassName() {
        return className;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public Collection<StudentGrade> getGrades() {
        return grades.values();
    }
}
