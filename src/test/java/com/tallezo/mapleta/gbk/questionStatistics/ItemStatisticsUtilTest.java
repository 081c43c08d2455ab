/*
 * Checks item statistics against values worked out by hand from rows shaped like those of the item
 * statistics query. The rows carry a student, a test score, an item reference and an item grade.
 * The tests check per-item indices (count, p, D, average, point-biserial and biserial), the
 * correct/partial/incorrect counts, the reduction of several attempts per student and item, nulls
 * treated as zero, and the inverse normal of StatUtil.
 */
package com.tallezo.mapleta.gbk.questionStatistics;

import static org.junit.Assert.*;

import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil.IRDataBean;
import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil.ISDataBean;
import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil.ISItemRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Item statistics of a small data set, computed by hand.
 */
public class ItemStatisticsUtilTest {

	/** A row as the item statistics query gives it. */
	private static Object[] row(int user, float score, int ref, float grade) {
		// Column 0 holds the student, 3 the test score, 6 the item reference and 7 the item grade;
		// the tests look items up as ISItemRef(7, 0, ref), matching columns 1, 2 and 6.
		return new Object[] {user, 7, 0, score, null, 0, ref, grade, "0", "Numeric"};
	}

	@Test
	public void indicesOfFourStudents() {
		// test scores 4, 3, 2, 1 (median 2.5); item 0 right for the two best, item 1 graded 1, .5, .5, 0
		List<Object[]> data = new ArrayList<Object[]>();
		float[] scores = {4, 3, 2, 1}, item1 = {1, 0.5f, 0.5f, 0};
		// Item 0 is right (1) for students 0 and 1, whose scores are 4 and 3, and wrong (0) for
		// the two lower scores.
		for (int u = 0; u < 4; u++) data.add(row(u, scores[u], 0, u < 2 ? 1 : 0));
		for (int u = 0; u < 4; u++) data.add(row(u, scores[u], 1, item1[u]));

		ISDataBean s = ItemStatisticsUtil.computeItemStats(data).get(new ISItemRef(7, 0, 0));
		assertEquals(4, s.getCount());
		// p is 2 right of 4 = 0.5; D is the upper half's share right minus the lower half's, 1 - 0
		// = 1; the average is (1+1+0+0)/4.
		assertEquals(0.5, s.getPValue(), 1e-9);
		assertEquals(1.0, s.getDValue(), 1e-9);
		assertEquals(0.5, s.getAverage(), 1e-9);
		// (3.5 - 1.5) * sqrt(.25) / sd(1..4) = 1 / 1.290994
		assertEquals(0.774597, s.getPBiserial(), 1e-6);
		// (3.5 - 1.5) * .25 / phi(0) / 1.290994
		assertEquals(0.970813, s.getRBiserial(), 1e-6);

		// Item 1's grades 1, .5, .5 and 0 give one correct, two partial and one incorrect; item 0
		// has two zeros, so two incorrect.
		Map<ISItemRef, IRDataBean> counts = ItemStatisticsUtil.computeItemResponseStats(data);
		IRDataBean c = counts.get(new ISItemRef(7, 0, 1));
		assertEquals(4, c.getAttempts());
		assertEquals(1, c.getCorrect());
		assertEquals(2, c.getPartial());
		assertEquals(1, c.getIncorrect());
		assertEquals(2, counts.get(new ISItemRef(7, 0, 0)).getIncorrect());
	}

	@Test
	public void attemptsAreReducedPerStudentAndItem() {
		// two attempts of student 1 at one item, best first as the query orders them
		List<Object[]> data = new ArrayList<Object[]>();
		// Student 1's two attempts at item 0 have grades 1 then 0; student 2 has one attempt with
		// grade 0.5.
		data.add(row(1, 3, 0, 1));
		data.add(row(1, 1, 0, 0));
		data.add(row(2, 2, 0, 0.5f));
		// With 0 one row is kept per student and item, the first, so grade 1 survives; with 4 all
		// three rows are kept; with 1 student 1's grades are averaged, (1 + 0) / 2 = 0.5.
		assertEquals(2, ItemStatisticsUtil.extractRelevantData(0, data).size());
		assertEquals(1f, ItemStatisticsUtil.extractRelevantData(0, data).get(0)[7]);
		assertEquals(3, ItemStatisticsUtil.extractRelevantData(4, data).size());
		List<Object[]> avg = ItemStatisticsUtil.extractRelevantData(1, data);
		assertEquals(2, avg.size());
		assertEquals(0.5f, avg.get(0)[7]);
	}

	@Test
	public void aNullScoreOrGradeCountsAsZero() {
		List<Object[]> data = new ArrayList<Object[]>();
		data.add(row(1, 2, 0, 1));
		data.add(row(1, 2, 0, 0));
		data.add(row(2, 0, 0, 0));
		// Row 1 loses its grade and row 2 loses both score and grade; each null then counts as 0,
		// so the average is (1 + 0 + 0) / 3 and averaging student 1 gives (1 + 0) / 2.
		data.get(1)[7] = null;
		data.get(2)[3] = null;
		data.get(2)[7] = null;
		ISDataBean s = ItemStatisticsUtil.computeItemStats(data).get(new ISItemRef(7, 0, 0));
		assertEquals(3, s.getCount());
		assertEquals(1.0 / 3, s.getAverage(), 1e-9);
		assertEquals(0.5f, ItemStatisticsUtil.extractRelevantData(1, data).get(0)[7]);
	}

	@Test
	public void inverseNormal() {
		// 1.959964 is the standard normal quantile at 0.975; the second argument picks its sign.
		assertEquals(1.959964, StatUtil.getInvCDF(0.975, true), 1e-6);
		assertEquals(-1.959964, StatUtil.getInvCDF(0.975, false), 1e-6);
	}
}
