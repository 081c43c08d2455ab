<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%! // One summary field: skipped when null, in the warning style when flagged; the texts may hold HTML.
	static String row(String label, com.tallezo.mapleta.contentmanager.assignment.bean.TextWarningBean b) {
		if (b == null) return "";
		return "<tr><td>" + label + "</td><td" + (b.isWarning() ? " class=\"warning\" style=\"color:red\"" : "") + ">"
			+ (b.getText() == null ? "" : b.getText()) + "</td></tr>\n";
	}
	static String question(com.tallezo.mapleta.contentmanager.assignment.bean.SummaryQuestionBean q) {
		String w = q.getWarning() == null ? "" : " <span style=\"color:red\">" + q.getWarning() + "</span>";
		return q.getLabel() == null ? w : (q.getGroupIndex() + 1) + "." + (q.getQuestionIndex() + 1) + " " + q.getLabel() + w;
	}
%>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Assignment summary</title></head>
<body>
<h2>Assignment summary</h2>
<html:errors/>
<logic:present name="summary" scope="request">
<bean:define id="s" name="summary" scope="request" type="com.tallezo.mapleta.contentmanager.assignment.bean.SummaryBean"/>
<% if (s.isEditActive()) { %><p>Students have active attempts at this assignment.</p><% } %>
<% if (s.isWarningShown()) { %><p style="color:red">This assignment has warnings.</p><% } %>
<% if (s.isInherited_name_changed()) { %><p>The name of this inherited assignment was changed.</p><% } %>
<% if (s.isInherited_modified()) { %><p>This inherited assignment was modified.</p><% } %>
<table border="1">
<%= row("Name", s.getAsgn_name()) %><%= row("Inherited from", s.getParentClass()) %><%= row("Mode", s.getAsgn_mode()) %>
<%= row("Visibility", s.getAsgnVisibility()) %><%= row("Start", s.getStart()) %><%= row("End", s.getEnd()) %>
<%= row("Time zone", s.getTimezone()) %><%= row("Grading at the end", s.getForceGrading()) %><%= row("Time limit", s.getTimeLimit()) %>
<%= row("Questions per page", s.getQuPerPage()) %><%= row("Order", s.getScramble()) %><%= row("Passing score", s.getPassingScore()) %>
<%= row("Pass feedback", s.getPassFeedback()) %><%= row("Fail feedback", s.getFailFeedback()) %><%= row("Final grade feedback", s.getGradeFeedback()) %>
<%= row("Reporting", s.getReporting()) %><%= row("E-mail", s.getEmail()) %><%= row("Requirements", s.getRequirements()) %>
<%= row("Mastery", s.getMasteryPolicy()) %><%= row("Header", s.getHeaderText()) %><%= row("Exit text", s.getExitText()) %>
</table>
<h3>Questions</h3>
<ol>
<% if (s.getQuestions() != null) for (com.tallezo.mapleta.contentmanager.assignment.bean.SummaryQuestionBean q : s.getQuestions()) { %>
<li><%= question(q) %>
<% if (q.getSublist() != null) { %><ul><% for (com.tallezo.mapleta.contentmanager.assignment.bean.SummaryQuestionBean sq : q.getSublist()) { %><li><%= question(sq) %></li><% } %></ul><% } %></li>
<% } %>
</ol>
</logic:present>
<logic:present name="assignment" scope="session">
<html:form action="/contentmanager/EditAssignment">
<input type="hidden" name="fromTab" value="4">
<button type="submit" name="selectedTab" value="3">Back to the policies</button>
<button type="submit" name="actionID" value="save">Save</button>
</html:form>
</logic:present>
</body>
</html>
