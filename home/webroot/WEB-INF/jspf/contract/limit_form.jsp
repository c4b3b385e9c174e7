<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "limit", "sum", "rand" ) %>
