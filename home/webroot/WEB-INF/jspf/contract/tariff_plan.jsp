<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "tariff" ) + form( request, "list" ) %>
