/*
 * Maps module ids to display names: "0" for the main module, each row of the module table by its
 * id, and each server plugin under "p" plus its UID, with a label prefixed. The first
 * getInstance(Connection) creates and fills the single instance, and later calls ignore the
 * connection. getInstance() without a connection throws a BGException until that has happened.
 * load() can be called again to rebuild the map.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginBase;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;

public class ModulePluginMap {
	private final Logger logger = LogManager.getLogger();


	private static ModulePluginMap instance = null;

	private HashMap<String, String> modulesAndPlugins = new HashMap<>();

	public static ModulePluginMap getInstance(Connection connection){
		if (instance == null){
			instance = new ModulePluginMap(connection);
		}
		return instance;
	}

	public static ModulePluginMap getInstance() throws BGException
	{
		if (instance == null){
			throw new BGException("ModulePluginMap not initializate!");
		}
		return instance;
	}

	private ModulePluginMap(Connection connection)
	{
		load(connection);
	}

	public void load(Connection connection)
	{
		// Clearing first drops entries for removed modules and plugins. Later puts replace earlier
		// ones with the same key. On an SQL failure the error is logged and the map still holds
		// "0" and the plugins.
		modulesAndPlugins.clear();

		modulesAndPlugins.put("0", "Основной модуль");

		loadModules(connection);

		loadPlugins();
	}

	private void loadModules(Connection connection)
	{
		try(Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery("SELECT id, title FROM module"))
		{
			while (rs.next())
			{
				modulesAndPlugins.put(rs.getString(1), rs.getString(2));
			}
		}
		catch (SQLException ex)
		{
			logger.error(ex);
		}
	}

	private void loadPlugins()
	{
		for (BGPluginBase plugin : BGPluginManagerServer.getManager().getPluginsMap().values())
		{
			// Only BGPluginServer instances are added, since the key needs their plugin UID.
			if (plugin instanceof BGPluginServer)
			{
				modulesAndPlugins.put("p" + ((BGPluginServer) plugin).getPluginUID(), "Плагин " + plugin.getName());
			}
		}
	}

	public String get(String key)
	{
		return modulesAndPlugins.get(key);
	}

}
