<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<bean:define id="f" name="assignmentEditForm" scope="request" type="com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm"/>
<% boolean active = f.isActive(); %>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Assignment policies</title>
<script type="text/javascript">
// The dates travel as milliseconds (-1 = none); the visible fields are in the browser's local time.
var DATES = ['startDate', 'endDate', 'restrictDate'];
function showDates() {
  for (var i = 0; i < DATES.length; i++) {
    var ms = +document.forms[0][DATES[i]].value, v = document.getElementById(DATES[i] + '_v');
    if (ms > 0) { var d = new Date(ms); v.value = new Date(ms - d.getTimezoneOffset() * 60000).toISOString().slice(0, 16); }
  }
}
function readDates() {
  for (var i = 0; i < DATES.length; i++) {
    var v = document.getElementById(DATES[i] + '_v');
    if (!v.disabled) document.forms[0][DATES[i]].value = v.value ? new Date(v.value).getTime() : -1;
  }
}
</script>
</head>
<body onload="showDates()">
<h2>Policies of <bean:write name="f" property="name"/></h2>
<html:errors/>
<html:form action="/contentmanager/EditAssignment" onsubmit="readDates()">
<input type="hidden" name="fromTab" value="3">
<html:hidden property="assignmentId"/>
<html:hidden property="startDate"/><html:hidden property="endDate"/><html:hidden property="restrictDate"/>
<% if (active) { %><p><b>Students have active attempts: the start date and the mode cannot change.</b></p><% } %>
<table>
<tr><td>Mode</td><td><html:select property="modeOrdinal" disabled="<%= active %>">
<html:option value="0">Proctored exam</html:option><html:option value="1">Homework/quiz</html:option>
<logic:notEqual name="f" property="fobidAnonynousPractice" value="true"><html:option value="2">Practice</html:option></logic:notEqual>
<html:option value="3">Mastery</html:option><html:option value="4">Study session</html:option></html:select>
<label><html:checkbox property="reworkable" disabled="<%= active %>"/> Reworkable</label>
<label><html:checkbox property="targeted" disabled="<%= active %>"/> Targeted retake</label>
<label><html:checkbox property="printable" disabled="<%= active %>"/> Printable</label>
<label><html:checkbox property="startAuthorizationRequired" disabled="<%= active %>"/> Proctor must authorize the start</label></td></tr>
<tr><td>Start (<bean:write name="f" property="timeZone"/>)</td><td><input type="datetime-local" id="startDate_v" <%= active ? "disabled" : "" %>></td></tr>
<tr><td>End</td><td><input type="datetime-local" id="endDate_v">
<label><html:checkbox property="forceGrade"/> Grade automatically at the end</label></td></tr>
<tr><td>Feedback not before</td><td><input type="datetime-local" id="restrictDate_v"></td></tr>
<tr><td>Time limit (minutes, -1 none)</td><td><html:text property="timeLimit" size="5"/></td></tr>
<tr><td>Passing score (-1 none)</td><td><html:text property="passingScore" size="5"/> of <bean:write name="f" property="assignmentTotalPoints"/> points</td></tr>
<tr><td>Questions per page</td><td><html:text property="quPerPage" size="5"/></td></tr>
<logic:equal name="f" property="maxAttemptsAllowed" value="true">
<tr><td>Attempts allowed</td><td><html:select property="maxAttempts"><html:option value="-1">No limit</html:option>
<html:option value="1">1</html:option><html:option value="2">2</html:option><html:option value="3">3</html:option>
<html:option value="4">4</html:option><html:option value="5">5</html:option></html:select></td></tr>
</logic:equal>
<%  String[][] feedback = { {"showComment", "Comments after grading"}, {"showAnswer", "Correct answers after grading"},
		{"showInSessionComment", "Comments during the attempt"}, {"showInSessionAnswer", "Correct answers during the attempt"},
		{"showPassFailFeedback", "Pass/fail feedback"} };
	for (String[] fb : feedback) { %>
<tr><td><%= fb[1] %></td><td><html:select property="<%= fb[0] %>"><html:option value="0">Always</html:option>
<html:option value="1">On a correct response</html:option><html:option value="2">On an incorrect response</html:option>
<html:option value="3">Never</html:option><html:option value="4">With the final grade</html:option></html:select></td></tr>
<% } %>
<tr><td>E-mail grades to</td><td><html:text property="address" size="40"/> <label><html:checkbox property="emailNotified"/> Send</label></td></tr>
<tr><td colspan="2"><label><html:checkbox property="hintsShown"/> Show hints</label>
<label><html:checkbox property="gradeReported"/> Show the grade</label>
<label><html:checkbox property="inSessionGradeReported"/> Show the grade during the attempt</label>
<label><html:checkbox property="showCurrentGrade"/> Show the current grade</label>
<label><html:checkbox property="allowResubmitQuestion"/> Allow a question to be resubmitted</label>
<label><html:checkbox property="visible"/> Visible to students</label></td></tr>
<logic:equal name="f" property="showLockdownPolicy" value="true">
<tr><td>Lockdown browser</td><td><label><html:checkbox property="useLockdown"/> Require it</label>
calculator <html:text property="lockdownCalculator" size="3"/></td></tr>
</logic:equal>
<tr><td>IP restrictions</td><td><html:text property="ipRestrictions" size="40"/> (groups: <bean:write name="f" property="systemGroups" ignore="true"/>)</td></tr>
</table>
<p><button type="submit" name="selectedTab" value="4">Summary</button>
<button type="submit" name="actionID" value="save">Save</button></p>
</html:form>
</body>
</html>
