<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<base href="<bean:write name="frame_base" scope="request" filter="false" ignore="true"/>">
<title><bean:write name="module title" scope="request" filter="false" ignore="true"/></title>
<bean:write name="frame_head" scope="request" filter="false" ignore="true"/>
</head>
<body>
<tiles:insert attribute="menu"/>
<%
	String alert = (String) request.getAttribute("alert");
	if (alert != null) {
%>
<script type="text/javascript">alert("<%= alert.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n").replace("</", "<\\/") %>");</script>
<%
	}
%>
<bean:write name="frame_content" scope="request" filter="false" ignore="true"/>
</body>
</html>
