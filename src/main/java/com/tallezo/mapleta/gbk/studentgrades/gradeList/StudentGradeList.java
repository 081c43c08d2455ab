/*
 * Abstract base for the student grade lists: it keeps the class configuration that subclasses use
 * to look up assignments, and it appends externally sourced grades. Subclasses supply
 * parseRecords, where an active value of 0 hides grades. parseExternalRecords can run after
 * parseRecords and numbers its lines on from however many lines already exist.
 */
package com.tallezo.mapleta.gbk.studentgrades.gradeList;

import com.tallezo.mapleta.gbk.classgrades.gradeline.ExternalGradesWrapper;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGrade;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGradeLine;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeList;

import gateway.ClassConf;

import java.util.List;

public abstract class StudentGradeList extends GradeList {
    protected ClassConf classConf;

    public StudentGradeList(int numberOfRows, ClassConf classConf) {
        super(numberOfRows);
        this.classConf = classConf;
    }//end Constructor

    public void parseExternalRecords(List<Object[]> records) {
        // A null or empty list leaves the existing grade lines untouched.
        if(records==null || records.isEmpty())
            return;
        StudentGradeLine gradeLine = null;

        long currentUserId = 0;
        long lastUserId = 0;
        // Numbering continues from the current number of lines, so the first external record gets
        // size plus 1.
        long count = getGradeLines().size();

        for (Object[] record : records) {
            count++;

            ExternalGradesWrapper wrapper = new ExternalGradesWrapper(record);
            currentUserId = wrapper.getUserId().intValue();

            //If at end of a sublist of entries for the same user
            if (currentUserId != lastUserId) {

                gradeLine = new StudentGradeLine(wrapper, new Integer("" + count), wrapper.getClassName(),
                    new Long(wrapper.getAssignmentId().intValue()), wrapper.getAssignmentName());
                gradeLine.setId(count);
                addGradeLine(gradeLine);
            }//end if at end of a sublist of entries for the same user

            StudentGrade grade = new StudentGrade(Integer.valueOf(0),
                wrapper.getScore(),
                wrapper.getTotalPoints(), wrapper.getAssignmentName(),
                wrapper.getAssignmentId());
            // The record carries one date, so the grade's start and end are the same moment.
            grade.setStart(wrapper.getDate());
            grade.setEnd(wrapper.getDate());

            gradeLine.addGrade(count, grade);

            lastUserId = currentUserId;
        }//end for

    }//end parseExternalRecords

    public abstract void parseRecords(List<Object[]> records, int active);

}//end class StudentGradeList
