<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "customer" ) + form( request, "contracts" ) + form( request, "subcontracts" ) %>
