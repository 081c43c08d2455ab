package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.random.RandomizationException;
import gateway.question.random.RandomizationVariables;
import gateway.response.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Multiple choice: fields "choice.<k>", "answer" (a choice number or a $variable holding one),
 * "comment.<k>" (shown with a chosen choice), "fixed" (0-based indices, as the inline editor stores
 * them, of the choices kept in place while the others are permuted) and "display" (vertical or horizontal). The version's local string holds
 * the order of the choices; a radio button posts the choice's 0-based stored index.
 */
@SuppressWarnings("serial")
class MultChQuestion extends BasicQuestion {

	List<String> choices() {
		return f.list("choice");
	}

	boolean permutes() {
		return true;
	}

	String getLocalVersion(RandomizationVariables rv) {
		List<Integer> fixed = new ArrayList<Integer>();
		if (!permutes())
			return "*";
		for (String s : f.get("fixed", "").split(","))
			if (s.trim().matches("\\d+"))
				fixed.add(Integer.valueOf(s.trim()));
		return shuffle(choices().size(), fixed);
	}

	/** The 0-based indices of the right choices. */
	Set<Integer> correct(Version v) throws RandomizationException {
		Set<Integer> set = new TreeSet<Integer>();
		for (String a : f.get("answer", "").split(","))
			if (a.trim().length() > 0)
				set.add((int) Math.round(Double.parseDouble(randomizeNumeric(a.trim(), v).trim())) - 1);
		return set;
	}

	/** The 0-based indices chosen. */
	Set<Integer> chosen(String[] values) {
		Set<Integer> set = new TreeSet<Integer>();
		for (int i = 0; i < values.length; i++)
			if (isList() ? values[i].trim().length() > 0 : values[i].trim().matches("\\d+"))
				set.add(isList() ? i : Integer.parseInt(values[i].trim()));
		return set;
	}

	double score(String[] values, Version v) throws Exception {
		return chosen(values).equals(correct(v)) ? 1.0 : 0.0;
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable)
			throws RandomizationException {
		StringBuffer sb = new StringBuffer(head(id));
		Set<Integer> chosen = chosen(values(prev));
		boolean vertical = !"horizontal".equals(f.get("display"));
		for (int k : order(v.getLocal(), choices().size())) {
			sb.append("<label><input type=").append(isList() ? "checkbox" : "radio").append(" name=\"")
					.append(name(id, k)).append("\" value=\"").append(k).append('"');
			sb.append(chosen.contains(k) ? " checked" : "").append(disable ? " onclick=\"return false;\"" : "");
			sb.append("> ").append(randomizeText(choices().get(k), v)).append("</label>").append(vertical ? "<br>\n" : "&nbsp;&nbsp;\n");
		}
		return sb.toString();
	}

	public String poseInStaticHtml(Version v) {
		return super.poseInStaticHtml(v) + letteredList(choices(), v);
	}

	/** The choices with their comments. */
	private String show(Set<Integer> set, Version v, boolean comments) throws RandomizationException {
		List<String> c = choices(), cm = f.list("comment");
		StringBuffer sb = new StringBuffer();
		for (int k : set) {
			if (k < 0 || k >= c.size())
				continue;
			sb.append(sb.length() > 0 ? "<br>\n" : "").append(randomizeText(c.get(k), v));
			if (comments && k < cm.size() && cm.get(k).trim().length() > 0)
				sb.append(" &ndash; <i>").append(randomizeText(cm.get(k), v)).append("</i>");
		}
		return sb.toString();
	}

	public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
		return show(correct(v), v, false);
	}

	public String getResponseForFeedback(Response r, Version v) throws RandomizationException {
		return show(chosen(values(r)), v, true);
	}

	public int getSize() {
		return choices().size();
	}

	String missing() {
		return choices().isEmpty() || f.get("answer") == null ? MessageUtils.getMessage("Question.AnswerFieldUnset") : null;
	}
}
