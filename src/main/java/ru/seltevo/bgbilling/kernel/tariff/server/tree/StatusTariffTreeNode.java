/*
 * Accepts a tariff tree branch when the contract's status on the request date, for the request's
 * object, is one of the status ids listed in the node settings. The status is read through a DAO
 * opened on the request connection and closed by try-with-resources.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class StatusTariffTreeNode
	extends DefaultTariffTreeNode<AbstractTariffRequest<?>, TariffContext>
{
	/**
	 * Список проверяемых статусов.
	 */
	private List<Integer> statusIds = new ArrayList<>();

	public StatusTariffTreeNode(int id, ParameterMap conf)
	{
		super(id, conf);

		// An empty setting leaves the list empty, so the node never accepts.
		statusIds = Utils.toIntegerList(conf.get("status",""));
	}

	@Override
	protected int executeImpl(Long treeNodeId, AbstractTariffRequest<?> tariffRequest, TariffContext tariffContext)
	{
		int contractId = tariffRequest.contractId;

		try (ContractStatusDao contractStatusDao = new ContractStatusDao( tariffRequest.getConnection() ))
		{
			LocalDate date = TimeUtils.convertDateToLocalDate( tariffRequest.getTime().getTime() );
			ContractStatus contractStatus = contractStatusDao.getStatus( contractId, tariffRequest.getObjectId(), date );

			if (contractStatus != null && statusIds.contains( contractStatus.getStatus() ))
				return 1;
		}
		catch(Exception ex)
		{
			// Any failure is logged and counts as a rejection.
			logger.error(ex);
		}
		return 0;
	}
}
