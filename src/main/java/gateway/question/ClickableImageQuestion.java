/*
 * Grades a click on an image. The posted value "x,y" is tested against each answer rectangle
 * "x1,y1,x2,y2" after numeric randomization; the score is 1 when the point lies inside any of
 * them, edges included, else 0. poseInlineHtml draws the image with an onclick handler that copies
 * the click offset into a hidden input and a visible span, and missing reports an unset image.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.random.RandomizationException;
import gateway.response.Response;

import javax.servlet.http.HttpServletRequest;

import server.cgi.CGI;

/**
 * An image (field "image", its URL) to click: the click writes "x,y" into ans.<id>.value; right
 * when the point lies inside an answer region "x1,y1,x2,y2" ("answer", "answer.<k>").
 */
@SuppressWarnings("serial")
class ClickableImageQuestion extends BasicQuestion {

	/**
	 * values[0] must hold two comma-separated numbers; anything else makes the parsing throw out
	 * of score.
	 */
	double score(String[] values, Version v) throws Exception {
		String[] p = values[0].split(",");
		double x = Double.parseDouble(p[0].trim()), y = Double.parseDouble(p[1].trim());
		for (String a : answers()) {
			String[] r = randomizeNumeric(a, v).split(",");
			double x1 = Double.parseDouble(r[0].trim()), y1 = Double.parseDouble(r[1].trim());
			double x2 = Double.parseDouble(r[2].trim()), y2 = Double.parseDouble(r[3].trim());
			// Corners may come in either order: for the answer "50,40,10,20" and the click
			// "30,25", min and max give x 10..50 and y 20..40, so the score is 1.
			if (x >= Math.min(x1, x2) && x <= Math.max(x1, x2) && y >= Math.min(y1, y2) && y <= Math.max(y1, y2))
				return 1.0;
		}
		return 0.0;
	}

	public String poseInlineHtml(String id, Response prev, Version v, HttpServletRequest request, boolean disable)
			throws RandomizationException {
		// The previous value is escaped once and used both as the span's text and the hidden
		// input's value, so a re-posed question shows and resends the last click.
		String field = name(id, 0), at = CGI.escapeHTML(values(prev)[0]);
		// With disable the onclick handler is left out, so clicking no longer changes the hidden
		// value.
		return head(id) + "<img src=\"" + randomizeText(f.get("image", ""), v) + "\" style=\"cursor:crosshair\""
				+ (disable ? "" : " onclick=\"var f=document.getElementById('" + field
						+ "'); f.value=event.offsetX+','+event.offsetY; document.getElementById('" + field + ".shown').innerHTML=f.value;\"")
				+ "> <span id=\"" + field + ".shown\">" + at + "</span>\n<input type=hidden id=\"" + field
				+ "\" name=\"" + field + "\" value=\"" + at + "\">\n";
	}

	public String poseInStaticHtml(Version v) {
		return super.poseInStaticHtml(v) + "<p><img src=\"" + randomized(f.get("image", ""), v) + "\">";
	}

	String missing() {
		return f.get("image") == null ? MessageUtils.getMessage("Question.AnswerFieldUnset") : super.missing();
	}
}
