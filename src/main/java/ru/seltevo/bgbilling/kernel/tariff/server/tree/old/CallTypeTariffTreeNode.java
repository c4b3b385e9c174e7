/*
 * Passes the request to its children only if no node has accepted it yet and its call_type equals
 * the positive number in the node's data.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import ru.seltevo.common.Utils;

public class CallTypeTariffTreeNode extends DefaultTariffTreeNode
{
	@Override
	public void processRequest(TariffRequest request)
	{
		if (!request.wasAccepted())
		{
			Integer callType = (Integer) request.getRequestParam("call_type");
			int nodeCallType = Utils.parseInt(_data, -1);
			if (callType != null && nodeCallType > 0)
			{
				if (callType.intValue() == nodeCallType)
					processForChilds(request);
			}
		}
	}
}
