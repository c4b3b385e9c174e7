<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "status", "command=Change", "status", "dateFrom", "dateTo" ) + form( request, "status", "command=Cancel" ) %>
