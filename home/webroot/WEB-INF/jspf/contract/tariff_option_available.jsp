<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "activate", "tariffOptionId", "tariffOptionModeId" ) %>
