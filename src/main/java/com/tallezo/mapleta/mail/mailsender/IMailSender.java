package com.tallezo.mapleta.mail.mailsender;

import javax.mail.MessagingException;

/**
 * One mail message: set its parts, then send it.
 */
public interface IMailSender {
	void setTextMessage(String text);

	void setSubject(String subject);

	/** Comma-separated addresses. */
	void setToAddress(String addresses);

	void setCcAddress(String addresses);

	void setBccAddress(String addresses);

	void send() throws MessagingException;
}
