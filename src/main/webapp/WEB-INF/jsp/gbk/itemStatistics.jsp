<%@ page contentType="text/html; charset=UTF-8" import="com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil.*,gateway.*,gateway.question.Question,java.util.Map,org.apache.commons.lang.StringEscapeUtils" %>
<%!
	String f(Double d) {
		return d == null || d.isNaN() ? "-" : String.valueOf(Math.round(d.doubleValue() * 1000) / 1000.0);
	}
%>
<%
	Assignment a = (Assignment) request.getAttribute("assignment");
	Map<ISItemRef, ISDataBean> stats = (Map<ISItemRef, ISDataBean>) request.getAttribute("itemStats");
	Map<ISItemRef, IRDataBean> counts = (Map<ISItemRef, IRDataBean>) request.getAttribute("itemResponseStats");
	Map<ISItemRef, Integer[]> mc = (Map<ISItemRef, Integer[]>) request.getAttribute("mcResponses");
	Map<ISItemRef, String[]> essays = (Map<ISItemRef, String[]>) request.getAttribute("essayResponses");
	long id = a.getAssignmentDTO().getId();
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>Item statistics: <%= StringEscapeUtils.escapeHtml(a.getName()) %></title>
</head>
<body>
<h2>Item statistics: <%= StringEscapeUtils.escapeHtml(a.getName()) %></h2>
<table border="1" cellpadding="3">
<tr><th>Question</th><th>p-value</th><th>d-value</th><th>Average</th><th>Count</th><th>Point-biserial</th><th>Biserial</th>
<th>Attempts</th><th>Correct</th><th>Partial</th><th>Incorrect</th><th>Responses</th></tr>
<%
	for (int g = 0; g < a.size(); g++) {
		QuestionGroup qg = a.getQuestionGroup(g);
		for (int r = 0; qg != null && r < qg.size(); r++) {
			ISItemRef ref = new ISItemRef(id, g, r);
			ISDataBean s = stats.get(ref);
			if (s == null) continue;
			IRDataBean c = counts.get(ref);
			Question q = qg.get(r).getQuestion();
%>
<tr><td><%= g + 1 %>.<%= r + 1 %> <%= q == null ? "" : StringEscapeUtils.escapeHtml(q.getDescription()) %></td>
<td><%= f(s.getPValue()) %></td><td><%= f(s.getDValue()) %></td><td><%= f(s.getAverage()) %></td><td><%= s.getCount() %></td>
<td><%= f(s.getPBiserial()) %></td><td><%= f(s.getRBiserial()) %></td>
<td><%= c.getAttempts() %></td><td><%= c.getCorrect() %></td><td><%= c.getPartial() %></td><td><%= c.getIncorrect() %></td>
<td><%
			Integer[] choices = mc.get(ref);
			for (int i = 0; choices != null && i < choices.length; i++) {
%>choice <%= i + 1 %>: <%= choices[i] %><br><%
			}
			String[] answers = essays.get(ref);
			for (int i = 0; answers != null && i < answers.length; i++) {
				if (answers[i] != null && answers[i].length() > 0) {
%><div><%= StringEscapeUtils.escapeHtml(answers[i]) %></div><%
				}
			}
%></td></tr>
<%
		}
	}
%>
</table>
</body>
</html>
