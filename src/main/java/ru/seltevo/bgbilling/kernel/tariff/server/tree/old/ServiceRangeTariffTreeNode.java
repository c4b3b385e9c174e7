/*
 * Charges usage against a per-contract quantity limit read at init through getServiceAmount from
 * the node's "type" and "col" values, and prices only the portion that still fits. On each request
 * the limit may be scaled by a share parameter picked by mode. Reset forgets a contract's consumed
 * total; init is ignored; any other action runs the children to obtain "cost" and "divisor". The
 * taken quantity is then added to the contract's total, subtracted from the request "amount", and
 * its price is added to "costAmount". lastCid and lastContractAmount cache the last contract's
 * total, so the map and cache must change together.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import seltevo.billing.server.tariff.detail.TariffDetailUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.Utils;

public class ServiceRangeTariffTreeNode
    extends DefaultTariffTreeNode 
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

	/**
	 * Chooses the scaling parameter: 1 uses "part", 2 "part_tariff", 3 "part_tariff_suspended";
	 * any other value leaves the limit unscaled.
	 */
	private int mode;
	/**
	 * Zero means no limit: enableNodeForContract then always passes and the whole amount is taken.
	 */
	private long nodeAmount = 0l;

	/**
	 * Quantity already consumed per contract id.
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
        	nodeAmount = getServiceAmount( type, col );
    }

	@Override
	public void processRequest(TariffRequest request)
	{
		String action = (String)request.getRequestParam("action");
		Long amount = (Long)request.getRequestParam("amount");
		Integer cid = (Integer)request.getRequestParam("cid");

		Float part = null;

		if (action != null)
		{
			// Scaling a local copy keeps the configured limit intact for later requests.
			long nodeAmount = this.nodeAmount;

			if (mode == 1)
			{
				part = (Float)request.getRequestParam("part");
				if (part != null)
				{
					// The cast truncates, e.g. 101 * 0.5f gives 50.
					nodeAmount = (long)(nodeAmount * part);
				}
			}
			else if (mode == 2)
			{
				part = (Float)request.getRequestParam("part_tariff");
				if (part != null)
				{
					nodeAmount = (long)(nodeAmount * part);
				}
			}
			else if (mode == 3)
			{
				part = (Float)request.getRequestParam("part_tariff_suspended");
				if (part != null)
				{
					nodeAmount = (long)(nodeAmount * part);
				}
			}

			if (action.equals(TariffConstants.ACTION_RESET) && cid != null)
			{
				contractAmounts.remove(cid);
				// The cache may hold this contract, so it is cleared along with the map entry.
				lastCid = -1;
				lastContractAmount = 0l;
			}
			else
			{
				if(action.equals( TariffConstants.ACTION_INIT) )
				{
						// Инициализация этим узлом не обрабатывается
						return;
				}
				else
				if( cid != null && amount != null && amount > 0
						&& enableNodeForContract( cid, nodeAmount ) )
				{
					// Объявляем, что этим узлом мы еще не считали
					request.setNoAccepted();

					// Stale values from earlier nodes would otherwise be used as this node's
					// price.
					request.setResponseParam("cost", null);
					request.setResponseParam("divisor", null);

					processForChilds( request );

					Float cost = (Float)request.getResponseParam("cost");
					Long divisor = (Long)request.getResponseParam("divisor");

					if (request.wasAccepted() && cost != null && divisor != null && divisor != 0)
					{
						boolean cidNew = cid.intValue() != lastCid;

						Long maxAmount = cidNew ? contractAmounts.get(cid) : Long.valueOf(lastContractAmount);
						if (maxAmount == null)
							maxAmount = 0l;

						long amountRest = nodeAmount - maxAmount;
						// Example: limit 100, consumed 70, amount 50 gives rest 30, so 30 is taken
						// and 20 stays in the request for later nodes.
						long takedAmount = amountRest <= amount && nodeAmount != 0 ? amountRest : amount;
						// Обновляем данные по лицевому счету
						maxAmount += takedAmount;
						contractAmounts.put(cid, maxAmount);
						lastContractAmount = maxAmount;
						lastCid = cid;

						amount -= takedAmount;
						request.setRequestParam("amount", amount);

						Float costAmount = (Float)request.getResponseParam("costAmount");
						if (costAmount == null)
							costAmount = 0f;

						// Example: 30 taken at cost 2 with divisor 10 adds 6.0.
						float takedCost = takedAmount * cost / divisor;
						costAmount += takedCost;

						request.setResponseParam("costAmount", costAmount);

						request.setAccepted();

						Integer sid = (Integer)request.getRequestParam("sid");

						TariffDetailUtils.processRequest(request, cid, sid, takedAmount, takedCost, nodeAmount, cost, divisor);
					}
				}
			}
		}
		else
		{
			request.addError("Params error! ServiceRangeTariffTreeNode ( action = NULL )");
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
		// Passes when there is no limit, when the contract has no entry yet, or when its consumed
		// total is still below the limit.
		boolean result = true;

		if (nodeAmount != 0)
		{
			boolean cidNew = cid.intValue() != lastCid;

			Long contractAmount = cidNew ? contractAmounts.get(cid) : Long.valueOf(lastContractAmount);
			if (contractAmount != null && contractAmount >= nodeAmount)
			{
				result = false;
			}
		}

		return result;
	}
}
