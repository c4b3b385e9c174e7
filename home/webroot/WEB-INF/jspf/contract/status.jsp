<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "status" ) + form( request, "log" ) %>
