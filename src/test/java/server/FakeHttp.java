/*
 * Fakes the servlet request, response and session as dynamic proxies over public maps and fields.
 * A test fills params before a call and reads back the written page, the redirect and forward
 * targets, the attributes and the invalidation flag. Each proxy answers only the methods its
 * switch names. Any other call returns null, or through proxy() a default for a primitive return
 * type.
 */
package server;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A request, its response and session held in maps, for tests of the module runtime.
 */
public class FakeHttp {
	/**
	 * Insertion order is kept, so getParameterMap lists parameters in the order param() added
	 * them; each name maps to all its values.
	 */
	public final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
	public final Map<String, Object> attrs = new LinkedHashMap<String, Object>();
	public final Map<String, Object> sessionAttrs = new HashMap<String, Object>();
	public final StringWriter out = new StringWriter();
	public String pathInfo, forwardedTo, redirectedTo;
	public boolean invalidated;
	public final HttpSession session;
	public final HttpServletRequest request;
	public final HttpServletResponse response;

	/**
	 * Replaces any earlier values for the name and returns this so calls chain.
	 */
	public FakeHttp param(String name, String... values) {
		params.put(name, values);
		return this;
	}

	public FakeHttp() {
		session = proxy(HttpSession.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getAttribute": return sessionAttrs.get(a[0]);
			case "setAttribute": return sessionAttrs.put((String) a[0], a[1]);
			case "removeAttribute": return sessionAttrs.remove(a[0]);
			case "invalidate": invalidated = true; return null;
			case "getId": return "fake";
			}
			return null;
		});
		request = proxy(HttpServletRequest.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getParameterMap": return params;
			// Gives only the first value, or null when the name was never added.
			case "getParameter": return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
			case "getParameterValues": return params.get(a[0]);
			case "getAttribute": return attrs.get(a[0]);
			case "setAttribute": return attrs.put((String) a[0], a[1]);
			case "removeAttribute": return attrs.remove(a[0]);
			// Enumerates a copy of the keys, so attributes can be added or removed while a caller
			// walks the names.
			case "getAttributeNames": return Collections.enumeration(new java.util.ArrayList<String>(attrs.keySet()));
			// After invalidate, every later getSession call returns null, whatever its argument.
			case "getSession": return invalidated ? null : session;
			case "getRemoteAddr": return "127.0.0.1";
			case "getScheme": return "http";
			case "getServerName": return "localhost";
			case "getServerPort": return 8080;
			case "getContextPath": return "/ta";
			case "getPathInfo": return pathInfo;
			// Any call on the returned dispatcher, such as forward, records the path it was
			// created for.
			case "getRequestDispatcher": return proxy(RequestDispatcher.class, (p2, m2, a2) -> forwardedTo = (String) a[0]);
			}
			return null;
		});
		// Auto-flush is on, so println output reaches out without an explicit flush.
		PrintWriter writer = new PrintWriter(out, true);
		response = proxy(HttpServletResponse.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getWriter": return writer;
			// Records the target; a later redirect overwrites it.
			case "sendRedirect": return redirectedTo = (String) a[0];
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler h) {
		// Wraps the handler so a null still fits a primitive return type: boolean gives false,
		// long gives 0L, void stays null and the others get Integer 0. For example, an unhandled
		// isNew() gives false and getContentLength() gives 0.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
			Object r = h.invoke(p, m, a);
			Class<?> t = m.getReturnType();
			return r != null || !t.isPrimitive() ? r : t == boolean.class ? Boolean.FALSE : t == long.class ? (Object) 0L : t == void.class ? null : (Object) 0;
		});
	}
}
