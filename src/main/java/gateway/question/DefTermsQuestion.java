/*
 * Poses a matching table and grades it. getLocalVersion stores a shuffle of the definition indices
 * as the version's local part. poseInlineHtml gives each term a select whose options follow
 * order(v.getLocal(), ...) but carry each definition's stored index, so the posted value names a
 * definition whatever the display order. score counts the positions where the posted index equals
 * the term's own index, so term k is right only when matched with definition k.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.random.RandomizationException;
import gateway.question.random.RandomizationVariables;
import gateway.response.Response;
import gateway.response.StringListResponse;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Matching: "term.<k>" with its definition "def.<k>". One drop-down per term, ans.<id>.<k>, lists
 * the definitions in the version's order and posts the chosen definition's stored index; the grade
 * is the share of terms matched.
 */
@SuppressWarnings("serial")
class DefTermsQuestion extends BasicQuestion {

	public String getResponseType() {
		return StringListResponse.getType();
	}

	int fieldCount() {
		return f.list("term").size();
	}

	/**
	 * The shuffle covers the definitions; missing requires their number to equal the number of
	 * terms.
	 */
	String getLocalVersion(RandomizationVariables rv) {
		return shuffle(f.list("def").size(), new ArrayList<Integer>());
	}

	double score(String[] values, Version v) {
		int right = 0;
		// Example: values {"0","2","1"} match only term 0, giving 1/3; the empty first option
		// never equals an index.
		for (int k = 0; k < values.length; k++)
			if (values[k].trim().equals("" + k))
				right++;
		return values.length == 0 ? 0.0 : right / (double) values.length;
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable)
			throws RandomizationException {
		List<String> terms = f.list("term"), defs = f.list("def");
		String[] values = values(prev);
		StringBuffer sb = new StringBuffer(head(id)).append("<table>\n");
		for (int k = 0; k < terms.size(); k++) {
			sb.append("<tr><td>").append(randomizeText(terms.get(k), v)).append("</td><td><select name=\"")
					.append(name(id, k)).append("\"><option value=\"\"></option>");
			// The stored index is compared as a string to preselect the earlier choice; values
			// must have an entry for each term.
			for (int j : order(v.getLocal(), defs.size()))
				sb.append("<option value=\"").append(j).append('"').append(values[k].equals("" + j) ? " selected" : "")
						.append('>').append(randomizeText(defs.get(j), v)).append("</option>");
			sb.append("</select></td></tr>\n");
		}
		return sb.append("</table>\n").toString();
	}

	public String poseInStaticHtml(Version v) {
		StringBuffer sb = new StringBuffer(super.poseInStaticHtml(v)).append("<table>\n");
		for (String t : f.list("term"))
			sb.append("<tr><td>").append(randomized(t, v)).append("</td><td>__________</td></tr>\n");
		// Static print: the terms with blank lines, followed by the definitions through
		// letteredList.
		return sb.append("</table>\n").append(letteredList(f.list("def"), v)).toString();
	}

	/** Each term with the definition at the given index. */
	private String pairs(String[] index, Version v) throws RandomizationException {
		List<String> terms = f.list("term"), defs = f.list("def");
		StringBuffer sb = new StringBuffer();
		for (int k = 0; k < terms.size(); k++) {
			// Only a digit string below the definition count picks a definition; a blank,
			// non-numeric or out-of-range choice is shown as an empty definition.
			String d = index[k].matches("\\d+") && Integer.parseInt(index[k]) < defs.size() ? defs.get(Integer.parseInt(index[k])) : "";
			sb.append(randomizeText(terms.get(k), v)).append(" &ndash; ").append(randomizeText(d, v)).append("<br>\n");
		}
		return sb.toString();
	}

	public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
		// The right pairing is term k with definition k, so the index list is simply 0 to n-1.
		String[] index = new String[fieldCount()];
		for (int k = 0; k < index.length; k++)
			index[k] = "" + k;
		return pairs(index, v);
	}

	public String getResponseForFeedback(Response r, Version v) throws RandomizationException {
		return pairs(values(r), v);
	}

	String missing() {
		// Incomplete when there are no terms or the term and definition counts differ, since score
		// and pairs match by position.
		return fieldCount() == 0 || fieldCount() != f.list("def").size() ? MessageUtils.getMessage("Question.AnswerFieldUnset") : null;
	}
}
