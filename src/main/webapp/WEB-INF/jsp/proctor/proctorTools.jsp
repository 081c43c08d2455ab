<%@ page contentType="text/html; charset=UTF-8" import="gateway.ClassConf,gateway.Assignment,com.tallezo.mapleta.session.Context,gateway.StudentGateway" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<% ClassConf cc = Context.getContext(session) == null ? null : Context.getContext(session).getClassConf(); %>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Proctor tools</title></head>
<body>
<h2>Proctor tools</h2>
<html:form action="/proctor/ProctorTools">
<p>Student: <html:text property="searchString"/>
Assignment: <html:select property="asgn_id"><html:option value="0">Any</html:option>
<% if (cc != null) for (Long id : cc.getAssignmentContentIdList()) { Assignment a = cc.getAssignmentByContentId(id); %>
<html:option value="<%= String.valueOf(id) %>"><%= server.cgi.CGI.escapeHTML(a == null ? String.valueOf(id) : a.getName()) %></html:option>
<% } %></html:select>
Permission: <html:select property="permissionMode">
<% for (StudentGateway.AUTHORIZATION_TYPE t : StudentGateway.AUTHORIZATION_TYPE.values()) { %>
<html:option value="<%= String.valueOf(t.ordinal()) %>"><bean:message key="<%= t.toString() %>"/></html:option>
<% } %></html:select>
<button type="submit" name="dispatch" value="basic">Search</button></p>
</html:form>
<logic:present name="users" scope="request">
<table border="1">
<tr><th>Login</th><th>First name</th><th>Last name</th><th>Permission</th></tr>
<logic:iterate id="u" name="users" scope="request">
<tr><td><bean:write name="u" property="uid"/></td><td><bean:write name="u" property="givenName"/></td>
<td><bean:write name="u" property="sn"/></td><td><bean:write name="u" property="permissionFlagDescription" ignore="true"/></td></tr>
</logic:iterate>
</table>
</logic:present>
</body>
</html>
