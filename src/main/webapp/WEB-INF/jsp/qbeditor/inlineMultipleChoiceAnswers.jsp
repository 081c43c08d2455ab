<%@ page contentType="text/html; charset=UTF-8" import="com.tallezo.mapleta.qbeditor.question.MultipleChoiceQuestionType,com.tallezo.mapleta.qbeditor.struts.action.addquestion.InlineMultipleChoiceForm,server.cgi.CGI,java.util.List" %>
<%
	MultipleChoiceQuestionType m = (MultipleChoiceQuestionType) request.getAttribute("mModel");
	InlineMultipleChoiceForm f = (InlineMultipleChoiceForm) request.getAttribute("InlineMultipleChoiceForm");
	boolean posted = "finish".equals(f.getAction());
	List choices = m.getChoices(), selected = m.getSelected(), comments = m.getComments(), fixed = m.getFixed();
	Object error = request.getAttribute("validationError");
	String alg = posted ? f.getAlgorithmicAnswer() : m.getAlgorithmicAnswer();
%>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Multiple-choice response</title></head>
<body>
<h2>Multiple-choice response: answers</h2>
<% if (error != null) { %><p style="color:#c00"><%= error %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/qbeditor/InlineMultipleChoice.do">
<input type="hidden" name="action" value="finish">
<input type="hidden" name="questionId" value="<%= f.getQuestionId() %>">
<table>
<% for (int i = 1; i <= choices.size(); i++) {
	boolean on = posted ? f.getValue(m.isMultSel() ? "multi." + i : "multi") != null && (m.isMultSel() || f.getValue("multi").equals("" + i))
			: !selected.isEmpty() && Boolean.TRUE.equals(selected.get(i - 1));
	boolean fix = posted ? f.getValue("fixed." + i) != null : fixed.contains(new Integer(i - 1));
	String comment = posted ? f.getValue("comment." + i, "") : i <= comments.size() ? (String) comments.get(i - 1) : ""; %>
<tr><td><input type="<%= m.isMultSel() ? "checkbox" : "radio" %>" name="value(<%= m.isMultSel() ? "multi." + i : "multi" %>)" value="<%= i %>"<%= on ? " checked" : "" %>></td>
<td><%= choices.get(i - 1) %></td>
<% if (m.isPermute()) { %><td><input type="checkbox" name="value(fixed.<%= i %>)"<%= fix ? " checked" : "" %>> fixed position</td><% } %>
<td>comment: <input type="text" name="value(comment.<%= i %>)" value="<%= CGI.escapeHTML(comment == null ? "" : comment) %>"></td></tr>
<% } %>
</table>
<p><input type="checkbox" name="responseSpecific"<%= m.isResponseSpecific() ? " checked" : "" %>> comment on each choice</p>
<p>Algorithmic answer (variables such as $a, instead of or besides the marked choices):
<input type="text" name="algorithmicAnswer" value="<%= CGI.escapeHTML(alg == null ? "" : alg) %>"></p>
<p><input type="submit" value="Finish"></p>
</form>
</body>
</html>
