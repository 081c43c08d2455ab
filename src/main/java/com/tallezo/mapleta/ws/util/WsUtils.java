/*
 * Helpers for the web-service link to an outside system. One helper retrieves, once only, the
 * launch data that a connect stored in the session. Another posts a finished record's grade back
 * to the outside system's grade address, logging any failure and optionally mailing it.
 */
package com.tallezo.mapleta.ws.util;

import blackboard.plugin.BBConstants;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;

import edu15.Properties;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.Grade;
import gateway.Student;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers of the web-service connection with an outside learning-management system.
 */
public class WsUtils {
	private static Log log = LogFactory.getLog(WsUtils.class);

	public static String makeRandomString(int len) {
		return BBConstants.makeRandomString(len);
	}

	/**
	 * Removes and returns the launch data that a connect left for this assignment; an empty bean when there is none.
	 */
	public static AssignmentLauncherBean getAndDropAssignmentLauncherBean(HttpServletRequest request, long classId,
			long assignmentClassId) {
		// Does not create a session. With no session or no entry, an empty bean comes back and
		// nothing is removed.
		HttpSession session = request.getSession(false);
		String key = "ws_launcher_" + classId + "_" + assignmentClassId;
		Object bean = session == null ? null : session.getAttribute(key);
		if (bean == null) {
			return new AssignmentLauncherBean();
		}
		// The entry is removed so the launch data serves one launch only.
		session.removeAttribute(key);
		return (AssignmentLauncherBean) bean;
	}

	/**
	 * Posts the grade of a finished record that came from the outside system to its grade address; a failure is
	 * logged and, where set, mailed. Never throws.
	 */
	public static void pushGrade(ClassConf cc, Student student, Student.TestRecord tr) {
		String login = null;
		String name = null;
		try {
			// Only completed records that carry external data are pushed, and only while both the
			// active-connection and push-grade settings are on.
			if (!Properties.WS_ACTIVE_ALLOWED || !Properties.WS_PUSH_GRADE_ALLOWED || tr.isActive()
					|| tr.getExternalData() == null) {
				return;
			}
			login = tr.getLogin();
			Assignment a = tr.getAssignment();
			name = a.getName();
			Grade g = tr.getGrade();
			StringBuilder q = new StringBuilder();
			// The shared password goes in the form body with the other fields, each value
			// URL-encoded as UTF-8.
			add(q, "password", Properties.WS_PASSWORD);
			add(q, "userLogin", login);
			add(q, "classId", String.valueOf(cc.getClassId()));
			add(q, "assignmentId", String.valueOf(a.getAssignmentClassId()));
			add(q, "assignmentName", name);
			add(q, "testRecordId", String.valueOf(tr.getId()));
			add(q, "score", String.valueOf(g.score()));
			add(q, "total", String.valueOf(g.getTotal()));
			add(q, "externalData", tr.getExternalData());
			HttpURLConnection c = (HttpURLConnection) new URL(Properties.WS_SERVER + Properties.WS_GRADE_URI)
					.openConnection();
			// Allows up to 10 s to connect and 30 s to read, so a grade server that stalls blocks
			// the caller no longer than that.
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(q.toString().getBytes("UTF-8"));
			out.close();
			int status = c.getResponseCode();
			c.disconnect();
			if (status >= 400) {
				// Error statuses are turned into an exception, so they take the same logging and
				// mail path as network failures.
				throw new IOException("HTTP " + status);
			}
		} catch (Exception e) {
			// login and name stay null if the failure came before they were read.
			log.error("Grade push failed for " + login + ", " + name, e);
			if (Properties.WS_EMAIL_ON_ERROR && Properties.WS_EMAILS.length() > 0) {
				try {
					IMailSender mail = MailSenderFactory.sender();
					mail.setToAddress(Properties.WS_EMAILS);
					mail.setCcAddress(Properties.WS_EMAILS_CC);
					mail.setBccAddress(Properties.WS_EMAILS_BCC);
					mail.setSubject(MessageUtils.getMessage("msg.WS.PushGrade.Error.Subject", new Object[] {login}));
					mail.setTextMessage(MessageUtils.getMessage("msg.WS.PushGrade.Error.Body",
							new Object[] {login, name, String.valueOf(e)}));
					mail.send();
				} catch (Exception me) {
					log.error("Cannot mail the grade push failure", me);
				}
			}
		}
	}

	private static void add(StringBuilder q, String key, String value) throws UnsupportedEncodingException {
		// Every pair but the first is preceded by '&'. A null value is sent as empty, and
		// URLEncoder turns spaces into '+'.
		if (q.length() > 0) {
			q.append('&');
		}
		q.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}
}
