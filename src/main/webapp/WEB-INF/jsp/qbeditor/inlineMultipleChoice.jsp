<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ include file="insertSRO.jspf" %>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>Multiple-choice response</title></head>
<body>
<h2>Multiple-choice response: choices</h2>
<html:form action="/qbeditor/InlineMultipleChoice">
<input type="hidden" name="action" value="submit">
<html:hidden property="questionId"/>
<p>Weighting: <html:text property="weighting" size="3"/></p>
<p>Answers: <html:select property="selection"><html:option value="Single">one correct choice</html:option><html:option value="Multiple">several correct choices</html:option></html:select>
Order: <html:select property="permute"><html:option value="permuting">shuffled</html:option><html:option value="nonPermuting">as written</html:option></html:select>
Layout: <html:select property="display"><html:option value="vertical">vertical</html:option><html:option value="horizontal">horizontal</html:option></html:select></p>
<p>Choices, one list item each:<br><html:textarea property="choices" rows="10" cols="70"/></p>
<p><input type="submit" value="Next"></p>
</html:form>
</body>
</html>
