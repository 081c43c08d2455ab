/*
 * Builds one grade line for each run of consecutive records with the same assignment id and class
 * id, and keeps only the first record of each run. Records must arrive ordered so that equal pairs
 * are next to each other, or one pair can produce several lines. For the kept record it looks up
 * the assignment, builds a grade from the wrapper and the assignment total, marks delayed
 * feedback, and hides the grade when active is 0.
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

public class BestStudentGradeList extends StudentGradeList {

    public BestStudentGradeList(int numberOfRows, ClassConf classConf) {
        super(numberOfRows, classConf);
    }

    public void parseRecords(List<Object[]> records) {
        this.parseRecords(records, -1);
    }//end parseRecords

    @Override
    public void parseRecords(List<Object[]> records, int active) {
        StudentGradeLine gradeLine = null;
        Assignment assignment = null;
        long currentAssignmentId = 0;
        long lastAssignmentId = 0;
        long currentClassId = 0;
        long lastClassId = 0;
        // count is the 1-based record position and serves as row number, line id and grade key, so
        // ids jump over skipped records; for example, three records with the first two in one run
        // give ids 1 and 3.
        long count = 0;

        for (Object[] recordArray : records) {
            count++;

            StudentGradesWrapper sgWrapper = new StudentGradesWrapper(recordArray);
            currentAssignmentId = sgWrapper.getAssignmentId().intValue();
            currentClassId = sgWrapper.getClassId().intValue();

            //If at end of a sublist of entries for the same assignment
            if (currentAssignmentId != lastAssignmentId || currentClassId != lastClassId) {

                assignment = classConf.getAssignmentByContentId(currentAssignmentId);
                AssignmentDTO assignmentDTO = assignment.getAssignmentDTO();
                // The long count reaches the Integer through its decimal string, so a count beyond
                // the int range would throw NumberFormatException.
                gradeLine = new StudentGradeLine(sgWrapper, new Integer("" + count), sgWrapper.getClassName(), assignmentDTO.getId(), assignmentDTO.getName());
                gradeLine.setId(count);
                addGradeLine(gradeLine);

                Double total = assignment.getTotal();
                StudentGrade grade = new StudentGrade(sgWrapper, total);
                //check if feedback is delayed
                if (assignment.isDelayedFeedback()&& assignment.hasEffectiveRestrictFeedbackDate()){

                    Date fb = (assignment.getEffectiveRestrictFeedbackDate());
                    Date now = new Date();

                    // The delayed flag is true only while now is before the restrict date; the
                    // date itself is stored in both cases.
                    grade.setDelayFeedback(now.before(fb));
                    grade.setDelayFeedbackDate(fb);



                }

                if (active == 0) {

                    grade.setShowGrade(false);

                }

                gradeLine.addGrade(count, grade);
            }//end if at end of a sublist of entries for the same assignment

            // Both last ids are updated for every record, so a run ends as soon as either id
            // changes.
            lastAssignmentId = currentAssignmentId;
            lastClassId = currentClassId;
        }//end for
    }//end parseRecords

}
