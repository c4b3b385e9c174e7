<%@ include file="data.jspf" %><%= data( request ) %>
