<%@ include file="../include/data.jspf" %><%= data( request ) %>
<%= form( request, "balanceInfo" ) + form( request, "payments", "periodMonth" ) + form( request, "charges", "periodMonth" ) + form( request, "accounts", "periodMonth" )
	+ form( request, "reserves", "periodMonth" ) + form( request, "distributeBalance" ) %>
