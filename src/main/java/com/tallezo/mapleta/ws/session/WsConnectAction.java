/*
 * Signs a user in for an outside system. It checks that passive connections are allowed and that
 * the request's MD5 signature matches and is recent, then resolves the class and gets the user
 * through WsSessionUser. It then replaces the session with a fresh one holding a new Context
 * registered in ActiveSessions. Launch data for a named assignment is left in the session for
 * WsUtils to pick up. The reply is a redirect to the target module, or a plain OK. Each refusal is
 * a 403 with a text message.
 */
package com.tallezo.mapleta.ws.session;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.ActiveSessions;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.exception.WsException;
import com.tallezo.mapleta.ws.inbound.request.ConnectRequest;
import com.tallezo.mapleta.ws.util.AssignmentLauncherBean;

import edu15.Properties;

import gateway.Assignment;
import gateway.ClassConf;

import java.net.URLEncoder;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import server.Base64;

/**
 * /ws/connect: an outside system signs a user in (signed with WS_PASSWORD), optionally for one assignment,
 * and sends the user on to a module.
 */
public class WsConnectAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (!Properties.WS_PASSIVE_ALLOWED) {
			return refuse(response, MessageUtils.getMessage("msg.WS.Exception.NotAllowed"));
		}
		ConnectRequest cr = new ConnectRequest();
		cr.setUserLogin(request.getParameter("userLogin"));
		cr.setFirstName(request.getParameter("firstName"));
		cr.setLastName(request.getParameter("lastName"));
		cr.setMiddleName(request.getParameter("middleName"));
		cr.setUserEmail(request.getParameter("userEmail"));
		cr.setStudentId(request.getParameter("studentId"));
		cr.setUserRole(request.getParameter("userRole"));
		String classId = param(request, "classId");
		String assignmentId = param(request, "assignmentId");
		String ts = param(request, "ts");
		// Absent parameters count as empty text here, so the caller must sign them as empty
		// strings. The signed string is login, class, assignment, role, timestamp and the shared
		// password, in that order.
		String signature = sign(param(request, "userLogin") + classId + assignmentId + param(request, "userRole") + ts
				+ Properties.WS_PASSWORD);
		// The timestamp is in milliseconds. A timestamp more than 1,200,000 ms (twenty minutes)
		// old is refused, and so is a non-number, which toLong turns into -1.
		if (toLong(ts) + 1200000L < System.currentTimeMillis() || !signature.equals(request.getParameter("signature"))) {
			return refuse(response, MessageUtils.getMessage("msg.WS.Exception.InvalidSignature"));
		}
		long cid = toLong(classId);
		try {
			if (ServiceFactory.classesService().findByID(cid) == null) {
				// An unknown or unreadable class gives -1, meaning no class is selected.
				cid = -1;
			}
		} catch (Exception e) {
			cid = -1;
		}
		UserDTO user;
		try {
			user = WsSessionUser.getUser(request, cr, cid);
		} catch (WsException e) {
			return refuse(response, e.getMessage());
		}

		HttpSession session = request.getSession(false);
		if (session != null) {
			// Invalidating unbinds the old session's attributes, which also drops any entry it had
			// in ActiveSessions. The new context then lives under a new session id.
			session.invalidate();
		}
		session = request.getSession(true);
		Context ctx = new Context(user, request);
		ctx.setCid(cid);
		Context.setContext(session, ctx);
		ActiveSessions.addContext(session, ctx);

		long acid = toLong(assignmentId);
		if (assignmentId.length() > 0) {
			// Uses the same key format that WsUtils.getAndDropAssignmentLauncherBean reads, e.g.
			// ws_launcher_5_12.
			session.setAttribute("ws_launcher_" + cid + "_" + acid,
					new AssignmentLauncherBean(request.getParameter("externalData")));
		}
		String target = param(request, "target");
		if (target.length() == 0) {
			response.setContentType("text/plain; charset=UTF-8");
			response.getWriter().print("OK");
			return null;
		}
		String url = request.getContextPath() + "/modules/" + target;
		if (assignmentId.length() > 0) {
			ClassConf cc = ctx.getClassConf();
			Assignment a = cc == null ? null : cc.getAssignmentByAssignmentClassId(acid);
			// A non-numeric assignment id goes out as testId=-1. The name is empty when the class
			// or the assignment is not found.
			url += "?testId=" + acid + "&testName=" + URLEncoder.encode(a == null ? "" : a.getName(), "UTF-8");
		}
		response.sendRedirect(url);
		return null;
	}

	private static String param(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static String sign(String s) throws Exception {
		return Base64.encode(MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1")));
	}

	private static ActionForward refuse(HttpServletResponse response, String message) throws Exception {
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().print(message);
		return null;
	}
}
