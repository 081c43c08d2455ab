package com.tallezo.mapleta.gateway;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Where the web application runs: its configuration folder, its base URL and its context name.
 */
public class GatewayService {

	private static final String DEFAULT_SERVER_URL = "http://localhost:8080/ta/";

	private static ServletContext servletContext;

	private static volatile String lastServerURL = DEFAULT_SERVER_URL;

	private static final ThreadLocal<String> serverURL = new ThreadLocal<String>();

	/**
	 * The folder named by the system property ta.config, else the webapp's WEB-INF/config.
	 */
	public static File getConfigDir() {
		String dir = System.getProperty("ta.config");
		if (dir != null && dir.length() > 0) {
			return new File(dir);
		}
		String root = (servletContext == null) ? null : servletContext.getRealPath("/");
		return new File(root == null ? "src/main/webapp" : root, "WEB-INF/config");
	}

	public static boolean isClustered() {
		return false;
	}

	/**
	 * Base URL of the web application, ending with "/": that of the current module request, else the last one seen.
	 */
	public static String getServerURL() {
		String url = serverURL.get();
		return (url == null) ? lastServerURL : url;
	}

	/**
	 * The context path without slashes.
	 */
	public static String getContextName() {
		String path = (servletContext == null) ? null : servletContext.getContextPath();
		return (path == null) ? "ta" : path.replace("/", "");
	}

	public static void setServletContext(ServletContext context) {
		servletContext = context;
	}

	public static void setCurrentRequest(HttpServletRequest request) {
		if (request == null) {
			serverURL.remove();
			return;
		}
		StringBuffer url = new StringBuffer(request.getScheme()).append("://").append(request.getServerName());
		url.append(':').append(request.getServerPort()).append(request.getContextPath()).append('/');
		lastServerURL = url.toString();
		serverURL.set(lastServerURL);
	}
}
