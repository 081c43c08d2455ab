<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<base href="<bean:write name="frame_base" scope="request" filter="false" ignore="true"/>">
<title><bean:write name="module title" scope="request" filter="false" ignore="true"/></title>
<script type="text/javascript" src="modules/scripts/assignmentcontrolbar.js"></script>
<bean:write name="frame_head" scope="request" filter="false" ignore="true"/>
</head>
<body>
<h2><bean:write name="module title" scope="request" filter="false" ignore="true"/></h2>
<form name="frameForm" method="post" action="<bean:write name="frame_action" scope="request" filter="false" ignore="true"/>">
<bean:write name="authorizeMessage" scope="request" filter="false" ignore="true"/>
<bean:write name="frame_hidden" scope="request" filter="false" ignore="true"/>
<input type="hidden" name="modeRequested" value="<bean:write name="modeRequested" scope="request" ignore="true"/>">
<div class="buttons"><bean:write name="frame_buttons" scope="request" filter="false" ignore="true"/></div>
</form>
</body>
</html>
