<%@ include file="../include/data.jspf" %>
<%= menu( request, session.getAttribute( "dashboardPaths" ), "" ) %>
