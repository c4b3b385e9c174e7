<%@ include file="../include/data.jspf" %><%= data( request ) %>
<% Object mode = request.getAttribute( "mode" ); %>
<%= mode == null ? form( request, "selectTariff", "fromTariffId" ) + form( request, "cancelChangeTariff", "contractTariffId" )
	: "selectTariff".equals( mode ) ? form( request, "selectDate", "fromTariffId", "toTariffId" ) : form( request, "changeTariff", "fromTariffId", "toTariffId", "toTariffDate" ) %>
