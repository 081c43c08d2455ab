/*
 * Sends the assignment window to a target. A name without a slash is taken as a module and reached
 * by redirect, with this module's stored environment and its hidden values in the query string.
 * Anything else is a page of the web application, reached by forward after the frame values and
 * hidden fields are set as request attributes.
 */
package skin;

import com.tallezo.mapleta.gateway.GatewayService;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import server.cgi.CGI;
import server.cgi.JavaCGI;

/**
 * Opens a target in the assignment window: a module (redirect with the values of this request) or a page
 * of the web application (forward with the frame values).
 */
public class AssignmentFrame extends Frame {

	private String target;

	public AssignmentFrame(CGI owner) {
		super(owner);
	}

	/** A module class name or a URL of the web application. */
	public void setTarget(String target) {
		this.target = target;
	}

	@Override
	public void manage() {
		HttpServletRequest request = owner.cgi.getRequest();
		HttpServletResponse response = owner.cgi.getResponse();
		StringBuilder hidden = new StringBuilder();
		if (target.indexOf('/') < 0) {
			StringBuilder query = new StringBuilder(owner.storeEnvironmentAsQueryString());
			for (Map.Entry<String, String[]> e : owner.getHiddenMap().entrySet()) {
				// Hidden keys that cgi already holds are not added again to the query.
				if (owner.cgi.containsKey(e.getKey())) {
					continue;
				}
				for (String s : e.getValue()) {
					query.append(query.length() == 0 ? "" : "&").append(CGI.urlEscape(e.getKey())).append('=')
							.append(CGI.urlEscape(s));
				}
			}
			try {
				response.sendRedirect(request.getContextPath() + "/modules/" + target + "?" + query);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return;
		}
		String base = GatewayService.getServerURL();
		// A full URL that starts with the server URL is cut to its path, e.g. base + "x/y.jsp"
		// forwards to /x/y.jsp.
		String path = target.startsWith(base) ? target.substring(base.length()) : target;
		prepare();
		for (String name : new String[]{"frame_base", "frame_head", "frame_action", "frame_buttons", "module title"}) {
			request.setAttribute(name, owner.cgi.getProperty(name, ""));
		}
		for (Map.Entry<String, String[]> e : owner.getHiddenMap().entrySet()) {
			for (String s : e.getValue()) {
				if (s != null) {
					// Null values are skipped; each remaining value becomes one escaped hidden
					// input in frame_hidden.
					hidden.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"")
							.append(CGI.quoteEscape(s)).append("\">\n");
				}
			}
		}
		request.setAttribute("frame_hidden", hidden.toString());
		JavaCGI.forward("/" + path, request, response);
	}
}
