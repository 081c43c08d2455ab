package com.tallezo.mapleta.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * The signed-in sessions: session id to context, while the session lives.
 */
public class ActiveSessions {
	private static final Map<String, Context> contexts = new ConcurrentHashMap<String, Context>();

	public static void addContext(HttpSession session, Context context) {
		final String id = session.getId();
		// a replaced entry's listener is unbound first, so the new entry goes in afterwards
		session.setAttribute("active_session", new HttpSessionBindingListener() {
			public void valueBound(HttpSessionBindingEvent event) {
			}

			public void valueUnbound(HttpSessionBindingEvent event) {
				contexts.remove(id);
			}
		});
		contexts.put(id, context);
	}
}
