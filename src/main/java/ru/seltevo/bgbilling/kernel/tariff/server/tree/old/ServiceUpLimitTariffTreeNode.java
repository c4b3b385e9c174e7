package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.Utils;

/**
* Обработчик дочерней вершины дерева ServiceUpLimitTariffTreeItem
* 
*/
public class ServiceUpLimitTariffTreeNode extends DefaultTariffTreeNode
{
	private final static boolean debug = false;
	
	/**
	 * ИД еще не определен.
	 */
	private int lastCid = -1;
	/**
	 * Сумма по лицевому счету еще не матчендигована (всегда ноль).
	 */
	private long lastContractAmount = 0l;
	
	private int mode;
	private long topAmount = 0l;

	/**
	 * Map <contract_code, node_usage>
	 */
	private Map<Integer, Long> contractAmounts = Collections
			.synchronizedMap(new HashMap<Integer, Long>(100, 20.0f));

	@Override
	public void init(String dataStr, final int deep, final int nodeID)
    {
        super.init( dataStr, deep, nodeID );

        Map<String, String> data = getDataInHash();

        final int type = Utils.parseInt( data.get( "type" ), -1 );
        final long col = Utils.parseLong( data.get( "col" ), -1 );
        mode = Utils.parseInt(data.get("mode"), 0);

        if( type >= 0 && col >= 0 )
            topAmount = getServiceAmount( type, col );
    }

	@Override
	public void processRequest(TariffRequest request)
	{
		String action = (String)request.getRequestParam("action");
		Integer cid = (Integer)request.getRequestParam("cid");
		Long amount = (Long)request.getRequestParam("amount");

		Float part = null;

		// Both action and cid are required here; when either is missing an error is recorded and
		// nothing else happens.
		if (action != null && cid != null)
		{
			// A local copy, scaled by the part factor chosen by mode, as in
			// ServiceRangeTariffTreeNode.
			long topAmount = this.topAmount;

			if (mode == 1)
			{
				part = (Float)request.getRequestParam("part");
				if (part != null)
				{
					topAmount = (long)(topAmount * part);
				}
			}
			else if (mode == 2)
			{
				part = (Float)request.getRequestParam("part_tariff");
				if (part != null)
					topAmount = (long)(topAmount * part);
			}
			else if (mode == 3)
			{
				part = (Float)request.getRequestParam("part_tariff_suspended");
				if (part != null)
					topAmount = (long)(topAmount * part);
			}
			
			
			
			// On init, usage is added to the contract's total up to the limit, and no children are
			// called. Example: limit 100, used 90, amount 30 adds 10.
			if( action.equals(TariffConstants.ACTION_INIT) )
			{
				// Обновлять данные по лицевому счету до максимального значения по этому дереву
				if( amount != null && amount > 0 )
				{
					boolean cidNew = cid.intValue() != lastCid;
	
					Long contractAmount = cidNew ? contractAmounts.get(cid) : Long.valueOf(lastContractAmount);
					if (contractAmount == null)
						contractAmount = 0l;

					long amountRest = topAmount - contractAmount;
					long takedAmount = amountRest <= amount && topAmount != 0 ? amountRest : amount;
					// Обновляем данные по лицевому счету
					contractAmount += takedAmount;
					contractAmounts.put(cid, contractAmount);

					lastCid = cid;
					lastContractAmount = contractAmount;
				}
			}
			else 
			if (action.equals(TariffConstants.ACTION_RESET))
			{
				// Unlike ServiceRangeTariffTreeNode, reset here also goes on to the children.
				// lastCid is cleared, so the next request reads the contract's total from the map.
				contractAmounts.remove(cid);
				lastCid = -1;
				processForChilds(request);
			}
			else
			{
				// Children are called only while the limit is not reached and no earlier node has
				// accepted the request.
				if (enableNodeForContract(cid, topAmount) && !request.wasAccepted())
				{
					processForChilds(request);
				}
			}
		}
		else
		{
			request.addError("Params error! ServiceUpLimitTariffTreeNode::processRequest()");
		}
	}

	/**
	 * @param cid код лицевого счета.
	 * @param nodeAmount макс. сумма по контракту в рамках данного тарифа.
	 * @return true-если еще не израсходована сумма в рамках данного контракта,
	 *         false - в противном случае.
	 */
	private boolean enableNodeForContract(Integer cid, long nodeAmount)
	{
		boolean result = true;

		if (nodeAmount != 0)
		{
			boolean cidNew = cid.intValue() != lastCid;

			Long contractAmount = cidNew ? contractAmounts.get(cid) : Long.valueOf(lastContractAmount);
			if (contractAmount != null && contractAmount >= nodeAmount)
			{
				result = false;
			}
			// This check also refreshes the last-contract cache. A contract with no entry is
			// cached as 0.
			lastCid = cid;
			lastContractAmount = contractAmount != null ? contractAmount : 0;
		}

		return result;
	}
}
