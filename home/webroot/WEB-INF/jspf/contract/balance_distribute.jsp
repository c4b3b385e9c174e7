<%@ include file="../include/data.jspf" %><%= data( request ) %>
<% List<String> fields = new ArrayList<>( List.of( "commit=1" ) ); for( Object[] sub : (List<Object[]>)request.getAttribute( "subContracts" ) ) fields.add( String.valueOf( sub[0] ) ); %>
<%= form( request, "distributeBalance", fields.toArray( new String[0] ) ) %>
