<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "deactivate", "tariffOptionId" ) + form( request, "delete", "tariffOptionId" ) + form( request, "reactivate", "tariffOptionId" ) %>
