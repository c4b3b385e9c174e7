/*
 * Holds the client's settings as a process-wide singleton, with base values from a URL under a
 * second layer of per-user key=value pairs read from the local settings file. initSetup must run
 * first, since getInstance returns null until then. It builds the instance, loads the user layer
 * and, when local.config.id is positive, loads the matching local_NNN.config text into the base
 * data. Lookups through get and sub let a user value win over a base value with the same key.
 * saveUserConfig and saveUserEmail write the user layer back to the same settings file.
 */
package ru.seltevo.bgbilling.client.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

public class ClientSetup extends Preferences
{
	private static ClientSetup setup;
	private static Object mutex = new Object();
	private int userId = 0;
	protected Preferences userProperties;

	{
		// Instance initializers run after the superclass constructor, so this field is still null
		// while Preferences(url) runs, and get checks for that case.
		userProperties = new Preferences();
	}

	/**
	 * Загружает стандартный конфигурационный файл и конфигурационый файл пользователя.
	 * url - адрес стандартного конфигурационного файла
	 *
	 */
	public static void initSetup(URL url)
	{
		synchronized(mutex)
		{
			// Only the first call builds and loads anything; later calls, with any URL, leave the
			// instance as it is.
			if(setup == null)
			{
				setup = new ClientSetup(url);
				setup.loadUserConfig();

				// This is read from the user layer only, so the id can come from the local
				// settings file and not from the base configuration.
				int configId = setup.getUserConfig().getInt("local.config.id", 0);
				if(configId > 0)
				{
					String config = getLocalConfig(configId);
					try
					{
						// If getLocalConfig failed, it has already shown a dialog and returns
						// whatever text it read, possibly an empty string, which is loaded here as
						// it is.
						setup.loadFromInputStream(new ByteArrayInputStream(config.getBytes("UTF-8")), setup.data);
					}
					catch(Exception ex)
					{
						ClientUtils.showErrorMessageDialog(ex);
					}
				}

			}
		}
	}

	public static ClientSetup getInstance()
	{
		return setup;
	}

	private ClientSetup(URL url)
	{
		super(url);
	}

	@Override
	public String get(String key, String def)
	{
		// Any non-null user value wins, even an empty one; only a missing user key falls back to
		// the base value and then to def.
		if(userProperties != null)
		{
			String result = userProperties.get(key, null);
			if(result != null)
				return result;
		}
		return super.get(key, def);
	}

	/**
	 * Загрузка пользовательских параметров
	 */
	public void loadUserConfig()
	{
		Preferences properties = new Preferences();

		File file = BGClientRunnerUtil.getLocalSettingsFile();

		if(file != null)
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String line = null;
				while((line = reader.readLine()) != null)
				{
					int pos = line.indexOf('=');
					if(pos < 0 || pos >= line.length())
					{
						continue;
					}
					String key = line.substring(0, pos);
					String value = line.substring(pos + 1);
					properties.set(key, value);
				}

				reader.close();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		userProperties = properties;
	}

