<%@ include file="include/data.jspf" %><%-- The subscriber cabinet: the contract, the menu and the page of the action (its jspPage), else its data. --%>
<% String jspPage = (String)request.getAttribute( "jspPage" ); %><!DOCTYPE html>
<html><head><title><%= esc( request.getAttribute( "pageTitle" ) ) %></title><link rel="stylesheet" href="<%= request.getContextPath() %>/custom.css"></head><body>
<p><%= esc( session.getAttribute( "userName" ) ) %> <a href="<%= request.getContextPath() %>/webexecuter?module=contract&amp;action=Exit">exit</a></p>
<%= menu( request, request.getAttribute( "dashboardItems" ), "" ) %>
<% if( jspPage != null ) { %><jsp:include page="<%= jspPage %>"/><% } else { %><%= data( request ) %><% } %>
</body></html>
