package gateway;

import com.tallezo.mapleta.application.MessageUtils;

import java.text.DecimalFormat;
import java.util.Properties;

/**
 * The result of grading an answer sheet: score = sum of grade times weighting, total = sum of
 * weightings (1 each in mastery mode), both scaled to the assignment's total when it is
 * overridden.
 */
public class Grade {
	private double score;
	private double total;
	private boolean pass;
	private boolean passFail;
	private double[] earned = new double[0];
	private int[] weights = new int[0];

	public static Grade getGrade(AnswerSheet sheet) {
		Grade g = new Grade();
		Assignment a = sheet.getAssignment();
		boolean mastery = a != null && a.getMode() == Assignment.Mode.MASTERY;
		int n = sheet.getSize();
		g.earned = new double[n];
		g.weights = new int[n];
		for (int i = 0; i < n; i++) {
			g.weights[i] = mastery ? 1 : sheet.getWeighting(i);
			g.earned[i] = sheet.getGrade(i) * g.weights[i];
			g.score += g.earned[i];
			g.total += g.weights[i];
		}
		if (a != null) {
			double t = a.getTotal().doubleValue();
			if (t != a.getRawTotal() && g.total > 0) {
				g.score = g.score * t / g.total;
				g.total = t;
			}
			g.passFail = a.isPassFail();
		}
		g.pass = !g.passFail || g.score >= a.getPassingScore();
		return g;
	}

	/**
	 * Rebuilds a grade written by writeTo; empty properties give an ungraded, failed result.
	 */
	public static Grade getGrade(Properties p) {
		Grade g = new Grade();
		g.score = Double.parseDouble(p.getProperty("score", "0"));
		g.total = Double.parseDouble(p.getProperty("total", "0"));
		g.passFail = "true".equals(p.getProperty("passFail"));
		g.pass = "true".equals(p.getProperty("pass"));
		return g;
	}

	public void writeTo(Properties p) {
		p.setProperty("score", Double.toString(score));
		p.setProperty("total", Double.toString(total));
		p.setProperty("passFail", Boolean.toString(passFail));
		p.setProperty("pass", Boolean.toString(pass));
	}

	public double score() {
		return score;
	}

	public double getTotal() {
		return total;
	}

	public boolean isPass() {
		return pass;
	}

	/**
	 * HTML table of the result: points per question, then score, total and pass/fail.
	 */
	public String report() {
		DecimalFormat f = new DecimalFormat("0.##");
		StringBuffer sb = new StringBuffer("<table class=\"gradeReport\">\n<tr><th>")
				.append(MessageUtils.getMessage("Grade.Question")).append("</th><th>")
				.append(MessageUtils.getMessage("Grade.Points")).append("</th></tr>\n");
		for (int i = 0; i < earned.length; i++) {
			sb.append("<tr><td>").append(i + 1).append("</td><td>").append(f.format(earned[i]))
					.append(" / ").append(weights[i]).append("</td></tr>\n");
		}
		sb.append("<tr><th>").append(MessageUtils.getMessage("Grade.Total")).append("</th><th>")
				.append(f.format(score)).append(" / ").append(f.format(total)).append("</th></tr>\n");
		if (passFail) {
			sb.append("<tr><th colspan=\"2\">").append(MessageUtils.getMessage(pass ? "Grade.Passed" : "Grade.Failed"))
					.append("</th></tr>\n");
		}
		return sb.append("</table>\n").toString();
	}
}
