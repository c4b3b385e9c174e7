<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= menu( request, request.getAttribute( "dashboardItems" ), "pubexecuter?l=" ) %>
