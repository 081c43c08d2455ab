/*
 * Builds a help page listing the number forms a numeric answer may take, each with a localized
 * label and an example. run picks the lines from the request's properties. page writes the html
 * with a close link, and the units help subclass reuses it.
 */
package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import server.cgi.JavaCGI;

/**
 * Help page (module) on the number forms a numeric question accepts, as its link asks:
 * negStyle=minus|paren|both and thousands, scientific, dollars, arithmetic (each =true).
 */
public class NumberHelp extends JavaCGI {

	public void init() {
	}

	public void run() {
		String neg = cgi.getProperty("negStyle", "minus");
		StringBuffer sb = new StringBuffer("<ul>\n");
		item(sb, "NumberHelp.Plain", "12.5");
		// negStyle minus shows only the minus form and paren only the parenthesized one; any other
		// value, such as both, shows both.
		if (!neg.equals("paren"))
			item(sb, "NumberHelp.Minus", "-12.5");
		if (!neg.equals("minus"))
			item(sb, "NumberHelp.Parentheses", "(12.5)");
		String[][] options = { { "thousands", "NumberHelp.Thousands", "1,234.5" }, { "scientific", "NumberHelp.Scientific", "1.2E5" },
				{ "dollars", "NumberHelp.Dollars", "$12.50" }, { "arithmetic", "NumberHelp.Arithmetic", "3/4 + 2^3" } };
		// An option is listed only when its property is exactly the string true.
		for (String[] o : options)
			if ("true".equals(cgi.getProperty(o[0])))
				item(sb, o[1], o[2]);
		page(MessageUtils.getMessage("NumberHelp.Title"), sb.append("</ul>\n").toString());
	}

	private static void item(StringBuffer sb, String key, String example) {
		sb.append("<li>").append(MessageUtils.getMessage(key)).append(": <tt>").append(example).append("</tt></li>\n");
	}

	/** Writes a plain page. */
	void page(String title, String body) {
		HttpServletResponse res = getHttpServletResponse();
		res.setContentType("text/html; charset=UTF-8");
		try {
			res.getWriter().write("<html><head><title>" + title + "</title></head><body>\n<h3>" + title + "</h3>\n" + body
					+ "<p><a href=\"javascript:window.close()\">" + MessageUtils.getMessage("NumberHelp.Close") + "</a></p>\n</body></html>\n");
		} catch (IOException e) {
			// page declares no checked exceptions, so the IOException is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
