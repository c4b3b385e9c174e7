package ru.seltevo.bgbilling.client.runner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Локальные настройки клиента: папка настроек пользователя (~/.bgbilling, системные свойства
 * local.setting.folder.name и local.setting.file.name меняют папку и имя файла), файл настроек
 * (ключ=значение) и список серверов servers.json в ней; конфигурация по умолчанию config.json
 * в рабочей папке и с web-сервера.
 */
public class BGClientRunnerUtil
{
	/**
	 * Папка настроек пользователя; создается при первом обращении.
	 */
	private static File getLocalSettingsFolder()
	{
		// When the system property is set, it replaces ~/.bgbilling completely. The result of
		// mkdirs is ignored, so a folder that cannot be created only shows up later: reads return
		// "" and writes print a stack trace.
		String folder = System.getProperty( BGClientRunnerConstants.KEY_LOCAL_SETTING_FOLDER_NAME );
		File dir = folder != null ? new File( folder )
			: new File( System.getProperty( BGClientRunnerConstants.KEY_USER_HOME ), BGClientRunnerConstants.LOCAL_SETTINGS_DIR_NAME );
		dir.mkdirs();
		return dir;
	}

	/**
	 * Файл настроек пользователя; создается пустым, чтобы его можно было записать.
	 */
	public static File getLocalSettingsFile()
	{
		File file = new File( getLocalSettingsFolder(),
			System.getProperty( BGClientRunnerConstants.KEY_LOCAL_SETTING_FILE_NAME, BGClientRunnerConstants.LOCAL_SETTINGS_FILE_NAME ) );
		try
		{
			// createNewFile leaves an existing file as it is. On failure only the trace is
			// printed, and the File is still returned.
			file.createNewFile();
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
		return file;
	}

	private static String read( File file )
	{
		try
		{
			// A missing path, a directory and an unreadable file all give "". Callers treat "" as
			// "no content".
			return file.isFile() ? new String( Files.readAllBytes( file.toPath() ), StandardCharsets.UTF_8 ) : "";
		}
		catch( IOException e )
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Список серверов пользователя (servers.json), пустая строка - нет списка.
	 */
	public static String loadServersConfig()
	{
		return read( new File( getLocalSettingsFolder(), BGClientRunnerConstants.FILENAME_SERVERS_JSON ) );
	}

	/**
	 * Конфигурация по умолчанию: config.json в рабочей папке.
	 */
	public static String loadDefaultConfig()
	{
		// The path is relative, so it resolves against the process working directory.
		return read( new File( BGClientRunnerConstants.FILENAME_CONFIG_JSON ) );
	}

	/**
	 * Конфигурация с web-сервера по адресу url (null - адрес по умолчанию def, либо из системного
	 * свойства default.config.url); anySSL - принимать сертификат с любым именем хоста.
	 */
	public static String loadDefaultHttpConfig( String url, String def, boolean anySSL )
		throws IOException
	{
		// Precedence is: an explicit url, then the system property, then def.
		String address = url != null ? url : System.getProperty( BGClientRunnerConstants.KEY_DEFAULT_CONFIG_URL, def );
		HttpURLConnection connection = (HttpURLConnection)new URL( address ).openConnection();
		// A dead server gives an IOException after at most 3 s to connect, or after a 10 s stall
		// while reading.
		connection.setConnectTimeout( 3000 );
		connection.setReadTimeout( 10000 );
		// The verifier only exists for https. For a plain http address the flag has no effect.
		if( anySSL && connection instanceof HttpsURLConnection )
			((HttpsURLConnection)connection).setHostnameVerifier( new BGClientRunnerHostnameVerifier() );
		// An HTTP error status (400 and above) makes getInputStream throw IOException, so an error
		// body is never returned as config.
		try( InputStream is = connection.getInputStream() )
		{
			return new String( is.readAllBytes(), StandardCharsets.UTF_8 );
		}
		finally
		{
			// The connection is released in finally, so this also happens when reading fails.
			connection.disconnect();
		}
	}

	/**
	 * Сохраняет список серверов и параметры списка в servers.json.
	 */
	public static void saveServersConfig( List<? extends BGClientRunnerDbInfo> servers, String defaultServerKey, String serversListMode, boolean anySSL )
	{
		JSONObject param = new JSONObject();
		param.put( BGClientRunnerConstants.KEY_DEFAULT_SERVER_KEY, defaultServerKey );
		param.put( BGClientRunnerConstants.KEY_SERVERS_LIST_MODE, serversListMode );
		// The flag is stored as the string "true"/"false", not a JSON boolean, so readers must
		// parse it from a string.
		param.put( BGClientRunnerConstants.KEY_ANY_SSL, String.valueOf( anySSL ) );
		JSONArray list = new JSONArray();
		for( BGClientRunnerDbInfo server : servers )
			list.put( server.toJsonObject() );
		JSONObject config = new JSONObject();
		config.put( BGClientRunnerConstants.JSON_KEY_PARAM, param );
		config.put( BGClientRunnerConstants.JSON_KEY_SERVERS, list );
		try
		{
			// The whole file is replaced. A write failure is only printed, and the caller gets no
			// signal.
			Files.write( new File( getLocalSettingsFolder(), BGClientRunnerConstants.FILENAME_SERVERS_JSON ).toPath(),
				config.toString( 2 ).getBytes( StandardCharsets.UTF_8 ) );
		}
		catch( IOException e )
		{
			e.printStackTrace();
		}
	}
}
