/*
 * Builds once and then serves a static map from component name to instances of each BGTableInfo
 * class found in that component's table package. The kernel package is stored under "kernel", each
 * installed component of type MODULE under its name, and each plugin under its map key.
 * getTableList hands out the stored instances, and getTableComponentList summarises the components
 * and their table counts for the service. The map is built on first use and never rebuilt
 * afterwards, so components added later are not picked up.
 */
package ru.seltevo.bgbilling.kernel.table.server.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;
import ru.seltevo.common.Utils;

/**
 * Кеш информирований
 */
public class TableCache
{
	/**
	 * Кеш информирований, ключом которого идентификатор компоненты
	 */
	private static Map<String, List<BGTableInfo>> tableCacheMap = null;

	/**
	 * Информирования компоненты
	 *
	 * @param component
	 *            - Имя компоненты
	 * @return информирования компоненты
	 */
	public static List<BGTableInfo> getTableList(String component)
	{
		// Returns null for a component without table classes; otherwise returns the stored list
		// itself, so all callers share the same table instances.
		return getTableCacheMap().get( component );
	}

	public static List<TableComponentDto> getTableComponentList()
	{
		List<TableComponentDto> componentDtos = new ArrayList<>();

		TableComponentDto tableKernel = new TableComponentDto();
		tableKernel.setType( "kernel" );
		tableKernel.setComponentName( "kernel" );
		tableKernel.setComponentTitle( "Ядро" );
		// The kernel entry always comes first and is added unconditionally; its count requires
		// that at least one kernel table class was loaded.
		tableKernel.setTableCount( getTableCacheMap().get( tableKernel.getComponentName() ).size() );
		componentDtos.add( tableKernel );

		// модули, информирования
		for( BGModule module : ModuleCache.getInstance().getModulesList() )
		{
			BGInstalledModule installedModule = module.getInstalledModule();
			List<BGTableInfo> tables = getTableCacheMap().get( installedModule.getName() );
			if( tables != null && !tables.isEmpty() )
			{
				TableComponentDto dto = new TableComponentDto();
				dto.setType( "module" );
				dto.setComponentName( installedModule.getName() );
				dto.setComponentTitle( module.getGuiTitle() );
				// Only module entries get a module id; kernel and plugin entries keep 0.
				dto.setModuleId( module.getId() );
				dto.setTableCount( tables.size() );
				componentDtos.add( dto );
			}
		}

		// плагины, информирования
		for( Map.Entry<String, BGPluginServer> entry : BGPluginManagerServer.getManager().getPluginsMap().entrySet() )
		{
			List<BGTableInfo> tables = getTableCacheMap().get( entry.getKey() );
			if( tables != null && !tables.isEmpty() )
			{
				TableComponentDto dto = new TableComponentDto();
				dto.setType( "plugin" );
				dto.setComponentName( entry.getKey() );
				dto.setComponentTitle( entry.getValue().getName() );
				dto.setTableCount( tables.size() );

				componentDtos.add( dto );
			}
		}

		return componentDtos;
	}

	/**
	 * @return Таблица с информированиями
	 */
	private static Map<String, List<BGTableInfo>> getTableCacheMap()
	{
		if( tableCacheMap == null )
		{
			// The map is filled in a local variable and assigned to the field only after all
			// loading finishes, so if loading throws, the field stays null and the next call tries
			// again.
			Map<String, List<BGTableInfo>> map = new HashMap<>();
			// загружаем информирования ядра
			fillTables( "ru.seltevo.bgbilling.kernel.table.server.table", "kernel", map );

			// загружаем информирования модулей
			for( BGInstalledModule installedModule : ModuleCache.getInstance().getInstalledModulesList() )
			{
				// Only components of type MODULE are scanned, in the "table" subpackage of the
				// module's server package.
				if( installedModule.getType() == ComponentType.MODULE )
				{
					fillTables( installedModule.getPackageServer() + ".table", installedModule.getName(), map );
				}
			}

			// загружаем информирования плагинов
			for( Map.Entry<String, BGPluginServer> entry : BGPluginManagerServer.getManager().getPluginsMap().entrySet() )
			{
				fillTables( entry.getValue().getPackServer() + ".table", entry.getKey(), map );
			}

			tableCacheMap = map;
		}

		return tableCacheMap;
	}

	/**
	 * Заполнение информирований для компоненты
	 *
	 * @param packageName
	 *            - Пакет с информированиями компоненты
	 * @param component
	 *            - Имя компоненты
	 * @param map
	 *            - Таблица для хранения информарований
	 */
	private static void fillTables(String packageName, String component, Map<String, List<BGTableInfo>> map)
	{
		for( Class<?> serviceClass : Utils.getClassList( packageName ) )
		{
			// Interfaces or abstract classes in the package also pass this check; their
			// instantiation then fails and is logged by the catch below.
			if( BGTableInfo.class.isAssignableFrom( serviceClass ) == false )
				continue;

			try
			{
				String componentId = component;
				BGTableInfo tableData = Utils.newInstance( serviceClass.getName(), BGTableInfo.class );

				// A list is created only on the first successful instance, so a component whose
				// classes all fail gets no key, and getTableList returns null for it.
				List<BGTableInfo> tableDatas = map.get( componentId );
				if( tableDatas == null )
				{
					tableDatas = new ArrayList<BGTableInfo>();
					map.put( componentId, tableDatas );
				}
				tableDatas.add( tableData );
			}
			catch( Exception e )
			{
				// A failing class is logged and skipped, and the rest of the package still loads.
				LogManager.getLogger().error( e );
			}
		}
	}
}
