/*
 * Writes a small HTML page that posts a hidden form. The setters collect a target window, an alert
 * text, a location and name/value pairs, and doForward turns them into a form whose action is the
 * location, with one hidden input per non-null value. A script first shows the alert, if any, and
 * then submits the form. Attribute values are HTML-escaped.
 */
package com.tallezo.mapleta.gateway;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import server.cgi.CGI;

/**
 * A page that shows an alert, then posts a set of values to a location in a target window.
 */
public class Redirect {

    private String target;
    private String alert;
    private String location;
    /**
     * Insertion order is kept, so the hidden inputs appear in the order they were set; setting a
     * name again replaces its value in its first position.
     */
    private Map<String, String> values = new LinkedHashMap<String, String>();

    public void setTarget(String window) {
        target = window;
    }

    public void setAlert(String msg) {
        alert = msg;
    }

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    /**
     * The same as setValue with the name actionID.
     */
    public void setActionID(String actionID) {
        values.put("actionID", actionID);
    }

    public void setLocation(String url) {
        location = url;
    }

    public void doForward(HttpServletRequest request, HttpServletResponse response) {
        StringBuilder sb = new StringBuilder("<html><body>\n<form name=\"redirect\" method=\"post\" action=\"");
        // With no location set, the action is empty, which posts to the page's own URL.
        sb.append(CGI.escapeHTML(location == null ? "" : location)).append('"');
        if (target != null) {
            sb.append(" target=\"").append(CGI.escapeHTML(target)).append('"');
        }
        sb.append(">\n");
        for (Map.Entry<String, String> e : values.entrySet()) {
            // A name whose value is null gets no input.
            if (e.getValue() != null) {
                sb.append("<input type=\"hidden\" name=\"").append(CGI.escapeHTML(e.getKey())).append("\" value=\"")
                        .append(CGI.escapeHTML(e.getValue())).append("\">\n");
            }
        }
        sb.append("</form>\n<script type=\"text/javascript\">\n");
        if (alert != null) {
            // Makes the alert text a safe JavaScript string literal. Backslashes are doubled first
            // so the backslashes added after them are not doubled; quotes and newlines are
            // escaped, carriage returns dropped, and </ split so the text cannot close the script
            // element. For example, a"b becomes alert("a\"b").
            sb.append("alert(\"").append(alert.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                    .replace("\r", "").replace("</", "<\\/")).append("\");\n");
        }
        sb.append("document.forms['redirect'].submit();\n</script>\n</body></html>\n");
        try {
            response.setContentType("text/html; charset=UTF-8");
            PrintWriter out = response.getWriter();
            out.print(sb);
            out.flush();
        } catch (IOException e) {
            // Wraps a write failure in an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
