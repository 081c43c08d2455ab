<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%
	// Rows shown: page size from the session (0 = all), page number from the request.
	int limit = Integer.parseInt(String.valueOf(session.getAttribute("pageLimit") == null ? "25" : session.getAttribute("pageLimit")));
	int pageNo = request.getParameter("page") == null ? 1 : Math.max(1, Integer.parseInt(request.getParameter("page")));
	pageContext.setAttribute("offset", String.valueOf(limit * (pageNo - 1)));
	pageContext.setAttribute("length", String.valueOf(limit));
%>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>User administration</title></head>
<body>
<h2>User administration</h2>
<html:form action="/useradmin/UserSearch">
<p>Login or name starts with: <html:text property="searchString"/>
<html:select property="deletedFilter">
<html:option value="0">Active users</html:option><html:option value="1">Deleted users</html:option><html:option value="2">All users</html:option>
</html:select>
<button type="submit" name="dispatch" value="basic">Search</button>
<button type="submit" name="dispatch" value="advancedEmpty">Advanced search</button>
<button type="submit" name="dispatch" value="reset">Reset</button></p>
<p>Users per page (0 = all): <input type="text" name="pageLimit" size="4" value="<%= limit %>">
Page: <input type="text" name="page" size="3" value="<%= pageNo %>"></p>
<logic:equal name="search_obj" scope="request" value="advanced">
<table>
<tr><td>Login</td><td><html:text property="uid"/></td></tr>
<tr><td>First name</td><td><html:text property="givenName"/></td></tr>
<tr><td>Middle initial</td><td><html:text property="mi"/></td></tr>
<tr><td>Last name</td><td><html:text property="sn"/></td></tr>
<tr><td>E-mail</td><td><html:text property="email"/></td></tr>
<tr><td>Student ID</td><td><html:text property="studentID"/></td></tr>
<tr><td>Match</td><td><html:select property="matchMode">
<logic:iterate id="m" name="userManagerActionForm" property="matchMap">
<html:option value="${m.key}"><bean:message key="${m.value}"/></html:option>
</logic:iterate></html:select>
<label><html:checkbox property="matchCase"/> Match case</label></td></tr>
</table>
<p><button type="submit" name="dispatch" value="advanced">Search by example</button></p>
</logic:equal>
</html:form>
<logic:present name="pageModel" scope="request">
<bean:size id="found" name="pageModel" property="users"/>
<p><bean:write name="found"/> user(s) found.</p>
<table border="1">
<tr><th>Login</th><th>First name</th><th>Last name</th><th>E-mail</th><th>Student ID</th><th>Deleted</th></tr>
<logic:iterate id="u" name="pageModel" property="users" offset="${offset}" length="${length}">
<tr><td><bean:write name="u" property="uid"/></td><td><bean:write name="u" property="givenName"/></td>
<td><bean:write name="u" property="sn"/></td><td><bean:write name="u" property="email"/></td>
<td><bean:write name="u" property="studentID"/></td><td><bean:write name="u" property="deleted"/></td></tr>
</logic:iterate>
</table>
</logic:present>
</body>
</html>
