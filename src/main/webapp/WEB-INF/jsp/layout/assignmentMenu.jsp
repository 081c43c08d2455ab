<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<tiles:importAttribute name="menu"/>
<tiles:importAttribute name="menu_rhs"/>
<tiles:importAttribute name="menu_chs"/>
<div class="menubar">
<%
	for (String list : new String[] {"menu", "menu_rhs", "menu_chs"}) {
		pageContext.setAttribute("list", pageContext.getAttribute(list));
%>
<ul class="<%= list %>">
<logic:iterate id="item" name="list" type="com.tallezo.mapleta.layout.bean.MenuItem">
<li><% if (item.getLink() != null && !item.isDisabled()) { %><a href="<bean:write name="item" property="link"/>"><bean:message name="item" property="labelKey"/></a><% } else { %><span class="<%= item.isDisabled() ? "disabled" : "label" %>"><bean:message name="item" property="labelKey"/></span><% } %>
<logic:iterate id="sub" name="item" property="subItems" type="com.tallezo.mapleta.layout.bean.MenuItem">
<ul class="submenu" id="<%= sub.getLabelKey().substring(sub.getLabelKey().lastIndexOf('.') + 1) %>"></ul>
</logic:iterate>
</li>
</logic:iterate>
</ul>
<%
	}
%>
</div>
