/*
 * Customer view of a contract's notifications: the page, the list, a single notification and
 * deletion. Viewing and deleting act only on a notification whose contract matches the current
 * contract. Viewing an unread notification marks it read and saves it. delete() ends by calling
 * list(), so the response is the refreshed list.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.plugins.notification.common.bean.ContractNotification;
import ru.seltevo.bgbilling.plugins.notification.server.bean.ContractNotificationDao;

public class ActionNotification
	extends AbstractAction
{
	public ActionNotification()
	{
		super( "contract" );
	}

	@Override
	public void execute()
		throws BGException
	{
		setResultParam( "pageTitle", getPageTitle( 2, moduleName ) );
		setResultParam( "jspPage", "contract/notification.jsp" );
	}

	public void list()
		throws BGException
	{
		try( ContractNotificationDao contractNotificationDao = new ContractNotificationDao( con ) )
		{
			setResultParam( "notificationList", contractNotificationDao.list( contractId ) );
		}

		requestDispatcher( moduleName, "notification_list" );
	}

	public void notification()
		throws BGException
	{
		int id = req.getInt( "id", -1 );
		try( ContractNotificationDao contractNotificationDao = new ContractNotificationDao( con ) )
		{
			if( id != -1 )
			{
				ContractNotification contractNotification = contractNotificationDao.get( id );
				// The view first gets the bare id, which is replaced by the notification object
				// only when it belongs to this contract.
				setResultParam( "contractNotification", id );

				if( contractNotification != null && contractNotification.getContractId() == contractId )
				{
					setResultParam( "contractNotification", contractNotification );

					// Only unread notifications are updated, so viewing one again writes nothing.
					if( !contractNotification.isRead() )
					{
						contractNotification.setRead( true );
						contractNotificationDao.update( contractNotification );
					}
				}
			}
		}

		requestDispatcher( moduleName, "notification_item" );
	}

	public void delete()
		throws BGException
	{
		try(  ContractNotificationDao contractNotificationDao = new ContractNotificationDao( con ) )
		{
			int id = req.getInt( "id", -1 );
			ContractNotification contractNotification = contractNotificationDao.get( id );

			if( contractNotification != null && contractNotification.getContractId() == contractId )
			{
				contractNotificationDao.delete( id );
			}
		}

		// The list is rendered again whether or not anything was deleted.
		list();
	}
}
