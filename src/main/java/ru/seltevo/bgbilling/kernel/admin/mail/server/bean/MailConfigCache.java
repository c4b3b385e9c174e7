package ru.seltevo.bgbilling.kernel.admin.mail.server.bean;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Кеш конфигураций шаблонов.
 */
public class MailConfigCache
{
	private static Map<String, MailConfig> mailConfigCacheMap = null;
	
	/**
	 * Получение конфигурации шаблона из кеша.
	 * @param componentId идентификатор модуля ядра/модуля биллинга/плагина.
	 * @param moduleId идентификатор модуля биллинга.
	 * @param key ключ конфигурации.
	 * @return {@link MailConfig} для указанных параметров или {@code null}, если ничего не найдено.
	 */
	public static MailConfig getMailConfig(String componentId, int moduleId, String key)
	{
		return getMailConfigCacheMap().get(componentId+"_"+moduleId+"_"+key);
	}
	
	/**
	 * Сброс кеша, повторная инициализация при следующем обращении.
	 */
	public static void resetCache()
	{
		mailConfigCacheMap = null;
	}
	
	/**
	 * Инициализация кеша.
	 * @return готовый кеш.
	 */
	private static Map<String, MailConfig> getMailConfigCacheMap()
	{
		if(mailConfigCacheMap == null)
		{
	  	Map<String, MailConfig> map = new HashMap<>();
	  	// If loading fails, the error is logged and an empty or partial map is still cached, so
	  	// lookups return null until resetCache is called.
	  	try(Connection con = Setup.getSetup().getDBConnectionFromPool(); MailConfigDao mailConfigDao = new MailConfigDao(con))
			{
				mailConfigDao.list().forEach(config -> map.put(config.getComponentId()+"_"+config.getModuleId()+"_"+config.getKey(), config));
			}
	  	catch(Exception ex)
	  	{
	  		LogManager.getLogger().error(ex);
	  	}
	  	// resetCache only sets the field to null; the next lookup rebuilds the whole map from the
	  	// database.
	  	mailConfigCacheMap = map;
		}
		return mailConfigCacheMap;
	}
}
