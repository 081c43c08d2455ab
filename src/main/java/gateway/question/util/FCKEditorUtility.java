package gateway.question.util;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the rich-text editor's markup back into stored question text.
 */
public class FCKEditorUtility {
	private static final Pattern MATH_PLACEHOLDER = Pattern.compile(
			"<img\\b[^>]*?\\bid\\s*=\\s*[\"']?(MML_\\d+)[\"']?[^>]*>", Pattern.CASE_INSENSITIVE);

	/**
	 * Replaces each math placeholder image (id MML_&lt;n&gt;) whose id is in the map by the map's
	 * MathML; everything else stays as it is.
	 */
	public static String parseStringFromFCK(String html, Map<String, String> mathML) {
		Matcher m = MATH_PLACEHOLDER.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String mml = mathML.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(mml == null ? m.group() : mml));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
