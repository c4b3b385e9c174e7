/*
 * Directory entry for a contract status, an id with a title, registered through the DirectoryItem
 * annotation with ContractStatusService and no change event.
 */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;

/**
 * Статусы договора.
 */
@DirectoryItem(
		serviceClass = ContractStatusService.class,
		eventClass = DirectoryItem.NO_EVENT.class)
public class Status
extends IdTitle
{
	public Status()
	{
	}

	public Status( int id, String title )
	{
		super( id, title );
	}

	@Override
	public String getGuiTitle()
	{
		return title;
	}
}
