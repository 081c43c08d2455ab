/*
 * Builds one grade line for each run of consecutive records that share both assignment id and
 * class id, keeping only the first record of each run. This relies on the records arriving ordered
 * so that equal pairs sit next to each other; a pair that shows up again after a different one
 * starts a new line. Each line's grade is built from the wrapper's score, name and assignment id
 * against the assignment total, with the active and fully-graded flags copied from the record.
 * Line ids and grade keys are the record's 1-based position, so they skip over records that were
 * dropped.
 */
package com.tallezo.mapleta.gbk.studentgrades.gradeList;

import com.tallezo.mapleta.gbk.studentgrades.gradeLine.AvgStudentGradesWrapper;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGrade;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGradeLine;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

import gateway.Assignment;
import gateway.ClassConf;

import java.util.Date;
import java.util.List;

public class AvgStudentGradeList extends StudentGradeList {

    public AvgStudentGradeList(int numberOfRows, ClassConf classConf) {
        super(numberOfRows, classConf);
    }//end Constructor


    public void parseRecords(List<Object[]> records) {
        this.parseRecords(records, -1);
    }//end parseRecords

    @Override
    public void parseRecords(List<Object[]> records, int active) {
        StudentGradeLine gradeLine = null;
        Assignment assignment = null;
        long currentAssignmentId = 0;
        // The last ids start at 0, so the first record always starts a line unless both of its ids
        // are 0.
        long lastAssignmentId = 0;
        long currentClassId = 0;
        long lastClassId = 0;
        long count = 0;

        for (Object[] recordArray : records) {
            count++;

            AvgStudentGradesWrapper sgWrapper = new AvgStudentGradesWrapper(recordArray);
            currentAssignmentId = sgWrapper.getAssignmentId().intValue();
            currentClassId = sgWrapper.getClassId().intValue();

            //If at end of a sublist of entries for the same assignment
            if (currentAssignmentId != lastAssignmentId || currentClassId != lastClassId) {

                assignment = classConf.getAssignmentByContentId(currentAssignmentId);
                AssignmentDTO assignmentDTO = assignment.getAssignmentDTO();
                // Unlike the other lists, the row number passed here is the class id, not the
                // record position.
                gradeLine = new StudentGradeLine(sgWrapper, sgWrapper.getClassId(), sgWrapper.getClassName(), assignmentDTO.getId(), assignmentDTO.getName());
                gradeLine.setId(count);
                addGradeLine(gradeLine);

                Double total = assignment.getTotal();
                StudentGrade grade = new StudentGrade(Integer.valueOf(0),
                        sgWrapper.getScore(),
                        total, sgWrapper.getName(),
                        sgWrapper.getAssignmentId());
                // These two flags come from the record itself, since this constructor does not
                // read them from the wrapper.
                grade.setActive(sgWrapper.isActive());
                grade.setFullyGraded(sgWrapper.isFullyGraded());


                //check if feedback is delayed
                if (assignment.isDelayedFeedback()&& assignment.hasEffectiveRestrictFeedbackDate()){

                    Date fb = (assignment.getEffectiveRestrictFeedbackDate());
                    Date now = new Date();

                    grade.setDelayFeedback(now.before(fb));
                    grade.setDelayFeedbackDate(fb);

                }

                // Only 0 hides the grade; the one-argument overload passes -1, so it never hides.
                if (active == 0) {

                    grade.setShowGrade(false);


                }

                gradeLine.addGrade(count, grade);
            }//end if at end of a sublist of entries for the same assignment

            // Updated on every record, not only on records that start a line, so each record is
            // compared with the one just before it.
            lastAssignmentId = currentAssignmentId;
            lastClassId = currentClassId;
        }//end for
    }//end parseRecords
}
