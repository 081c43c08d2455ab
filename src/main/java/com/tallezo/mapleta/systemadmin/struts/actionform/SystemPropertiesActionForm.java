/*
 * Form bean for the system settings page. Struts fills its fields from the request through the
 * setters and then calls validate, which collects field-keyed messages into one ActionErrors. The
 * checks run in a fixed order: the MapleNet host and port when that option is on, then the Maple
 * path and a live connection through it, then the gateway home on disk, then the mail fields that
 * the chosen mail host mode needs. The other fields are plain carriers with no checks, and reset
 * clears only the boolean flags.
 */
package com.tallezo.mapleta.systemadmin.struts.actionform;

import com.tallezo.server.router.MapleCall;

import java.io.File;
import java.net.InetSocketAddress;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class SystemPropertiesActionForm extends ActionForm {

	private String maplePath = "";
	private String gatewayHomePath = "";
	private String schoolName = "";
	private String mailDomainName = "";
	private String mailServers = "";
	private String mailFromAddress = "";
	private String mailUserName = "";
	private String mailPassword = "";
	private int mailFormat;
	private String mailHost; // valid values are 'generic' and 'mx_lookup'
	private String timeZone = "";
	/**
	 * Like the other boolean fields, this is set back to false in reset, so it is true only when
	 * the request submits it.
	 */
	private boolean ldapEnabled;
	private boolean encryptPasswords;
	/**
	 * The numeric Maple, upload, log and user limits below are kept as the submitted text;
	 * validate does not parse or range-check any of them.
	 */
	private String mapleMaxRestarts;
	private String mapleMaxServers;
	private String mapleCPULimit;
	private String mapleMinServers;
	private String maplePlotDrivers;
	private String maplePlotHeight;
	private String maplePlotWidth;
	private String mapleRetryDelay;
	private String mapleTimeLimit;
	private String mapleSizeLimit;
	private String maxUploadSize;
	private String usageLogSleep;
	private String maxUsers;
	private boolean mmlStretchy;
	private boolean useMathML;
	private boolean requireUserValidation;
	private boolean allowSelfRegistration;
	private boolean useMaplenet;
	private String maplenetServer;
	private String maplenetPort;
	private String maplenetUsername;
	private String maplenetPassword;
	private String ipGroups;


	/**
	 * Struts calls this before copying request parameters in. An unchecked HTML checkbox sends no
	 * parameter, so without clearing the flags here a box turned off would keep its old true
	 * value. String fields are left as they are.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		setLdapEnabled(false);
		setEncryptPasswords(false);
		setMmlStretchy(false);
		setUseMathML(false);
		setRequireUserValidation(false);
		setAllowSelfRegistration(false);
		setUseMaplenet(false);
	}

	/**
	 * The MapleNet check runs only when useMaplenet is set, and it puts the same label message on
	 * both port and server. After the Maple path check, if any error has been gathered so far from
	 * either check, a general message is also added under useMaplenet. The gateway and mail errors
	 * that follow do not trigger that message. An empty result lets Struts go on to the action.
	 */
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();
		if (useMaplenet && !validServer(getMaplenetServer(), getMaplenetPort())) {
			errors.add("maplenetPort",
				new ActionMessage("SystemPropertiesForm.error.label"));
			errors.add("maplenetServer",
				new ActionMessage("SystemPropertiesForm.error.label"));
		}

		validateMaplePath(errors);
		if (!errors.isEmpty()) {
			errors.add("useMaplenet",
				new ActionMessage("SystemPropertiesForm.maple.general.error.msg"));
		}

		// The gateway path only has to exist, so a plain file passes as well as a directory.
		File gatewayPath = new File(getGatewayHomePath());
		if (!gatewayPath.exists()) {
			errors.add("gatewayHomePath",
				new ActionMessage("SystemPropertiesForm.path.invalid.msg"));
		}
		validateMailHost(errors);

		return errors;
	}


	/**
	 * The required fields depend on mailHost, compared without case: mx_lookup needs a non-blank
	 * domain name, and generic needs a non-blank server list and from address. Any other value,
	 * null included, adds no error. Blank means null or only whitespace, so "  " fails.
	 */
	private void validateMailHost(ActionErrors errors) {
		if ("mx_lookup".equalsIgnoreCase(getMailHost()) &&
			(getMailDomainName() == null || getMailDomainName().trim().length() == 0)) {
			errors.add("mailHostMX",
				new ActionMessage("SystemPropertiesForm.mailDomainName.required.msg"));
		}

		if ("generic".equalsIgnoreCase(getMailHost())) {
			if (getMailServers() == null || getMailServers().trim().length() == 0) {
				errors.add("mailHostGeneric",
					new ActionMessage("SystemPropertiesForm.mailServers.required.msg"));
			}
			if (getMailFromAddress() == null || getMailFromAddress().trim().length() == 0) {
				errors.add("mailFromAddress",
					new ActionMessage("SystemPropertiesForm.mailFromAddress.required.msg"));
			}
		}
	}

	/**
	 * First checks that the path exists on disk. Only then does it ask MapleCall to verify a
	 * connection with it, so a missing path gives just the path message and never starts that
	 * check. Each failure adds one maplePath error and returns.
	 */
	private void validateMaplePath(ActionErrors errors) {
		File maplePath = new File(getMaplePath());
		if (!maplePath.exists()) {
			errors.add("maplePath",
				new ActionMessage("SystemPropertiesForm.path.invalid.msg"));
			return;
		}

		MapleCall mapleCall = new MapleCall();
		if (!mapleCall.verifyMapleConnection(getMaplePath())) {
			errors.add("maplePath",
				new ActionMessage("SystemPropertiesForm.maple.error.msg"));
			return;
		}

	}

	/**
	 * Returns false when the port text is not an integer, e.g. "80a" or null, or when
	 * InetSocketAddress rejects the pair, as for port 70000 (outside 0 to 65535) or a null host.
	 * The address object is thrown away; building it may try to resolve the host name, but a name
	 * that does not resolve still passes.
	 */
	private boolean validServer(String host, String port) {
		try {
			int p = Integer.parseInt(port);
			new InetSocketAddress(host, p);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public String getMaplePath() {
		return maplePath;
	}


	public void setMaplePath(String maplePath) {
		this.maplePath = maplePath;
	}


	public String getGatewayHomePath() {
		return gatewayHomePath;
	}


	public void setGatewayHomePath(String gatewayHomePath) {
		this.gatewayHomePath = gatewayHomePath;
	}


	public String getSchoolName() {
		return schoolName;
	}


	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}


	public String getMailDomainName() {
		return mailDomainName;
	}


	public void setMailDomainName(String mailDomainName) {
		this.mailDomainName = mailDomainName;
	}


	public String getMailServers() {
		return mailServers;
	}


	public void setMailServers(String mailServers) {
		this.mailServers = mailServers;
	}


	public String getMailFromAddress() {
		return mailFromAddress;
	}


	public void setMailFromAddress(String mailFromAddress) {
		this.mailFromAddress = mailFromAddress;
	}


	public String getMailUserName() {
		return mailUserName;
	}


	public void setMailUserName(String mailUserName) {
		this.mailUserName = mailUserName;
	}


	public String getMailPassword() {
		return mailPassword;
	}


	public void setMailPassword(String mailPassword) {
		this.mailPassword = mailPassword;
	}


	public String getTimeZone() {
		return timeZone;
	}


	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}


	public int getMailFormat() {
		return mailFormat;
	}


	public void setMailFormat(int mailFormat) {
		this.mailFormat = mailFormat;
	}


	public boolean isLdapEnabled() {
		return ldapEnabled;
	}


	public void setLdapEnabled(boolean ldapEnabled) {
		this.ldapEnabled = ldapEnabled;
	}


	public boolean isEncryptPasswords() {
		return encryptPasswords;
	}


	public void setEncryptPasswords(boolean encryptPasswords) {
		this.encryptPasswords = encryptPasswords;
	}



	public String getMapleMaxRestarts() {
		return mapleMaxRestarts;
	}



	public void setMapleMaxRestarts(String mapleMaxRestarts) {
		this.mapleMaxRestarts = mapleMaxRestarts;
	}



	public String getMapleMaxServers() {
		return mapleMaxServers;
	}



	public void setMapleMaxServers(String mapleMaxServers) {
		this.mapleMaxServers = mapleMaxServers;
	}



	public String getMapleMinServers() {
		return mapleMinServers;
	}



	public void setMapleMinServers(String mapleMinServers) {
		this.mapleMinServers = mapleMinServers;
	}



	public String getMaplePlotDrivers() {
		return maplePlotDrivers;
	}



	public void setMaplePlotDrivers(String maplePlotDrivers) {
		this.maplePlotDrivers = maplePlotDrivers;
	}



	public String getMaplePlotHeight() {
		return maplePlotHeight;
	}



	public void setMaplePlotHeight(String maplePlotHeight) {
		this.maplePlotHeight = maplePlotHeight;
	}



	public String getMaplePlotWidth() {
		return maplePlotWidth;
	}



	public void setMaplePlotWidth(String maplePlotWidth) {
		this.maplePlotWidth = maplePlotWidth;
	}



	public String getIpGroups() {
		return ipGroups;
	}



	public void setIpGroups(String ipGroups) {
		this.ipGroups = ipGroups;
	}



	public String getMapleRetryDelay() {
		return mapleRetryDelay;
	}



	public void setMapleRetryDelay(String mapleRetryDelay) {
		this.mapleRetryDelay = mapleRetryDelay;
	}



	public String getMapleTimeLimit() {
		return mapleTimeLimit;
	}



	public void setMapleTimeLimit(String mapleTimeLimit) {
		this.mapleTimeLimit = mapleTimeLimit;
	}



	public String getMapleSizeLimit() {
		return mapleSizeLimit;
	}



	public void setMapleSizeLimit(String mapleSizeLimit) {
		this.mapleSizeLimit = mapleSizeLimit;
	}



	public String getMaxUploadSize() {
		return maxUploadSize;
	}



	public void setMaxUploadSize(String maxUploadSize) {
		this.maxUploadSize = maxUploadSize;
	}



	public String getUsageLogSleep() {
		return usageLogSleep;
	}



	public void setUsageLogSleep(String usageLogSleep) {
		this.usageLogSleep = usageLogSleep;
	}



	public boolean isMmlStretchy() {
		return mmlStretchy;
	}



	public void setMmlStretchy(boolean mmlStretchy) {
		this.mmlStretchy = mmlStretchy;
	}



	public boolean isUseMathML() {
		return useMathML;
	}



	public void setUseMathML(boolean useMathML) {
		this.useMathML = useMathML;
	}



	public boolean isRequireUserValidation() {
		return requireUserValidation;
	}



	public void setRequireUserValidation(boolean requireUserValidation) {
		this.requireUserValidation = requireUserValidation;
	}



	public boolean isAllowSelfRegistration() {
		return allowSelfRegistration;
	}



	public void setAllowSelfRegistration(boolean allowSelfRegistration) {
		this.allowSelfRegistration = allowSelfRegistration;
	}



	public boolean isUseMaplenet() {
		return useMaplenet;
	}



	public void setUseMaplenet(boolean useMaplenet) {
		this.useMaplenet = useMaplenet;
	}



	/**
	 * validate reads this as the host passed to validServer, and only when useMaplenet is on.
	 */
	public String getMaplenetServer() {
		return maplenetServer;
	}



	public void setMaplenetServer(String maplenetServer) {
		this.maplenetServer = maplenetServer;
	}



	/**
	 * Kept as text; validServer parses it, and a non-integer fails validation only while
	 * useMaplenet is on.
	 */
	public String getMaplenetPort() {
		return maplenetPort;
	}



	public void setMaplenetPort(String maplenetPort) {
		this.maplenetPort = maplenetPort;
	}



	public String getMaplenetUsername() {
		return maplenetUsername;
	}



	public void setMaplenetUsername(String maplenetUsername) {
		this.maplenetUsername = maplenetUsername;
	}



	public String getMaplenetPassword() {
		return maplenetPassword;
	}



	public void setMaplenetPassword(String maplenetPassword) {
		this.maplenetPassword = maplenetPassword;
	}

	public String getMapleCPULimit() {
		return mapleCPULimit;
	}

	public void setMapleCPULimit(String mapleCPULimit) {
		this.mapleCPULimit = mapleCPULimit;
	}

	public String getMailHost() {
		return mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}

	public String getMaxUsers() {
		return maxUsers;
	}

	public void setMaxUsers(String maxUsers) {
		this.maxUsers = maxUsers;
	}

}
