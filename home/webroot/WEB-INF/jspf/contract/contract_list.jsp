<%@ include file="../include/data.jspf" %><%= show( session.getAttribute( "customer_contracts" ), 0 ) %>
<%= form( request, "changeContract", "contractId" ) %>
