/*
 * Points the client's settings folder at a fresh temporary directory through a system property,
 * then saves one server with BGClientRunnerUtil and reads the JSON back. It checks the default
 * server key and list mode kept under param, and that the entry in servers keeps its title, URL
 * and favorite flag. The property is cleared in finally so that it does not carry over into later
 * tests.
 */
package seltevo.billing.module.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;

/**
 * A server of the client: kept in servers.json between starts.
 */
public class DBInfoTest
{
	@Test
	void serversListRoundTrip()
		throws Exception
	{
		Path folder = Files.createTempDirectory( "bgbilling-settings" );
		System.setProperty( "local.setting.folder.name", folder.toString() );
		try
		{
			// Before any save, loading gives the empty string, while the settings file already
			// exists.
			assertEquals( "", BGClientRunnerUtil.loadServersConfig(), "no list before the first save" );
			assertTrue( Files.exists( BGClientRunnerUtil.getLocalSettingsFile().toPath() ), "the settings file is made to be written" );

			DBInfo server = new DBInfo();
			server.setDbServerKey( "0" );
			server.setDbServerTitle( "Локальный" );
			server.setDbServerURL( "http://127.0.0.1:8080/bgbilling/executer" );
			server.setFavorite( true );
			// The key and mode given here are expected back as param.defaultServerKey and
			// param.serversListMode, as the asserts below read them.
			BGClientRunnerUtil.saveServersConfig( List.of( server ), "0", "favorite", true );

			JSONObject config = new JSONObject( BGClientRunnerUtil.loadServersConfig() );
			assertEquals( "0", config.getJSONObject( "param" ).getString( "defaultServerKey" ) );
			assertEquals( "favorite", config.getJSONObject( "param" ).getString( "serversListMode" ) );
			// The saved entry is read back through the same parser the client uses, not by reading
			// its JSON fields by hand.
			DBInfo read = DBInfo.parseDBInfoFromJson( config.getJSONArray( "servers" ).getJSONObject( 0 ) );
			assertEquals( "Локальный", read.getDbServerTitle() );
			assertEquals( server.getDbServerURL(), read.getDbServerURL() );
			assertTrue( read.isFavorite() );
		}
		finally
		{
			System.clearProperty( "local.setting.folder.name" );
		}
	}
}
