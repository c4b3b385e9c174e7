<%@ include file="../include/data.jspf" %><%= show( session.getAttribute( "contract_sublist" ), 0 ) %>
<%= form( request, "changeContract", "contractId" ) %>
