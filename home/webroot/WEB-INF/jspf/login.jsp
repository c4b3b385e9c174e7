<%@ include file="include/data.jspf" %><%-- The login to the subscriber cabinet: the contract and its password. --%><!DOCTYPE html>
<html><head><title>login</title><link rel="stylesheet" href="<%= request.getContextPath() %>/custom.css"></head><body>
<form method="post" action="<%= request.getContextPath() %>/webexecuter">contract <input name="user"> password <input type="password" name="pswd"> <input type="submit" value="login"></form>
</body></html>
