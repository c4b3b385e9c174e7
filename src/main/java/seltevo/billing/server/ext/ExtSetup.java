/*
 * Settings block tied to a name: the parent setup gets "data." plus that name, its bundle is
 * loaded, and logging can point at a per-name log4j2 file.
 */
package seltevo.billing.server.ext;

import java.io.File;

import org.apache.logging.log4j.core.config.Configurator;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

public class ExtSetup extends DefaultServerSetup
{
	protected String name = "";

	protected ExtSetup(String name)
	{
		super("data." + name);
		this.name = name;
		loadBundle(data);
	}

	/**
	 * Инициализация логгирования
	 */
	public void initLogging()
	{
		File fl = new File("log");
		// Without a log directory, logging is left unchanged.
		if (fl.exists() && fl.isDirectory())
		{
			System.setProperty("log.dir.path", fl.getAbsolutePath() + File.separator);
			System.setProperty("log4j.configurationFile", "log4j2_" + name + ".properties");
			Configurator.reconfigure();
		}
	}
}
