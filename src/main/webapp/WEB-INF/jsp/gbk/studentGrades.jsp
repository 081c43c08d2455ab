<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<tiles:useAttribute name="gradeList" classname="com.tallezo.mapleta.gbk.view.gradeTable.GradeList"/>
<tiles:useAttribute name="student" classname="java.lang.String"/>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>Grades of <bean:write name="student"/></title>
</head>
<body>
<h2>Grades of <bean:write name="student"/></h2>
<html:form action="/gbk/StudentGrades" method="get">
Student <input type="text" name="uid" value="<bean:write name="student"/>">
<html:select property="resultType">
<html:option value="0">Best attempt</html:option>
<html:option value="1">Average</html:option>
<html:option value="2">Latest attempt</html:option>
<html:option value="3">Earliest attempt</html:option>
<html:option value="4">All attempts</html:option>
</html:select>
<html:select property="active">
<html:option value="-1">All attempts</html:option>
<html:option value="0">In progress</html:option>
<html:option value="1">Finished</html:option>
</html:select>
Rows <html:text property="numberOfRows" size="4"/>
<html:submit value="Show"/>
</html:form>
<table border="1" cellpadding="3">
<tr><th>Assignment</th><th>Class</th><th>Grade</th><th>Start</th><th>End</th><th>State</th></tr>
<logic:iterate id="line" name="gradeList" property="gradeLines" length="<%= String.valueOf(gradeList.getNumberOfRows()) %>"
	type="com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGradeLine">
<logic:iterate id="grade" name="line" property="grades" type="com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGrade">
<tr>
<td><bean:write name="line" property="assignmentName"/></td>
<td><bean:write name="line" property="className"/></td>
<td><% if (grade.getScore() == null) { %>-<% } else if (grade.isShowGrade() && !grade.isDelayFeedback()) { %>
<bean:write name="grade" property="score" format="0.##"/> / <bean:write name="grade" property="total" format="0.##"/>
<% } else if (grade.isShowGrade()) { %>
available <bean:write name="grade" property="delayFeedbackDate" format="yyyy-MM-dd HH:mm"/>
<% } else { %>-<% } %></td>
<td><bean:write name="grade" property="start" format="yyyy-MM-dd HH:mm"/></td>
<td><bean:write name="grade" property="end" format="yyyy-MM-dd HH:mm"/></td>
<td><% if (grade.isActive()) { %>in progress<% } else if (!grade.isFullyGraded()) { %>not fully graded<% } %></td>
</tr>
</logic:iterate>
</logic:iterate>
</table>
<p><bean:size id="lineCount" name="gradeList" property="gradeLines"/>
Lines shown: <%= Math.min(lineCount.intValue(), gradeList.getNumberOfRows()) %> of <bean:write name="lineCount"/></p>
</body>
</html>
