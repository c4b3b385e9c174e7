<%@ include file="data.jspf" %><%-- No such public action. --%><h2>error: action <%= esc( request.getParameter( "action" ) ) %> not found</h2>
