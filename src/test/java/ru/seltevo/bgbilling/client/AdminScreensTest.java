package ru.seltevo.bgbilling.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * The administration screens from the client (a kit made by the toolbar's new button, its editor listing the server's action catalogue, the query log viewer what the server logged,
 * the licence screen shows that the server has no licence file): the started server (TestServer) and the client (BGClient, driven by AdminScreensDriver in
 * its own JVM on an Xvfb display); the screens open from the menu and show what the server sent.
 */
public class AdminScreensTest
{
	@Test
	void administrationScreensFromTheMenu()
		throws Exception
	{
		// The row gives the periodic error screen something to list; the user_menu rows are
		// removed before the client logs in.
		try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
		{
			st.executeUpdate( "INSERT INTO periodic_error (dt, `key`, title, text) VALUES (NOW(), 'task.9', 'Задача 9', 'нет связи')" );
			// the whole menu for admin (other tests of the shared server hide items of it)
			st.executeUpdate( "DELETE FROM user_menu WHERE uid=1" );
		}
		// A web logon of contract 100, for the web logon screen to list as Договор=100; the
		// response itself is not read.
		HttpClient.newHttpClient().send( HttpRequest.newBuilder( URI.create( TestServer.url() + "/webexecuter?ct=json&user=100&pswd=secret&module=contract.basic&action=Balance" ) ).build(),
			HttpResponse.BodyHandlers.ofString() );
		// the query log of the client's own requests
		String settings = AdminClient.kernelSettings( text -> text + "\nbgsecure.log=1" );
		// Kept outside the try so the checks run after the settings are put back.
		String out;
		try
		{
			out = ScreensClient.run( AdminScreensDriver.class, 120, "admin-client" );
		}
		finally
		{
			// Puts the saved settings back even when the client run throws, since the server is
			// shared with other tests.
			AdminClient.kernelSettings( text -> settings );
		}
		assertTrue( out.contains( "USERS: admin" ), out );
		assertTrue( out.contains( "ROLE: Укажите название для роли!" ), out );
		assertTrue( out.contains( "KIT ACTIONS: Действия;Основной модуль;Договоры;Договоры (XML-действия);" ), out );
		assertTrue( out.contains( "KIT SAVED: Экранный набор" ), out );
		assertTrue( out.contains( "QUERY LOG: " ) && out.contains( "Пользователь=Администратор;" ) && out.contains( "Модуль + действие=Ядро + " ), out );
		assertTrue( out.contains( "LICENSE: ERROR:" ) && out.contains( "lic.properties" ), out );
		assertTrue( out.contains( "PERIODIC ERRORS: " ), out );
		assertTrue( out.contains( "WEB LOGONS: Время=" ) && out.contains( "Договор=100;" ), out );
	}
}
