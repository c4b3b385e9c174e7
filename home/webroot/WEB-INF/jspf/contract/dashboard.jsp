<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "list" ) + form( request, "paths" ) %>
