/*
 * Builds mail senders: each sender() call returns a new SmtpSender that collects text, subject and
 * recipients through setters. Its send() reads the mail settings at that moment, builds a JavaMail
 * session and message, and delivers it, so a changed setting applies to the next send.
 */
package com.tallezo.mapleta.mail.mailsender;

import com.tallezo.mapleta.application.Constants;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Makes senders that deliver through the mail server of the settings (mailServers, mailFromAddress,
 * mailUserName, mailPassword, mailTextOnly).
 */
public class MailSenderFactory {

	public static IMailSender sender() {
		return new SmtpSender();
	}

	private static class SmtpSender implements IMailSender {
		private String text = "";
		private String subject = "";
		private String to;
		private String cc;
		private String bcc;

		public void setTextMessage(String text) {
			this.text = text;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setToAddress(String addresses) {
			to = addresses;
		}

		public void setCcAddress(String addresses) {
			cc = addresses;
		}

		public void setBccAddress(String addresses) {
			bcc = addresses;
		}

		public void send() throws MessagingException {
			// Only the first entry of mailServers is used; entries may be split by commas,
			// semicolons or whitespace, so "smtp1:587; smtp2" gives "smtp1:587".
			String server = Constants.getProperty("mailServers", "localhost").trim().split("[,;\\s]+")[0];
			int colon = server.indexOf(':');
			Properties p = new Properties();
			p.put("mail.smtp.host", colon < 0 ? server : server.substring(0, colon));
			// Without a colon the port is 25; with one, the part after the first colon is the
			// port, so "smtp1:587" gives host smtp1 and port 587.
			p.put("mail.smtp.port", colon < 0 ? "25" : server.substring(colon + 1));
			final String user = Constants.getProperty("mailUserName", "");
			final String password = Constants.getProperty("mailPassword", "");
			Authenticator auth = null;
			// SMTP authentication is turned on only for a non-blank user name; the name is trimmed
			// but the password is used as given.
			if (user != null && user.trim().length() > 0) {
				p.put("mail.smtp.auth", "true");
				auth = new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(user.trim(), password);
					}
				};
			}
			MimeMessage m = new MimeMessage(Session.getInstance(p, auth));
			String from = Constants.getProperty("mailFromAddress", "");
			if (from != null && from.trim().length() > 0) {
				m.setFrom(new InternetAddress(from.trim()));
			} else {
				// With no from address configured, JavaMail's default sender for the session is
				// used.
				m.setFrom();
			}
			addRecipients(m, Message.RecipientType.TO, to);
			addRecipients(m, Message.RecipientType.CC, cc);
			addRecipients(m, Message.RecipientType.BCC, bcc);
			m.setSubject(subject, "UTF-8");
			// Any letter case of "true" sends plain text; every other value, including the
			// default, sends HTML.
			boolean textOnly = "true".equalsIgnoreCase(Constants.getProperty("mailTextOnly", "false").trim());
			m.setText(text == null ? "" : text, "UTF-8", textOnly ? "plain" : "html");
			m.setSentDate(new Date());
			Transport.send(m);
		}

		private static void addRecipients(MimeMessage m, Message.RecipientType type, String addresses)
				throws MessagingException {
			// Null or blank lists add nothing, so an unset cc or bcc is skipped; a malformed
			// address makes parse throw an AddressException, which is a MessagingException.
			if (addresses != null && addresses.trim().length() > 0) {
				m.addRecipients(type, InternetAddress.parse(addresses));
			}
		}
	}
}
