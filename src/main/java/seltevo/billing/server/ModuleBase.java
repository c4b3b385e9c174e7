/*
 * Supplies default behaviour for an application module, so a subclass overrides only what it
 * needs. Most contract, lock, serialization and lifecycle callbacks do nothing, and the query
 * callbacks return an empty string, null or an empty list. The one real piece of logic builds web
 * menu items from the module's WebMenu server extension XML, then filters or renames them using
 * per-module setup. Autopayment helpers open a ContractAutopaymentManager on the caller's
 * connection and close it within each call.
 */
package seltevo.billing.server;

import seltevo.billing.server.contract.bean.ContractServiceManager;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.ContractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.contract.function.server.bean.PaymentMethod;
import ru.seltevo.bgbilling.kernel.contract.function.server.bean.PaymentMode;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.WebMenu;
import ru.seltevo.bgbilling.server.WebMenuBase;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Базовый класс модуля.
 *
 */
public abstract class ModuleBase extends WebMenuBase implements ApplicationModule
{
	/**
	 * Stays null until the first getLogger call, which names it after the runtime subclass, so
	 * subclasses should log through getLogger rather than this field.
	 */
	private Logger logger;

	/**
	 * Сериализация данных модуля в xml
	 *
	 * @param con
	 * @param contractId
	 * @param moduleId
	 * @param tables
	 * @param onlyCurrent вывести только текущую информацию
	 * @throws SQLException
	 * @throws XMLStreamException
	 */
	@Override
	public void serializeContract( Connection con, int contractId, int moduleId, XMLStreamWriter tables, boolean onlyCurrent )
			throws SQLException, XMLStreamException
	{
	}

	@Override
	public String getStatus( Connection con, int moduleId, int contractId ) throws BGException
	{
		// An empty string is the default status, meaning the module reports no status text for the
		// contract.
		return "";
	}

	@Override
	public void moduleAction(ServerContext serverContext, int moduleId, Event event) throws Exception {
		// do nothing
	}

	@Override
	public List<ModuleEntity> getObjectEntities( Connection con, int moduleId, int objectId ) throws BGException
	{
		// The default is null, not an empty list, so callers relying on this base behaviour must
		// handle null.
		return null;
	}

	@Override
	public void lockServiceNow( Connection con, int moduleId, ContractRuntime contractRuntime, BigDecimal balance, BigDecimal limit, boolean lightweight ) throws BGException
	{
	}

	@Override
	public void lockService( Connection con, int moduleId, ContractRuntime contractRuntime, BigDecimal balance, BigDecimal limit, boolean lightweight ) throws BGException
	{
	}

	@Override
	public void unlockService( Connection con, int moduleId, ContractRuntime contractRuntime, BigDecimal balance, BigDecimal limit, boolean lightweight ) throws BGException
	{
	}

	@Override
	public void unlockServiceNow( Connection con, int moduleId, ContractRuntime contractRuntime, BigDecimal balance, BigDecimal limit, boolean lightweight ) throws BGException
	{
	}

	/**
	 * Список URL для развёртывания модуля.
	 *
	 * @return
	 */
	@Override
	public List<URL> getDeployment()
	{
		// Collections.emptyList is immutable, so callers cannot add URLs to the default result.
		return Collections.emptyList();
	}

	/**
	 * Запуск модуля.
	 *
	 */
	@Override
	public void start( Connection con, final BGModule module ) throws BGException
	{
	}

	public void deleteContractServices( Connection con, int contractId, int moduleId )
	{
		// Runs on the caller's connection, which this method does not close.
		new ContractServiceManager( con ).deleteContractService( contractId, moduleId );
	}

