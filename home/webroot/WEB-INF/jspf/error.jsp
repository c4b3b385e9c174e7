<%@ include file="include/data.jspf" %><%-- A refused login: the error, the contract and the end of its lock. --%>
<h2>error: <%= esc( request.getAttribute( "errorId" ) ) %></h2>
<p><%= esc( request.getAttribute( "userName" ) ) %> <%= esc( request.getAttribute( "lockTime" ) ) %></p>
<p><a href="<%= request.getContextPath() %>/pubexecuter?module=admin&amp;action=Login">login</a></p>
