/*
 * Turns raw grade records into grade lines with one line and one grade per record, without
 * grouping records by assignment. For each record it wraps the array, looks up the assignment by
 * content id in the inherited class configuration, and adds a line with a grade scored against
 * that assignment's total. The one-argument parseRecords passes -1 as active, so the step that
 * hides grades is skipped.
 */
package com.tallezo.mapleta.gbk.studentgrades.gradeList;

import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGrade;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGradeLine;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGradesWrapper;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.Date;
import java.util.List;

public class AllStudentGradeList extends StudentGradeList {

    public AllStudentGradeList(int numberOfRows, ClassConf classConf) {
        super(numberOfRows, classConf);
    }

    public void parseRecords(List<Object[]> records) {
        this.parseRecords(records, -1);
    }//end parseRecords

    /**
     * Both counters start at 1 on the first record and rise together: count becomes the line id
     * and the grade's key, and index is the row number given to the line.
     */
    @Override public void parseRecords(List<Object[]>
            records, int active) {
        StudentGradeLine gradeLine = null;
        Assignment assignment = null;
        long currentAssignmentId = 0;
        long count = 0;

        int index = 0;

        for (Object[] recordArray : records) { count++;
         index++;

            StudentGradesWrapper sgWrapper = new StudentGradesWrapper(recordArray);
            currentAssignmentId = sgWrapper.getAssignmentId().intValue();

            // The assignment is looked up again for every record, because consecutive records are
            // never merged here.
            assignment = classConf.getAssignmentByContentId(currentAssignmentId);
            AssignmentDTO assignmentDTO = assignment.getAssignmentDTO();
            gradeLine = new StudentGradeLine(sgWrapper, index
                    , sgWrapper.getClassName(), assignmentDTO.getId(), assignmentDTO.getName());
            gradeLine.setId(count);
            addGradeLine(gradeLine);

            Double total = assignment.getTotal();
            StudentGrade grade = new StudentGrade(sgWrapper, total);
            //check if feedback is delayed
            if (assignment.isDelayedFeedback()&& assignment.hasEffectiveRestrictFeedbackDate()){

                Date fb = (assignment.getEffectiveRestrictFeedbackDate());
                Date now = new Date();

                // The grade is flagged as delayed only while the current time is before the
                // effective restrict date, but that date is stored either way.
                grade.setDelayFeedback(now.before(fb));
                grade.setDelayFeedbackDate(fb);

            }

            // Only an active value of 0 hides the grade; any other value, including -1 from the
            // one-argument overload, leaves it alone.
            if (active == 0) {


                grade.setShowGrade(false);


            }

            gradeLine.addGrade(count, grade);
        }
    }//end parseRecords

}
