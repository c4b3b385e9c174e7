<%@ include file="data.jspf" %><%= data( request ) %>
<%= form( request, "pay", "sum", "customerAddress" ) %>
