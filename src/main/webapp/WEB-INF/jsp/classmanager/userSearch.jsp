<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<tiles:importAttribute/>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Users of the class</title></head>
<body>
<h2>Users of the class</h2>
<%-- the same page serves ListUsers and RemoveUser: post back to the mapping it was reached by --%>
<html:form action="${requestScope['org.apache.struts.action.mapping.instance'].path}">
<p>Role: <html:select property="role" value="${empty userSearchActionForm.role ? default_role : userSearchActionForm.role}">
<html:optionsCollection name="roles"/></html:select>
Keyword: <html:text property="searchString"/>
<html:select property="matchMode">
<logic:iterate id="m" name="userSearchActionForm" property="matchMap">
<html:option value="${m.key}"><bean:message key="${m.value}"/></html:option>
</logic:iterate></html:select>
<label><html:checkbox property="matchCase"/> Match case</label>
<button type="submit" name="dispatch" value="basic">Search</button></p>
<p>Or by example: login <html:text property="uid" size="10"/> first name <html:text property="givenName" size="10"/>
last name <html:text property="sn" size="10"/> e-mail <html:text property="email" size="15"/>
student ID <html:text property="studentID" size="10"/>
<button type="submit" name="dispatch" value="advanced">Search by example</button></p>
</html:form>
<logic:present name="users" scope="request">
<table border="1">
<tr><th>Login</th><th>First name</th><th>Last name</th><th>E-mail</th><th>Role</th></tr>
<logic:iterate id="u" name="users" scope="request">
<tr><td><bean:write name="u" property="uid"/></td><td><bean:write name="u" property="givenName"/></td>
<td><bean:write name="u" property="sn"/></td><td><bean:write name="u" property="email"/></td>
<td><bean:write name="u" property="role"/></td></tr>
</logic:iterate>
</table>
</logic:present>
</body>
</html>
