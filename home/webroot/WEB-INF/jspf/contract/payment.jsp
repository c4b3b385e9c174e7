<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "execute", "contract" ) %>
