package com.tallezo.mapleta.gbk.studentgrades.gradeLine;

import com.tallezo.mapleta.gbk.view.gradeTable.GradeLine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One assignment line of a student's grades.
 */
public class StudentGradeLine extends GradeLine {
    private final String className;
    private final String assignmentName;
    private final List<StudentGrade> grades = new ArrayList<StudentGrade>();

    /**
     * The row, the position (a class id for the averaged list) and the assignment id are not shown.
     */
    public StudentGradeLine(Object row, Integer position, String className, Long assignmentId,
                            String assignmentName) {
        this.className = className;
        this.assignmentName = assignmentName;
    }

    /**
     * The callers' keys are distinct record positions, so the grades keep the order they came in.
     */
    public void addGrade(long key, StudentGrade grade) {
        grades.add(grade);
    }

    public String getClassName() {
        return className;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public Collection<StudentGrade> getGrades() {
        return grades;
    }
}
