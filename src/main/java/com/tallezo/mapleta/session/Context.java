/*
 * Keeps the per-session state of a signed-in user. The user, a role and a lockdown-browser flag
 * are fixed at construction. A current class id can change; its class record is loaded lazily and
 * cached, and the class conf and name are derived from that record on each call.
 */
package com.tallezo.mapleta.session;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import gateway.ClassConf;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The signed-in user and the current class, kept in the session under "context".
 */
public class Context {
	private static Log log = LogFactory.getLog(Context.class);
	private static final String KEY = "context";

	private final UserDTO user;
	private final Role role;
	private final boolean lockdown;
	/**
	 * -1 means no class is selected.
	 */
	private long cid = -1;
	private ClassDTO classDTO;

	public Context(UserDTO user, HttpServletRequest request) {
		this.user = user;
		String role = request.getParameter("bb_role");
		// The bb_role parameter wins over userRole; a missing or unknown name gives UNSET.
		this.role = Role.getRole(role != null ? role : request.getParameter("userRole"));
		String agent = request.getHeader("User-Agent");
		// True when the User-Agent contains "lockdown" in any case.
		this.lockdown = agent != null && agent.toLowerCase().contains("lockdown");
	}

	public static Context getContext(HttpSession session) {
		return session == null ? null : (Context) session.getAttribute(KEY);
	}

	public static void setContext(HttpSession session, Context context) {
		session.setAttribute(KEY, context);
	}

	public UserDTO getUser() {
		return user;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
		// Dropping the cached record makes the next getClassDTO load the new class.
		classDTO = null;
	}

	public ClassDTO getClassDTO() {
		if (classDTO == null && cid != -1) {
			try {
				classDTO = ServiceFactory.classesService().findByID(cid);
			} catch (Exception e) {
				// On failure the record stays null and is retried on the next call.
				log.error("Cannot load class " + cid, e);
			}
		}
		return classDTO;
	}

	public ClassConf getClassConf() {
		return SystemConf.getClassConf(getClassDTO());
	}

	public String getClassName() {
		ClassConf cc = getClassConf();
		return cc == null ? null : cc.getClassName();
	}

	public Role getRole() {
		return role;
	}

	public boolean isUsingLockdownBrowser() {
		return lockdown;
	}
}
