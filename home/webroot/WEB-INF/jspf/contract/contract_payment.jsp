<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "pay", "sum", "customerAddress" ) %>
