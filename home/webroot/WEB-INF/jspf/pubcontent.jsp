<%@ include file="include/data.jspf" %><%-- The public pages: links to the services and to the login, the page of the action (its jspPage), else its data. --%>
<% String jspPage = (String)request.getAttribute( "jspPage" ); %><!DOCTYPE html>
<html><head><title><%= esc( request.getAttribute( "pageTitle" ) ) %></title><link rel="stylesheet" href="<%= request.getContextPath() %>/custom.css"></head><body>
<p><a href="<%= request.getContextPath() %>/pubexecuter?module=admin.navigation">services</a> <a href="<%= request.getContextPath() %>/pubexecuter?module=admin&amp;action=Login">login</a></p>
<% if( jspPage != null ) { %><jsp:include page="<%= jspPage %>"/><% } else { %><%= data( request ) %><% } %>
</body></html>
