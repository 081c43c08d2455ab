package skin;

import server.cgi.CGI;

/**
 * The standard page, with a line of crumbs.
 */
public class StdFrame extends Frame {

	private StringBuilder crumbs = new StringBuilder();

	public StdFrame(CGI owner) {
		super(owner);
	}

	public void addCrumb(String crumb) {
		crumbs.append(crumbs.length() == 0 ? "" : " &gt; ").append(crumb);
		owner.cgi.put("frame_crumbs", crumbs.toString());
	}
}
