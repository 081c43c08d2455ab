<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%
	String ctx = request.getContextPath();
	Object id = request.getAttribute("id");
	if (id == null || "".equals(id)) id = session.getAttribute("questionId");
	java.util.Map models = (java.util.Map) session.getAttribute("questionModels");
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>Inline question</title>
<script type="text/javascript">
function insertSRO(id, html) {
	var ta = document.getElementById('question'), v = ta.value;
	var re = new RegExp('<span id="' + id + '"[^>]*>[\\s\\S]*?</span>');
	if (re.test(v)) {
		ta.value = v.replace(re, function() { return html; });
	} else {
		var start = ta.selectionStart != null ? ta.selectionStart : v.length;
		var end = ta.selectionEnd != null ? ta.selectionEnd : start;
		ta.value = v.substring(0, start) + html + v.substring(end);
	}
}
function popup(url) {
	window.open('<%= ctx %>/qbeditor/' + url, 'sro', 'width=700,height=550,scrollbars=yes,resizable=yes');
	return false;
}
</script>
</head>
<body>
<h2>Inline question</h2>
<html:errors/>
<p>Write the question text; each response is a highlighted span. Put the cursor where a response goes, then:
<a href="#" onclick="return popup('InlineMultipleChoice.do?action=');">add a multiple-choice response</a>, or add a
<select id="gtype"><option>numeric</option><option>formula</option><option>maple</option><option>list</option><option>essay</option></select>
response: <a href="#" onclick="return popup('InlineGeneric.do?action=&questionType=' + document.getElementById('gtype').value);">add</a>.</p>
<% if (models != null && !models.isEmpty()) { %>
<p>Edit a response:
<% for (Object key : new java.util.TreeSet(models.keySet())) {
	String target = models.get(key) instanceof com.tallezo.mapleta.qbeditor.question.MultipleChoiceQuestionType ? "InlineMultipleChoice" : "InlineGeneric"; %>
<a href="#" onclick="return popup('<%= target %>.do?action=reload&questionId=<%= key %>');"><%= key %></a>
<% } %></p>
<% } %>
<form method="post" action="<%= ctx %>/qbeditor/SaveInline.do">
<textarea id="question" name="question" rows="16" cols="100"><bean:write name="question" scope="request" ignore="true"/></textarea>
<input type="hidden" name="id" value="<%= id == null ? "0" : id %>">
<p><input type="submit" value="Save the question"> <a href="<%= ctx %>/modules/dbEdit.AddQuestion">Back to the question types</a></p>
</form>
<logic:present name="infoBean" scope="session">
<h3>Feedback</h3><div><bean:write name="infoBean" property="feedback" scope="session" filter="false" ignore="true"/></div>
<h3>Solution</h3><div><bean:write name="infoBean" property="solution" scope="session" filter="false" ignore="true"/></div>
<h3>Algorithm</h3><pre><logic:iterate id="line" name="infoBean" property="algorithm" scope="session"><bean:write name="line"/>
</logic:iterate></pre>
<h3>Information</h3><pre><logic:iterate id="line" name="infoBean" property="info" scope="session"><bean:write name="line"/>
</logic:iterate></pre>
<h3>Hints</h3><ol><logic:iterate id="hint" name="infoBean" property="hints" scope="session"><li><bean:write name="hint" filter="false"/></li></logic:iterate></ol>
</logic:present>
</body>
</html>
