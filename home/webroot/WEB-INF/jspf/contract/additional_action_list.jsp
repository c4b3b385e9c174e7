<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "doAction", "action_id" ) %>
