<%@ page contentType="text/html; charset=UTF-8" import="com.tallezo.mapleta.application.MessageUtils,com.tallezo.mapleta.gradebook.tiles.AssignmentInfo.AssignmentInfoBean,java.util.List" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<tiles:useAttribute name="classDTO" classname="com.tallezo.mapleta.pm.dto.ClassDTO"/>
<tiles:useAttribute name="infoBean" classname="com.tallezo.mapleta.gradebook.tiles.AssignmentInfo.AssignmentInfoBean"/>
<%!
	// A field holding a message key is shown as its message, other text as it is.
	String show(String value, Object... args) {
		if (value == null) return "";
		return value.startsWith("AssignmentInfoBean.") ? MessageUtils.getMessage(value, args) : value;
	}
%>
<% AssignmentInfoBean b = infoBean; %>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><bean:write name="infoBean" property="name"/></title>
</head>
<body>
<h2><bean:write name="infoBean" property="name"/> (<bean:write name="classDTO" property="name"/>)</h2>
<table border="1" cellpadding="3">
<tr><td>Mode</td><td><%= show(b.getType()) %></td></tr>
<tr><td>Grading</td><td><%= show(b.getPassFail(), b.getPassingScore(), b.getTotal()) %></td></tr>
<tr><td>Start</td><td><bean:write name="infoBean" property="start" ignore="true"/> <bean:write name="infoBean" property="timeZone"/></td></tr>
<tr><td>End</td><td><bean:write name="infoBean" property="end" ignore="true"/> <bean:write name="infoBean" property="timeZone"/></td></tr>
<tr><td>Feedback</td><td><%= show(b.getAnsFeedback()) %><br><%= show(b.getCmtFeedback()) %><br><%= show(b.getDlydFeedback()) %></td></tr>
<tr><td>Grade report</td><td><%= show(b.getGrdReport()) %></td></tr>
<tr><td>Hints</td><td><%= show(b.getShowHints()) %></td></tr>
<tr><td>Display</td><td><%= show(b.getDisplay(), b.getQuPerPage()) %></td></tr>
<tr><td>Time limit</td><td><%= show(b.getTimeLimit(), b.getTime()) %></td></tr>
<tr><td>Restrictions</td><td><%= show(b.getRestrictions(), b.getRestrictString()) %></td></tr>
<tr><td>Total</td><td><bean:write name="infoBean" property="total" format="0.##"/></td></tr>
<tr><td>Attempts</td><td><bean:write name="infoBean" property="numAttempts"/></td></tr>
<tr><td>Attempts per user</td><td><bean:write name="infoBean" property="avgNumAttempts" format="0.##"/></td></tr>
<tr><td>Class average</td><td><bean:write name="infoBean" property="classAvg" format="0.#"/>%</td></tr>
<tr><td>Active attempts</td><td><bean:write name="infoBean" property="activeCount"/></td></tr>
</table>
<h3>Scores in percent</h3>
<table cellpadding="1">
<% List<Double> data = (List<Double>) request.getAttribute("assignment_graph_data");
	for (int i = 0; i < data.size(); i++) {
		double v = data.get(i).doubleValue(); %>
<tr><td><%= i + 1 %></td><td><div class="bar" style="background:#369;height:12px;width:<%= Math.max(0, Math.round(v * 3)) %>px"></div></td><td><%= Math.round(v * 10) / 10.0 %></td></tr>
<% } %>
</table>
</body>
</html>
