package com.tallezo.mapleta.gradebook.logic;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.clause.ClauseBean;
import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.session.Session;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the gradebook over the test records of a class.
 */
public class GradebookUtil {

	/** Only records of assignments still in the class. */
	private static final String IN_CLASS = " AND EXISTS (SELECT 1 FROM assignment_class ac"
			+ " WHERE ac.classid = t.classid AND ac.assignmentid = t.assignmentid)";

	/**
	 * Scores in percent of the assignment's total, one per attempt (result types 4-6) or per user.
	 */
	public static List<Double> getAssignmentAverages(ClassDTO classDTO, AssignmentDTO asgn, int resultType,
			ClauseBean clause) throws SQLException {
		List<Object[]> rows = query("SELECT t.userid, t.score FROM testrecord t WHERE t.classid = ?"
				+ " AND t.assignmentid = ? AND t.score IS NOT NULL" + clause.getWhere()
				+ " ORDER BY t.userid, " + order(resultType), classDTO.getCid(), asgn.getId());
		Double total = SystemConf.getClassConf(classDTO).getAssignment(asgn).getTotal();
		double scale = total == null || total.doubleValue() == 0 ? 0 : 100 / total.doubleValue();
		List<Double> data = new ArrayList<Double>();
		Object lastUser = null;
		double sum = 0;
		int count = 0;
		for (Object[] row : rows) {
			double score = ((Number) row[1]).doubleValue();
			boolean newUser = !row[0].equals(lastUser);
			lastUser = row[0];
			if (resultType >= 4 && resultType <= 6) {
				data.add(score * scale);
			} else if (resultType == 1) {
				if (newUser && count > 0) {
					data.add(sum / count * scale);
					sum = 0;
					count = 0;
				}
				sum += score;
				count++;
			} else if (newUser) {
				data.add(score * scale);
			}
		}
		if (count > 0) data.add(sum / count * scale);
		return data;
	}

	/**
	 * Number of distinct users with a graded test record of the assignment in the class: those who
	 * made the attempts that getAssignmentAverages counts.
	 */
	public static int countUniqueUsers(ClassDTO classDTO, AssignmentDTO asgn, int resultType, ClauseBean clause)
			throws SQLException {
		List<Object[]> rows = query("SELECT COUNT(DISTINCT t.userid) FROM testrecord t WHERE t.classid = ?"
				+ " AND t.assignmentid = ? AND t.score IS NOT NULL" + clause.getWhere(), classDTO.getCid(), asgn.getId());
		return ((Number) rows.get(0)[0]).intValue();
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
	 * Rows of a student's test records in the class, as the student grade lists read them: one
	 * averaged row per assignment for result type 1, else every record, each assignment's records
	 * in the order that puts the best (0), latest (2) or earliest (other) first.
	 */
	public static List<Object[]> getStudentGradeRecords(ClassDTO classDTO, String uid, int resultType,
			ClauseBean clause) throws SQLException {
		String from = " FROM testrecord t JOIN classes c ON c.cid = t.classid JOIN user_profiles p ON p.id = t.userid";
		String where = " WHERE t.classid = ? AND p.uid = ?" + IN_CLASS + clause.getWhere();
		String sql = resultType == 1
				? "SELECT t.assignmentid::int4, t.classid::int4, c.name, asg.name, avg(t.score),"
						+ " bool_or(t.active), bool_and(t.fullygraded)" + from
						+ " JOIN assignment asg ON asg.id = t.assignmentid" + where
						+ " GROUP BY t.assignmentid, t.classid, c.name, asg.name ORDER BY t.assignmentid, t.classid"
				: "SELECT t.id, t.assignmentid::int4, t.classid::int4, c.name, t.score, t.start, t.lastaction,"
						+ " t.active, t.fullygraded" + from + where
						+ " ORDER BY t.assignmentid, t.classid, " + order(resultType);
		return query(sql, classDTO.getCid(), uid);
	}

	/**
	 * Rows of graded answers of the finished attempts at an assignment, as ItemStatisticsUtil reads
	 * them; an unanswered question has no stored type, which ItemStatisticsUtil cannot take as null.
	 */
	public static List<Object[]> getItemStatisticsRecords(ClassDTO classDTO, long assignmentContentId,
			int resultType, ClauseBean clause) throws SQLException {
		String tail = resultType == 0 ? ItemStatisticsUtil.ITEM_STATS_QUERY_ORDER_SCORE
				: resultType == 3 ? ItemStatisticsUtil.ITEM_STATS_QUERY_ORDER_EARLIEST
				: ItemStatisticsUtil.ITEM_STATS_QUERY_ORDER_LATEST;
		return query("SELECT t.userid::int4 AS userid, t.assignmentid::int4 AS assignmentid, t.id AS trid,"
				+ " COALESCE(t.score,0)::float4 AS score, t.start AS start, a.questiongroup::int4 AS questiongroup,"
				+ " a.questionref::int4 AS questionref, COALESCE(a.grade,0)::float4 AS grade,"
				+ " a.searchableresponsestring AS response, COALESCE(a.questiontype,'') AS questiontype"
				+ " FROM testrecord t JOIN answersheetitem a ON a.testrecordid = t.id"
				+ " WHERE t.classid = ? AND t.assignmentid = ? AND t.active = false" + IN_CLASS + clause.getWhere()
				+ " ORDER BY assignmentid, questiongroup, questionref, userid" + tail,
				classDTO.getCid(), assignmentContentId);
	}

	private static String order(int resultType) {
		return resultType == 0 ? "t.score DESC NULLS LAST, t.start DESC" : resultType == 2 ? "t.start DESC" : "t.start ASC";
	}

	/**
	 * Rows of the query as Object[].
	 */
	private static List<Object[]> query(String sql, Object... values) throws SQLException {
		Session session = JdbcSessionFactory.currentSession();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = session.open().prepareStatement(sql);
			int i = 1;
			for (Object v : values) ps.setObject(i++, v);
			rs = ps.executeQuery();
			int n = rs.getMetaData().getColumnCount();
			List<Object[]> rows = new ArrayList<Object[]>();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int c = 0; c < n; c++) row[c] = rs.getObject(c + 1);
				rows.add(row);
			}
			return rows;
		} finally {
			session.close(ps, rs);
		}
	}
}
