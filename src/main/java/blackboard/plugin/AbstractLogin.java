package blackboard.plugin;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.session.SessionManager;

import gateway.ClassConf;
import gateway.Gateway;

/**
 * Base of the modules that a Blackboard launch starts: the user and class of the launch.
 */
public abstract class AbstractLogin extends Gateway {
	ClassConf cc;
	String lg;
	String fn;
	String mi;
	String ln;
	String email;

	public void init() {
		super.init();
		lg = cgi.getProperty("lg");
		fn = cgi.getProperty("fn");
		mi = cgi.getProperty("mi");
		ln = cgi.getProperty("ln");
		email = cgi.getProperty("em");
		String cn = cgi.getProperty("cn");
		cc = cn == null ? null : SystemConf.getClassConf(cn);
	}

	boolean isOK() {
		return SessionManager.isBbB2RequestValid(getHttpServletRequest());
	}
}
