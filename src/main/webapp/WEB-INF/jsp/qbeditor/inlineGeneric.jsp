<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ include file="insertSRO.jspf" %>
<%
	String state = (String) request.getAttribute("state");
	if (state == null) state = "numeric".equals(request.getParameter("questionType"))
			? "answer.num=\nanswer.units=\ngrading=exact_value\nnegStyle=minus\nnumStyle=thousands scientific arithmetic\nshowUnits=false\n" : "answer=\n";
%>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Response</title></head>
<body>
<h2><bean:write name="InlineForm" property="questionType" ignore="true"/> response</h2>
<html:form action="/qbeditor/InlineGeneric">
<input type="hidden" name="action" value="finish">
<html:hidden property="questionId"/>
<html:hidden property="questionType"/>
<p>Weighting: <html:text property="weighting" size="3"/></p>
<p>Fields of the response, one <tt>name=value</tt> a line (as the question type reads them):<br>
<textarea name="state" rows="12" cols="60"><%= server.cgi.CGI.escapeHTML(state) %></textarea></p>
<p><input type="submit" value="Finish"></p>
</html:form>
</body>
</html>
