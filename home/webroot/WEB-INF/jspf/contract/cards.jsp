<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "cardGet", "id" ) %>
