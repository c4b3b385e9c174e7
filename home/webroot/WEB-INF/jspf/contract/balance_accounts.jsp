<%@ include file="../include/data.jspf" %><%= data( request ) %>
