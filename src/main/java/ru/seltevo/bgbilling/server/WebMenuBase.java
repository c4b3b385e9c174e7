/*
 * Builds web menu items for a module from the item elements of the WebMenu extension in that
 * module's plugin. Unless every item is requested, it filters and retitles them through the plugin
 * setup. The result keeps the order of the item elements, and it is empty when the plugin declares
 * no such extension. The contract menu defaults to the same list, and subclasses can narrow it
 * with disableContractWebMenuItems.
 */
package ru.seltevo.bgbilling.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class WebMenuBase
	implements WebMenu
{
	@Override
	public final List<MenuItem> getWebMenuItems(Connection con, String module, int moduleId)
		throws BGException
	{
		return getWebMenuItems( con, module, moduleId, false );
	}

	/**
	 * With all set to true, every item is returned under its titleDefault, and both setup
	 * overrides and defaultVisible are ignored.
	 */
	public List<MenuItem> getWebMenuItems(Connection con, String module, int moduleId, boolean all)
		throws BGException
	{
		List<MenuItem> list = new ArrayList<MenuItem>();

		final Preferences pluginSetup = BGPluginManagerServer.getManager().getPlugin( module ).getSetup();

		final BGPlugInElement extension = BGPluginManagerServer.getManager().getExtension( module, WebMenu.class.getName() );
		if( extension != null )
		{
			for( final Element itemElement : XMLUtils.selectElements( extension.getElement(), "item" ) )
			{
				MenuItem menuItem = new MenuItem();
				menuItem.setId( Utils.parseInt( itemElement.getAttribute( "id" ) ) );

				String title = itemElement.getAttribute( "titleDefault" );
				if( !all )
				{
					// пункт меню можно отключить через параметры модуля
					final String webMenuItemtitle = pluginSetup.get( "web.menuItem" + menuItem.getId(), null );

					if( webMenuItemtitle != null )
					{
						if( "none".equals( webMenuItemtitle ) )
						{
							// никогда не добавляем
							continue;
						}
						// переопределен заголовок
						title = webMenuItemtitle;
					}
					else if( "0".equals( itemElement.getAttribute( "defaultVisible" ) ) )
					{
						// по умолчанию не добавляем
						continue;
					}
				}

				menuItem.setTitle( title );
				menuItem.setModule( module );
				menuItem.setModuleId( moduleId );
				menuItem.setAction( itemElement.getAttribute( "action" ) );
				menuItem.setIcon( itemElement.getAttribute( "icon" ) );
				menuItem.setCssClass( itemElement.getAttribute( "cssClass" ) );
				menuItem.setDescription( itemElement.getAttribute( "description" ) );
				list.add( menuItem );
			}
		}
		return list;
	}



	@Override
	public List<MenuItem> getContractWebMenuItems(Connection con, String module, int moduleId, int contractId )
		throws BGException
	{
		// contractId is not used here, so the default contract menu equals the general filtered
		// menu.
		return getWebMenuItems( con, module, moduleId );
	}

	/**
	 * Убирает из списка пункты меню, которые надо заблокировать
	 * @param list список из которого надо убрать пункты
	 * @param disableIds идентификаторы пунктов меню, которые надо заблокировать
	 */
	protected List<MenuItem> disableContractWebMenuItems(List<MenuItem> list, Set<Integer> disableIds){
		// Returns a new list and leaves the input unchanged. A null list gives an empty result,
		// and a null set disables nothing.
		List<MenuItem> menuItems = new ArrayList<>();
		if(list != null) {
			for (MenuItem menuItem : list) {
				if(disableIds == null || !disableIds.contains(menuItem.getId())) {
					menuItems.add(menuItem);
				}
			}
		}
		return menuItems;
	}
}
