/*
 * Finds MailData subclasses by scanning the server mail packages of the kernel, of each installed
 * module of type MODULE and of each plugin, instantiates them, and keeps the instances in a lazily
 * built static map keyed by component name. getMailList returns the list for one component.
 * getMailComponentList turns the map into DTOs for the kernel and for the modules and plugins that
 * have entries. The map is built on first access and is not rebuilt by the shown code.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailComponentDto;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.common.Utils;

/**
 * Кеш доступных шаблонов.
 */
public class MailCache
{
	/**
	 * Null until first access; keys are "kernel", installed module names and plugin keys.
	 */
	private static Map<String, List<MailData>> mailCacheMap = null;

	/**
	 * Получение списка {@link MailData}, найденных в пакете компонента.
	 * @param componentId идентификатор модуля ядра/модуля биллинга/плагина.
	 * @return список {@link MailData} компонента.
	 */
	public static List<MailData> getMailList(String componentId)
	{
		// Returns null for a component that has no instantiable MailData classes.
		return getMailCacheMap().get(componentId);
	}

	/**
	 * Получение списка компонентов, содержащих {@link MailData}.
	 * @return список компонентов.
	 */
	public static List<MailComponentDto> getMailComponentList()
	{
		List<MailComponentDto> componentDtos = new ArrayList<>();
		
		// ядро
		MailComponentDto mailKernel = new MailComponentDto();
		mailKernel.setType("kernel");
		mailKernel.setComponentName("kernel");
		mailKernel.setComponentTitle("Ядро");
		// The kernel entry is always added and its list is read without a null check, so this
		// relies on at least one MailData class existing in the kernel mail package.
		mailKernel.setMailCount(getMailCacheMap().get(mailKernel.getComponentName()).size());
		componentDtos.add(mailKernel);
		
		// модули
		for(BGModule bgModule : ModuleCache.getInstance().getModulesList())
		{
			BGInstalledModule bgInstalledModule = bgModule.getInstalledModule();
			// Looked up by installed module name, the same key used when the map was built.
			List<MailData> datas = getMailCacheMap().get(bgInstalledModule.getName());
			if(datas != null && ! datas.isEmpty())
			{
				MailComponentDto dto = new MailComponentDto();
				dto.setType("module");
				dto.setComponentName(bgInstalledModule.getName());
				dto.setComponentTitle(bgModule.getGuiTitle());
				// Only module entries carry a module id.
				dto.setModuleId(bgModule.getId());
				dto.setMailCount(datas.size());
				componentDtos.add(dto);
			}
		}
		
		// плагины
		for(Map.Entry<String, BGPluginServer> entry : BGPluginManagerServer.getManager().getPluginsMap().entrySet())
		{
			List<MailData> datas = getMailCacheMap().get(entry.getKey());
			if(datas != null && ! datas.isEmpty())
			{
				MailComponentDto dto = new MailComponentDto();
				dto.setType("plugin");
				dto.setComponentName(entry.getKey());
				dto.setComponentTitle(entry.getValue().getName());
				dto.setMailCount(datas.size());
				componentDtos.add(dto);
			}
		}
		
		return componentDtos;
	}
	
	/**
	 * Инициализация кеша.
	 * @return готовый кеш.
	 */
	private static Map<String, List<MailData>> getMailCacheMap()
	{
	    // The map is filled locally and assigned to the field only once it is complete.
	    if (mailCacheMap == null)
	    {
	      Map<String, List<MailData>> map = new HashMap<>();
	      // ядро
        addMailData("ru.seltevo.bgbilling.kernel.admin.mail.server.mail", "kernel", map);
	      // модули
	      for(BGInstalledModule bgInstalledModule : ModuleCache.getInstance().getInstalledModulesList())
	      {
	        // Only components of type MODULE are scanned, in their server package plus ".mail".
	        if (bgInstalledModule.getType() == ComponentType.MODULE)
	        {
            addMailData(bgInstalledModule.getPackageServer() + ".mail", bgInstalledModule.getName(), map);
	        }
	      }
	      // плагины
	      for(Map.Entry<String, BGPluginServer> entry : BGPluginManagerServer.getManager().getPluginsMap().entrySet())
	      {
          addMailData(entry.getValue().getPackServer() + ".mail", entry.getKey(), map);
	      }

	      mailCacheMap = map;
	    }
	    return mailCacheMap;
	}
	
	/**
	 * Сканирование java-пакета на наличие классов, унаследованных от {@link MailData}, и добавление в кеш.
	 * @param packageName имя пакета для сканирования.
	 * @param componentName имя компонента, под которым список сохраняется в кеше.
	 * @param map таблица с сопоставленными списками {@link MailData}.
	 */
	private static void addMailData(String packageName, String componentName, Map<String, List<MailData>> map)
	{
		for(Class<?> clazz : Utils.getClassList(packageName))
		{
			// Instances that fail to construct are logged and skipped, so the lists hold only the
			// classes that could be created.
			if(MailData.class.isAssignableFrom(clazz))
			{
				try
				{
					String componentId = componentName;
					MailData mailData = Utils.newInstance(clazz.getName(), MailData.class);
					
					List<MailData> mailDatas = map.get(componentId);
					// A list is created on the first class found for a component, so components
					// with nothing found have no key at all.
					if(mailDatas == null)
					{
						mailDatas = new ArrayList<>();
						map.put(componentId, mailDatas);
					}
					mailDatas.add(mailData);
				}
				catch(Exception ex)
				{
					LogManager.getLogger().error(ex);
				}
			}
		}
	}
}
