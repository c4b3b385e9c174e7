<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "notification", "id" ) + form( request, "delete", "id" ) %>