	/**
	 * Сохранение пользовательских параметров
	 */
	public void saveUserConfig()
	{
		Preferences properties = getUserConfig();

		try
		{
			File file = BGClientRunnerUtil.getLocalSettingsFile();

			// canWrite is false for a file that does not exist, so this never creates the settings
			// file. It only rewrites one that is already there.
			if(file != null && file.canWrite())
			{
				OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
				if(properties != null)
				{
					List<String> keys = new ArrayList<String>();
					for(Map.Entry<String, String> e : properties.entrySet())
					{
						keys.add(e.getKey());
					}
					// Keys are sorted so the file is written in the same order each time, whatever
					// order the map iterates in.
					Collections.sort(keys);
					for(String key : keys)
					{
						fileWriter.write(key);
						fileWriter.write("=");
						fileWriter.write(properties.get(key));
						fileWriter.write("\n");
					}
				}

				fileWriter.flush();
				fileWriter.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void putAll(Map<String, String> map)
	{
		data.putAll(map);
	}

	public void removeAllWithPrefix(String prefix)
	{
		// Entries are removed through the iterator so the key set can shrink while it is being
		// walked.
		Iterator<String> iter = data.keySet().iterator();
		while (iter.hasNext())
		{
			if (iter.next().startsWith(prefix))
				iter.remove();
		}
	}

	public void removeAllWithPrefixFromUserConfig(String prefix)
	{
		Preferences props = getUserConfig();
		Iterator<Map.Entry<String, String>> it = props.entrySet().iterator();
		while (it.hasNext())
		{
			if (it.next().getKey().startsWith(prefix))
				it.remove();
		}
	}

	public Preferences getUserConfig()
	{
		return userProperties;
	}

	/**
	 * Список email
	 * getUserEmail("report")
	 */
	public List<String> getUserEmail(String key)
	{
		String userEmailOther = get(key + ".email", "");
		String userEmail = get("user.email", null);

		List<String> emailList = new ArrayList<String>();
		List<String> list = null;

		if(Utils.notBlankString(userEmailOther))
		{
			list = Utils.toList(userEmailOther);
		}

		if(Utils.notBlankString(userEmail))
		{
			emailList.add(userEmail);

			if(list != null && list.size() > 0)
			{
				for(String email : list)
				{
					if(email.equals(userEmail))
					{
						continue;
					}
					emailList.add(email);
				}
			}
		}
		else
		{
			if(list != null && list.size() > 0)
			{
				emailList.addAll(list);
			}
		}

		return emailList;
	}

	/**
	 * Сохранение списка email.
	 * saveUserEmail("report", list);
	 */
	public void saveUserEmail(String key, List<String> emailList)
	{
		String userEmail = get("user.email", null);

		StringBuilder sb = new StringBuilder();

		for(String email : emailList)
		{
			if(email.equals(userEmail))
			{
				continue;
			}
			// Addresses are separated by commas so they can be split again on load.
			if(sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(email);
		}

		getUserConfig().set(key + ".email", sb.toString());

		saveUserConfig();
	}

	/**
	 * Возвращает значения из группы соответствующей префиксу prefix.
	 *
	 * @param prefix обозначение группы настроек.
	 * @return <code>ParameterMap</code> настройки соответствующие префиксу prefix.
	 */
	@Override
	public ParameterMap sub(String prefix)
	{
		final Map<String, String> result = new HashMap<String, String>();

		for(Map.Entry<String, String> e : super.sub(prefix).entrySet())
			result.put(e.getKey(), e.getValue());

		for(Map.Entry<String, String> e : userProperties.entrySet())
		{
			String param_name = e.getKey();
			if(param_name.startsWith(prefix))
			{
				String param_value = e.getValue();
				String suffix = param_name.substring(prefix.length(), param_name.length());
				result.put(suffix, param_value);
			}
		}

		return new ParameterMap.DefaultParameterMap(result);
	}

	/**
	 * Both maps are null until their setters are called, and the getters below dereference them
	 * without a check, so the setters must run first. Module maps are keyed by the decimal string
	 * of the module id.
	 */
	private Map<String, Preferences> modulesParametrs;
	private Map<String, Preferences> pluginsParametrs;

	public void setModulesParametrs(Map<String, Preferences> modulesParametrs)
	{
		this.modulesParametrs = modulesParametrs;
	}

	public void setPluginsParametrs(Map<String, Preferences> pluginsParametrs)
	{
		this.pluginsParametrs = pluginsParametrs;
	}

	public Preferences getModuleParameterPreferences(int mid)
	{
		return modulesParametrs.get(String.valueOf(mid));
	}

	public Preferences getPluginParameterPreferences(String mid)
	{
		return pluginsParametrs.get(mid);
	}

	public String getModuleParameterValue(int mid, String key)
	{
		Preferences moduleParameters = modulesParametrs.get(String.valueOf(mid));

		return moduleParameters == null ? null : moduleParameters.get(key);
	}

	public String getPluginParameterValue(String mid, String key)
	{
		Preferences pluginParameters = pluginsParametrs.get(mid);

		return pluginParameters == null ? null : pluginParameters.get(key);
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public static File getLocalConfigFile(int id)
	{
		// The "000" pattern pads to at least three digits without grouping: 7 gives
		// local_007.config and 1234 gives local_1234.config.
		DecimalFormat decimalFormat = new DecimalFormat("000");
		File configDir = ClientUtils.getLocalSettingFolder();
		return new File(configDir, "local_"+decimalFormat.format(id)+".config");
	}

	public static String getLocalConfig(int id)
	{
		StringBuffer config = new StringBuffer();

		File file = getLocalConfigFile(id);
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

			String line = reader.readLine();
			while((line = reader.readLine()) != null)
			{
				config.append(line).append("\n");
			}

			reader.close();
		}
		catch(Exception ex)
		{
			// On any error the user sees a dialog, and the text read so far is returned instead of
			// an exception.
			ClientUtils.showErrorMessageDialog(ex);
		}

		return config.toString();
	}
}
