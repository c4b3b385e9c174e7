<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "limit" ) + form( request, "log" ) %>