	/**
	 *
	 * @param con
	 * @param module
	 * @param moduleId
	 * @return
	 * @throws BGException
	 */
	@Override
	public List<MenuItem> getWebMenuItems( Connection con, String module, int moduleId, boolean all )
			throws BGException
	{
		// Returned as is, and empty, when the installed module declares no web menu extension.
		List<MenuItem> webMenuItems = new ArrayList<MenuItem>();

		ModuleSetup moduleSetup = Setup.getSetup().getModuleSetup( moduleId );

		BGInstalledModule installedModule = ModuleCache.getInstance().getInstalledModule( module );
		// The extension element is keyed by the WebMenu class name; without it the module
		// contributes no menu items.
		Element webMenuElement = installedModule.getServerExtensionMap().get( WebMenu.class.getName() );
		if( webMenuElement == null )
		{
			return webMenuItems;
		}

		// Each "item" child becomes one MenuItem unless the visibility rules below skip it.
		for( Element itemElement : XMLUtils.selectElements( webMenuElement, "item" ) )
		{
			MenuItem menuItem = new MenuItem();
			menuItem.setId( Utils.parseInt( itemElement.getAttribute( "id" ) ) );
			String itemTitle = itemElement.getAttribute( "titleDefault" );
			// With all set to true, every item is kept under its titleDefault. Otherwise setup
			// wins: for item id 5, "web.menuItem5=none" hides it, and any other value becomes its
			// title. If the key is absent, defaultVisible="0" hides the item.
			if( !all )
			{
				String itemTitleSetup = moduleSetup.get( "web.menuItem" + menuItem.getId(), null );
				if( itemTitleSetup != null )
				{
					if( "none".equals( itemTitleSetup ) )
					{
						continue;
					}
					itemTitle = itemTitleSetup;
				}
				else if( "0".equals( itemElement.getAttribute( "defaultVisible" ) ) )
				{
					continue;
				}
			}

			menuItem.setTitle( itemTitle );
			menuItem.setIcon( itemElement.getAttribute( "icon" ) );
			menuItem.setDescription( itemElement.getAttribute( "description" ) );
			menuItem.setAction( itemElement.getAttribute( "action" ) );
			// Module name and instance id are stored so the item can be traced back to this module
			// instance.
			menuItem.setModule( module );
			menuItem.setModuleId( moduleId );
			webMenuItems.add( menuItem );
		}

		return webMenuItems;
	}

	protected void enableAutopayment( Document modulePropertyDocument, String moduleName, int moduleId,
			int cid, Connection con, int uid ) throws BGException
	{
		// A null property document leaves the autopayment flag unchanged.
		if( modulePropertyDocument != null )
		{
			// устанавливаем признак автоплатежа
			Element autopayment = XMLUtils.selectElement(
					modulePropertyDocument,
					"data/modules/" + moduleName +"[@mid=" + moduleId + "]" );
			if( autopayment != null )
			{
				try( ContractAutopaymentManager manager = new ContractAutopaymentManager( con, moduleId ) )
				{
					// Only the exact value "on" enables; any other value, including an absent
					// attribute (getAttribute then returns an empty string), disables.
					// Try-with-resources closes the manager even if setEnabled throws.
					manager.setEnabled( cid, "on".equals( autopayment.getAttribute( "enabled" ) ), uid );
				}
			}
		}
	}

	protected void removeAutopayment( int moduleId, int cid, Connection con ) throws BGException
	{
		try( ContractAutopaymentManager manager = new ContractAutopaymentManager( con, moduleId ) )
		{
			// Clears the autopayment data of contract cid for this module instance.
			manager.cleanForContract( cid );
		}
	}

	/**
	 * Платежные методы модуля.
	 *
	 * @param moduleId
	 * @return
	 */
	public List<PaymentMethod> getPaymentMethods( int moduleId )
	{
		// Null by default, meaning the module declares no payment methods.
		return null;
	}

	/**
	 * Метод определяет способ оплаты.
	 *
	 * @return
	 */
	public PaymentMode getPaymentMode()
	{
		// REDIRECT is the default mode; subclasses that pay another way override this.
		return PaymentMode.REDIRECT;
	}

	public Logger getLogger()
	{
		if( logger == null )
		{
			logger = LogManager.getLogger( getClass().getName() );
		}
		return logger;
	}
}
