/*
 * Seeds the server with the items the OSS screens should show, through its JSON services and
 * directly in the database. It then runs OssScreensDriver in its own client JVM through
 * ScreensClient and checks the labelled lines the driver printed.
 */
package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * The OSS screens from the client: the started server (TestServer) holds a country, an attribute, a domain, IP and
 * phone categories, a product, a service and old IP and number resources of module 1; the client (BGClient, driven by
 * OssScreensDriver in its own JVM on an Xvfb display) opens the OSS screens from the menu, sees them, and adds one item
 * in each screen that has an editor; a click on a domain's handle shows its sub-domain.
 */
public class OssScreensTest
{
	/**
	 * POSTs {"method", "params"} to /executer/json/ followed by the service path, with basic auth
	 * as admin. Unless the answer's status is "ok", the step fails and the whole answer is the
	 * message; otherwise its data field is returned.
	 */
	private static Object call( String service, String method, String params )
		throws Exception
	{
		// The params text is parsed by org.json, which accepts unquoted keys and single-quoted
		// strings, so the compact literals below are valid.
		String body = new JSONObject().put( "method", method ).put( "params", new JSONObject( params ) ).toString();
		HttpRequest request = HttpRequest.newBuilder( URI.create( TestServer.url() + "/executer/json/" + service ) )
			.headers( "Authorization", "Basic " + Base64.getEncoder().encodeToString( "admin:admin".getBytes() ), "Content-Type", "application/json" )
			.POST( HttpRequest.BodyPublishers.ofString( body ) ).build();
		String answer = HttpClient.newHttpClient().send( request, HttpResponse.BodyHandlers.ofString() ).body();
		JSONObject json = new JSONObject( answer );
		assertEquals( "ok", json.getString( "status" ), answer );
		return json.opt( "data" );
	}

	@Test
	void ossScreensFromTheMenu()
		throws Exception
	{
		// Each title seeded here is one the driver waits for before it edits that screen.
		call( "ru.seltevo.oss.kernel.directories.address/AddressService", "countryUpdate", "{country:{id:0,title:'Страна-1'}}" );
		call( "ru.seltevo.oss.kernel.entity/EntityService", "entitySpecAttrUpdate", "{entitySpecAttr:{id:0,title:'Атрибут-1',type:7}}" );
		call( "ru.seltevo.oss.kernel.directories.domain/DomainService", "domainUpdate", "{domain:{id:0,title:'Домен-1'}}" );
		// The data returned for Север is used as Мурманск's parentId, giving the sub-domain the
		// driver shows and hides.
		Object north = call( "ru.seltevo.oss.kernel.directories.domain/DomainService", "domainUpdate", "{domain:{id:0,title:'Север'}}" );
		call( "ru.seltevo.oss.kernel.directories.domain/DomainService", "domainUpdate", "{domain:{id:0,title:'Мурманск',parentId:" + north + "}}" );
		call( "ru.seltevo.oss.systems.inventory.resource/0/ResourceService", "ipCategoryUpdate", "{category:{id:0,title:'IP-категория-1'}}" );
		call( "ru.seltevo.oss.systems.inventory.resource/0/PhoneResourceService", "phoneCategoryUpdate", "{phoneCategory:{id:0,title:'Номера-1'}}" );
		call( "ru.seltevo.oss.systems.inventory.product/0/ProductService", "productSpecUpdate", "{productSpec:{id:0,title:'Продукт-1',moduleId:0}}" );
		call( "ru.seltevo.oss.systems.inventory.service/0/ServiceService", "serviceSpecUpdate", "{serviceSpec:{id:0,title:'Сервис-1',moduleId:0}}" );
		// The old resources of module 1 and the address parameter are written straight to the
		// module's and the kernel's tables.
		try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO ip_resource_category_1 (id, title) VALUES (901, 'Старые IP-1')" );
			st.executeUpdate( "INSERT INTO ip_resource_range_1 (category_id, date1, ip1, ip2) VALUES (901, '2020-01-01', 167837697, 167837716)" );
			st.executeUpdate( "INSERT INTO number_resource_category_1 (id, title) VALUES (902, 'Старые Номера-1')" );
			st.executeUpdate( "INSERT INTO number_resource_1 (category_id, date1, number) VALUES (902, '2020-01-01', '4951110001')" );
			st.executeUpdate( "INSERT INTO contract_parameters_pref (title, sort, flags, pt) VALUES ('Адрес доставки', 92, 6, 2)" );
			// LAST_INSERT_ID() ties the address to the parameter inserted on the line before, so
			// both statements have to run in this order on one connection.
			st.executeUpdate( "INSERT INTO contract_parameter_type_2 (cid, pid, hid, address) VALUES (100, LAST_INSERT_ID(), 0, 'Садовая, 7')" );
		}
		// ScreensClient looks for a free display from 140 upward and returns the driver's output
		// once it exits with 0.
		String out = ScreensClient.run( OssScreensDriver.class, 140, "oss-client" );
		assertTrue( out.contains( "ADDRESSES: " ) && out.contains( "Страна-1;" ), out );
		assertTrue( out.contains( "CUSTOM ADDRESSES: " ) && out.contains( "Садовая, 7;" ), out );
		assertTrue( out.contains( "АТРИБУТЫ: " ) && out.contains( "Атрибут-2" ), out );
		// The regex requires the CITIES, STREETS and HOUSES lines in that order, each holding both
		// of its new titles.
		assertTrue( out.matches( "(?s).*\nCITIES: [^\n]*Город-1;[^\n]*Город-2;.*\nSTREETS: [^\n]*Улица-1;[^\n]*Улица-2;.*\nHOUSES: [^\n]*15а;[^\n]*17б;.*" ), out );
		assertTrue( out.contains( "ДОМЕНЫ: Домены;" ) && out.contains( ";Домен-1;" ), out );
		// The lookahead makes the HIDDEN line fail if it contains Мурманск anywhere, while still
		// requiring Север on it.
		assertTrue( out.matches( "(?s).*\nSUB-DOMAINS SHOWN: [^\n]*;Север;Мурманск;.*\nSUB-DOMAINS HIDDEN: (?![^\n]*Мурманск)[^\n]*;Север;.*" ), out );
		assertTrue( out.contains( "IP-РЕСУРСЫ: " ) && out.contains( "IP-категория-1;" ), out );
		assertTrue( out.contains( "НОМЕРА: " ) && out.contains( "Номера-1;" ), out );
		assertTrue( out.contains( "LIST VALUES: " ) && out.contains( "Значение-1;" ) && out.contains( "PRODUCTS: " ) && out.contains( "SERVICES: " ), out );
		assertTrue( out.contains( "IP CATEGORIES: " ) && out.contains( "Старые IP-1;" ), out );
		assertTrue( out.contains( "IP RESOURCES: " ) && out.contains( "10.1.0.20;" ), out );
		assertTrue( out.contains( "НОМЕРА CATEGORIES: " ) && out.contains( "НОМЕРА RESOURCES: " ), out );
	}
}
