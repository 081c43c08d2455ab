<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>System settings</title></head>
<body>
<h2>System settings</h2>
<html:form action="/systemadmin/SystemProperties">
<input type="hidden" name="dispatch" value="save">
<h3>Server</h3>
<table>
<tr><td>School name</td><td><html:text property="schoolName" size="40"/></td></tr>
<tr><td>Program home folder</td><td><html:text property="gatewayHomePath" size="60"/> <html:errors property="gatewayHomePath"/></td></tr>
<tr><td>Time zone</td><td><html:text property="timeZone"/></td></tr>
<tr><td>Maximum upload size</td><td><html:text property="maxUploadSize"/></td></tr>
<tr><td>Maximum users</td><td><html:text property="maxUsers"/></td></tr>
<tr><td>Usage log interval (minutes)</td><td><html:text property="usageLogSleep"/></td></tr>
<tr><td>IP groups</td><td><html:textarea property="ipGroups" rows="3" cols="60"/></td></tr>
<tr><td colspan="2"><label><html:checkbox property="ldapEnabled"/> LDAP authentication</label>
<label><html:checkbox property="encryptPasswords"/> Encrypt passwords</label>
<label><html:checkbox property="requireUserValidation"/> Require user validation</label>
<label><html:checkbox property="allowSelfRegistration"/> Allow self-registration</label>
<label><html:checkbox property="useMathML"/> Use MathML</label>
<label><html:checkbox property="mmlStretchy"/> Stretchy MathML</label></td></tr>
</table>
<h3>Computer algebra</h3>
<table>
<tr><td>Program path</td><td><html:text property="maplePath" size="60"/> <html:errors property="maplePath"/></td></tr>
<tr><td>Minimum / maximum servers</td><td><html:text property="mapleMinServers" size="4"/> <html:text property="mapleMaxServers" size="4"/></td></tr>
<tr><td>Maximum restarts</td><td><html:text property="mapleMaxRestarts" size="4"/></td></tr>
<tr><td>CPU limit</td><td><html:text property="mapleCPULimit" size="6"/></td></tr>
<tr><td>Time limit</td><td><html:text property="mapleTimeLimit" size="6"/></td></tr>
<tr><td>Size limit</td><td><html:text property="mapleSizeLimit" size="10"/></td></tr>
<tr><td>Retry delay</td><td><html:text property="mapleRetryDelay" size="6"/></td></tr>
<tr><td>Plot driver, width, height</td><td><html:text property="maplePlotDrivers" size="10"/> <html:text property="maplePlotWidth" size="4"/> <html:text property="maplePlotHeight" size="4"/></td></tr>
<tr><td colspan="2"><label><html:checkbox property="useMaplenet"/> Use the remote compute server</label> <html:errors property="useMaplenet"/></td></tr>
<tr><td>Remote server, port</td><td><html:text property="maplenetServer"/> <html:errors property="maplenetServer"/> <html:text property="maplenetPort" size="6"/> <html:errors property="maplenetPort"/></td></tr>
<tr><td>Remote user, password</td><td><html:text property="maplenetUsername"/> <html:password property="maplenetPassword" redisplay="true"/></td></tr>
</table>
<h3>Mail</h3>
<table>
<tr><td>Mail host</td><td><label><html:radio property="mailHost" value="generic"/> Mail servers</label>
<label><html:radio property="mailHost" value="mx_lookup"/> Look up the domain's mail exchanger</label></td></tr>
<tr><td>Mail servers</td><td><html:text property="mailServers" size="40"/> <html:errors property="mailHostGeneric"/></td></tr>
<tr><td>Mail domain</td><td><html:text property="mailDomainName" size="40"/> <html:errors property="mailHostMX"/></td></tr>
<tr><td>From address</td><td><html:text property="mailFromAddress" size="40"/> <html:errors property="mailFromAddress"/></td></tr>
<tr><td>User, password</td><td><html:text property="mailUserName"/> <html:password property="mailPassword" redisplay="true"/></td></tr>
<tr><td>Format</td><td><html:select property="mailFormat"><html:option value="0">Text</html:option><html:option value="1">HTML</html:option></html:select></td></tr>
</table>
<p><button type="submit">Save</button></p>
</html:form>
</body>
</html>
