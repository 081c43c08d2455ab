/*
 * Checks the rules that sit beneath assignments: grades computed from a sheet or from stored
 * properties, group dependency matrices and their text form, parsing of the prerequisite text,
 * random index selection, and the per-assignment edit lock. Each test that needs stored data
 * builds its own class through the DomainFixtures helpers.
 */
package gateway;

import static gateway.DomainFixtures.*;
import static org.junit.Assert.*;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import configureTest.criterion.AndCriterionBean;
import configureTest.criterion.Criterion;
import configureTest.criterion.OrCriterionBean;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import sequentialTest.Dependencies;

/** Rules of assignments and attempts: grading, group dependencies, the prerequisite text, drawing and the edit lock. */
public class DomainRulesTest {

	@Test
	public void gradeWeighsItemsAndScalesToAnOverriddenTotal() throws Exception {
		ClassDTO c = klass(user("t"));
		long q1 = question(c), q2 = question(c);
		// Item q1 is worth 3 and is answered right, and q2 is worth 1 and answered wrong, giving a
		// score of 3 out of 4.
		Assignment a = assignment(c, "G", 1, null, "1/3/" + q1, "1/1/" + q2);
		AnswerSheet sheet = student(c).new TestRecord(a, null).getAnswerSheet();
		for (int i = 0; i < 2; i++) {
			sheet.setResponse(i, sheet.getAnswerSheetItemDTO(i).getQuestion() == q1 ? RIGHT : WRONG);
		}
		Grade g = Grade.getGrade(sheet);
		assertArrayEquals(new double[] {3, 4}, new double[] {g.score(), g.getTotal()}, 0);
		assertTrue(g.isPass());

		// Mode 3 scores the same answers as 1 out of 2.
		a.setMode(3);
		g = Grade.getGrade(sheet);
		assertArrayEquals(new double[] {1, 2}, new double[] {g.score(), g.getTotal()}, 0);

		a.setMode(1);
		// A total of 8 scales 3/4 up to 6/8. That falls below a passing score of 7 but meets 6.
		a.setTotal(8.0);
		a.setPassingScore(7);
		g = Grade.getGrade(sheet);
		assertArrayEquals(new double[] {6, 8}, new double[] {g.score(), g.getTotal()}, 0);
		assertFalse(g.isPass());
		a.setPassingScore(6);
		Properties p = new Properties();
		// A grade written to properties and read back keeps its score, its total and its pass
		// result.
		Grade.getGrade(sheet).writeTo(p);
		g = Grade.getGrade(p);
		assertArrayEquals(new double[] {6, 8}, new double[] {g.score(), g.getTotal()}, 0);
		assertTrue(g.isPass());

		// Empty properties give 0 out of 0, which does not pass.
		g = Grade.getGrade(new Properties());
		assertEquals(0, g.score() + g.getTotal(), 0);
		assertFalse(g.isPass());
	}

	@Test
	public void dependenciesRoundTripAndDetectCycles() {
		Dependencies d = new Dependencies(3);
		// A new three-group matrix links each group to the next one only.
		assertTrue(d.isSet(0, 1) && d.isSet(1, 2) && !d.isSet(0, 2));
		assertTrue(d.isConsistent());
		d.set(0, 2);
		Dependencies back = new Dependencies(d.toString());
		assertEquals(3, back.getSize());
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				assertEquals(d.isSet(i, j), back.isSet(i, j));
			}
		}
		// The text form begins with the matrix size, here "4:".
		assertEquals(0, new Dependencies(new Dependencies(4, false).toString()).toString().indexOf("4:"));
		// With (0,2) already set, adding (2,0) creates a cycle. A self-edge such as (1,1) also
		// counts as one.
		d.set(2, 0);
		assertFalse(d.isConsistent());
		Dependencies self = new Dependencies(2, false);
		self.set(1, 1);
		assertFalse(self.isConsistent());
	}

	@Test
	public void criterionParsesTheExportText() throws Exception {
		ClassDTO c = klass(user("t"));
		long q = question(c);
		// These names contain quotes, parentheses and the words "or" and "has", so the parser has
		// to respect quoting.
		Assignment first = assignment(c, "Unit \"1\" or has", 1, null, "1/1/" + q);
		Assignment second = assignment(c, "Quiz (2)", 1, null, "1/1/" + q);
		String[] has = Criterion.HASWORDS, kw = Criterion.KEYWORDS;
		String text = "( " + has[0] + " " + kw[0] + " \"Unit \"1\" or has\")" + Criterion.AND
				+ "( " + has[1] + " " + kw[2] + " \"Quiz (2)\"" + Criterion.OR + " " + has[0] + " " + kw[6] + " \"gone\")";
		List<AndCriterionBean> and = Criterion.getAndClause(SystemConf.getClassConf(c), second, text);
		assertEquals(2, and.size());
		// Each entry reads "assignmentIndex hasIndex keywordIndex", and "gone" names no
		// assignment, which gives -1.
		assertEquals(Arrays.asList("0 0 0"), beans(and.get(0)));
		assertEquals(Arrays.asList("1 1 2", "-1 0 6"), beans(and.get(1)));
		// Empty prerequisite text produces no AND clauses.
		assertEquals(0, Criterion.getAndClause(SystemConf.getClassConf(c), first, "").size());
		assertEquals(Criterion.KEYWORDS.length, Criterion.getKeyWords().length);
	}

	private static List<String> beans(AndCriterionBean and) {
		String[] s = new String[and.getList().size()];
		for (int i = 0; i < s.length; i++) {
			OrCriterionBean o = and.getList().get(i);
			s[i] = o.getAssignmentIndex() + " " + o.getHasIndex() + " " + o.getKeywordIndex();
		}
		return Arrays.asList(s);
	}

	@Test
	public void selectionDrawsDistinctIndexes() {
		HashSet<Integer> firsts = new HashSet<Integer>();
		// Over 200 draws of 3 from 5, every draw holds distinct indexes in range, and each of the
		// 5 indexes comes first at least once.
		for (int k = 0; k < 200; k++) {
			int[] sel = AnswerSheet.getSelection(3, 5);
			assertEquals(3, sel.length);
			HashSet<Integer> seen = new HashSet<Integer>();
			for (int i : sel) {
				assertTrue(i >= 0 && i < 5 && seen.add(i));
			}
			firsts.add(sel[0]);
		}
		assertEquals(5, firsts.size());
	}

	@Test
	public void editLockIsHeldByOneEditorAtATime() throws Exception {
		ClassDTO c = klass(user("t"));
		Assignment a = assignment(c, "L", 1, null, "1/1/" + question(c));
		// A separately reloaded copy of the same assignment sees the lock held through a.
		Assignment other = reload(a);
		assertTrue(a.lock());
		assertTrue(other.isLocked());
		assertFalse(other.lock());
		a.unlock();
		assertFalse(other.isLocked());
		assertTrue(other.lock());
		other.unlock();
		// An Assignment built directly and never saved cannot be locked.
		assertFalse(new Assignment(c, c).lock());
	}
}
