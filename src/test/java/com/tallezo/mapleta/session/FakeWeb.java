/*
 * Stands in for a browser's request, response and session with dynamic proxies backed by public
 * maps and fields, which a test fills before a call and reads after it. The request answers
 * parameters, attributes, headers, cookies and a fixed context path "/ta", and it creates the
 * session lazily. The response records the status, redirect, written text and added cookies. Each
 * new session gets the next id; invalidating it clears it and detaches it, so the next
 * getSession() makes a new one. Methods that are not handled return null, or false or zero for
 * primitive results.
 */
package com.tallezo.mapleta.session;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A browser's request and response with a session that can be invalidated and made anew.
 */
public class FakeWeb {
	public final Map<String, String> params = new HashMap<String, String>();
	public final Map<String, Object> attrs = new HashMap<String, Object>();
	public final Map<String, String> headers = new HashMap<String, String>();
	public Cookie[] cookies;
	public final List<Cookie> cookiesSet = new ArrayList<Cookie>();
	public HttpSession session;
	/**
	 * Stays 200 unless the code under test calls setStatus.
	 */
	public int status = 200;
	public String redirect;
	public final StringWriter out = new StringWriter();
	/**
	 * Counter that numbers the sessions: s1, s2, and so on.
	 */
	private int sessions;

	public final HttpServletRequest request = proxy(HttpServletRequest.class, (m, a) -> {
		switch (m.getName()) {
		case "getParameter": return params.get(a[0]);
		case "getAttribute": return attrs.get(a[0]);
		case "setAttribute": return attrs.put((String) a[0], a[1]);
		case "getHeader": return headers.get(a[0]);
		case "getContextPath": return "/ta";
		case "getCookies": return cookies;
		case "getSession":
			// Reflection passes null arguments for the no-argument getSession(), so that call and
			// getSession(true) create a session; getSession(false) only returns the current one,
			// which may be null.
			if (session == null && (a == null || (Boolean) a[0])) {
				session = newSession();
			}
			return session;
		}
		return null;
	});

	public final HttpServletResponse response = proxy(HttpServletResponse.class, (m, a) -> {
		switch (m.getName()) {
		// The assignment's value is returned but dropped by proxy(), since setStatus is void.
		case "setStatus": return status = (Integer) a[0];
		case "sendRedirect": return redirect = (String) a[0];
		// Each call gets a new writer, but they all write into out, so the text accumulates.
		case "getWriter": return new PrintWriter(out, true);
		case "addCookie": return cookiesSet.add((Cookie) a[0]);
		}
		return null;
	});

	/**
	 * A null value is skipped, so an optional field is simply absent, as when a browser leaves out
	 * a parameter.
	 */
	public FakeWeb param(String name, String value) {
		if (value != null) {
			params.put(name, value);
		}
		return this;
	}

	/** Base64 of the MD5 of the ISO-8859-1 bytes: how launches are signed. */
	public static String sign(String s) throws Exception {
		// Launch signatures are Base64 of the MD5 of the ISO-8859-1 bytes of the signed text.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1")));
	}

	private HttpSession newSession() {
		final Map<String, Object> map = new HashMap<String, Object>();
		final String id = "s" + (++sessions);
		// The one-element array lets the handler compare against its own proxy, which does not
		// exist yet when the lambda is created.
		final HttpSession[] self = new HttpSession[1];
		self[0] = proxy(HttpSession.class, (m, a) -> {
			switch (m.getName()) {
			case "getAttribute": return map.get(a[0]);
			case "setAttribute": return map.put((String) a[0], a[1]);
			case "removeAttribute": return map.remove(a[0]);
			case "getId": return id;
			case "invalidate":
				map.clear();
				// Only the current session is detached, so invalidating an older one leaves a
				// newer session in place.
				if (session == self[0]) {
					session = null;
				}
			}
			return null;
		});
		return self[0];
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> h) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			Object r = h.apply(m, a);
			Class<?> t = m.getReturnType();
			// A void method yields null; a non-null result, or any result of an object type, is
			// returned as it is; a null for a primitive type becomes FALSE for boolean, 0L for
			// long, and Integer 0 otherwise, because a proxy cannot return null for a primitive.
			return r != null || !t.isPrimitive() || t == void.class ? (t == void.class ? null : r)
					: t == boolean.class ? Boolean.FALSE : t == long.class ? (Object) 0L : (Object) 0;
		});
	}
}
