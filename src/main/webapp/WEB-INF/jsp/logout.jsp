<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%
	javax.servlet.http.HttpSession s = request.getSession(false);
	boolean bb = com.tallezo.mapleta.session.SessionManager.isBBEnabled(s);
	if (s != null) {
		s.invalidate();
	}
	String bbUrl = (String) request.getAttribute("bb_server_url");
	if (bbUrl == null) {
		bbUrl = edu15.Properties.BB_SERVER;
	}
	pageContext.setAttribute("bbUrl", bbUrl);
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:message key="Logout.Title"/></title>
</head>
<body>
<p><bean:message key="Logout.Msg.SignedOut"/></p>
<% if (bb && bbUrl.length() > 0) { %>
<p><a href="<bean:write name="bbUrl"/>"><bean:message key="Logout.Link.Return"/></a></p>
<% } %>
</body>
</html>
