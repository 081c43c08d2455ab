package com.tallezo.mapleta.gradebook.logic;

import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Queries of the gradebook over the test records of a class.
 */
public class GradebookUtil {

    /**
     * Scores in percent of the assignment's total, one per attempt (result types 4-6) or per user.
     */
    public static List<Double> getAssignmentAverages(ClassDTO classDTO, AssignmentDTO asgn, int resultType,
                                                     ClauseBean clause) throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Number of distinct users with a test record in the class.
     */
    public static int countUniqueUsers(ClassDTO classDTO, int resultType, ClauseBean clause) throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Mean of the data, 0 when empty.
     */
    public static Double calcClassAvg(ClassDTO classDTO, AssignmentDTO asgn, List<Double> data) {
        double sum = 0;
        for (Double d : data) sum += d;
        return data.isEmpty() ? 0.0 : sum / data.size();
    }

    /**
     * Rows of a student's test records in the class, as the student grade lists read them.
     */
    public static List<Object[]> getStudentGradeRecords(ClassDTO classDTO, String uid, int resultType,
                                                        ClauseBean clause) throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }

    /**
     * Rows of graded answers of an assignment, as ItemStatisticsUtil reads them.
     */
    public static List<Object[]> getItemStatisticsRecords(ClassDTO classDTO, long assignmentContentId,
                                                          int resultType, ClauseBean clause) throws SQLException {
        throw new UnsupportedOperationException("TODO");
    }
}
