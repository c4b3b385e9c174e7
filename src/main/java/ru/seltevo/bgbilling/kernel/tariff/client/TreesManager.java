/*
 * Holds one cache per database server URL, and inside each one a parsed tariff configuration per
 * module name, read from a tariff.xml classpath resource. getTreesManager keys on the active
 * DBInfo's server URL and returns null when no DBInfo is active. getConfig loads each module once.
 * A missing or unparsable resource is remembered with an empty-string marker, so it is never
 * loaded again and getConfig keeps returning null for it.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.XMLUtils;

public class TreesManager {
	/**
	 * Keyed by getDbServerURL(), so each database server gets its own manager instance.
	 */
	private static Map<String, TreesManager> _managers = new HashMap<String, TreesManager>();
	/**
	 * Each value is either a ModuleTariffConfig or "", which marks a load that already failed.
	 */
	private Map<String, Object> _configs = new HashMap<String, Object>(); 
	
    /**
     * Специальный менеджер для кеширования дерева
     * переменных тарифов.
     */
	public static TreesManager getTreesManager(TransferData td, ClientSetup cs) {
		TreesManager result = null;
		DBInfo dbi = DBInfoManager.getManager().getActiveDBInfo();
		if (dbi != null) {
			String key = dbi.getDbServerURL();
			result = _managers.get(key);

			if (result == null) {
				result = new TreesManager();
				_managers.put(key, result);
			}
		}

		return result;
	}

	private TreesManager() {
	}

    /**
     * Загружает из ресурсов файл с конфигурацией
     * модуля и кеширует результат.
     */
	public ModuleTariffConfig getConfig(String module) {
		Object obj;
		ModuleTariffConfig result = null;

		// загрузка конфигурации уже выполнялась ранее, это пустая строка или объект ModuleTariffConfig
		if ((obj = _configs.get(module)) != null) {
			// The "" marker is not a ModuleTariffConfig, so result stays null without another load
			// attempt.
			if (obj instanceof ModuleTariffConfig)
				result = (ModuleTariffConfig)obj;
		} else { // грузим
			Document moduleConfig = loadTreeConfig(module);
			if (moduleConfig != null) {
				result = new ModuleTariffConfig(moduleConfig);
				_configs.put(module, result);
			} else
				_configs.put(module, ""); // помещаем в MAP пустое значение, что бы не пытаться загрузить конфигурацию еще раз
		}


		return result;
	}

    private Document loadTreeConfig(String module) {
        Document result = null;

        try {
            // The resource path is built from the module name; for example "inet" gives
            // /ru/seltevo/bgbilling/modules/inet/common/tariff.xml.
            URL url = TreesManager.class.getResource( "/ru/seltevo/bgbilling/modules/" + module + "/common/tariff.xml" );

            if( url != null ) {
                result = XMLUtils.parseDocument( new InputSource( url.openStream() ) );
            }
        }
        catch( Exception ex ) {
            // Read or parse errors are shown to the user and null is returned, so getConfig then
            // stores the "" marker.
            ClientUtils.showErrorMessageDialog( ex );
        }

        return result;
    }
}
