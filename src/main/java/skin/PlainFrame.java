package skin;

import server.cgi.CGI;

/**
 * A page in the plain layout of the skin.
 */
public class PlainFrame extends Frame {

	public PlainFrame(CGI owner) {
		super(owner);
	}
}
