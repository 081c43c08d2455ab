package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import parser.DimensionedParser;

import server.Server;
import server.cgi.CGI;

/**
 * Help page (module) listing the units a numeric question accepts: the table stored under "key"
 * (rows {unit, conversion[, description]}), else, or with appendUnits=true also, the built-in units.
 */
public class UnitsHelp extends NumberHelp {

	public void run() {
		Object o = Server.restore(cgi.getProperty("key", ""), true);
		String[][] table = o instanceof String[][] ? (String[][]) o : null;
		StringBuffer sb = new StringBuffer("<table border=1 cellpadding=3>\n<tr><th>").append(MessageUtils.getMessage("UnitsHelp.Unit"))
				.append("</th><th>").append(MessageUtils.getMessage("UnitsHelp.Value")).append("</th><th>")
				.append(MessageUtils.getMessage("UnitsHelp.Description")).append("</th></tr>\n");
		if (table != null)
			rows(sb, table);
		if (table == null || "true".equals(cgi.getProperty("appendUnits")))
			rows(sb, DimensionedParser.getBuiltInUnits());
		page(MessageUtils.getMessage("UnitsHelp.Title"), sb.append("</table>\n").toString());
	}

	private static void rows(StringBuffer sb, String[][] table) {
		for (String[] row : table)
			sb.append("<tr><td>").append(CGI.escapeHTML(row[0])).append("</td><td>").append(CGI.escapeHTML(row[1]))
					.append("</td><td>").append(row.length > 2 && row[2] != null ? CGI.escapeHTML(row[2]) : "").append("</td></tr>\n");
	}
}
