/*
 * Runs its children and records its positive destination number as the "dest" response parameter
 * only when that run raised the request's relevance.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import ru.seltevo.common.Utils;

public class DestTariffTreeNode extends DefaultTariffTreeNode
{
	public void processRequest(TariffRequest request)
	{
		int dest = Utils.parseInt(_data, -1);
		if (dest > 0)
		{
			int relBefore = request.getRelevance();
			processForChilds(request);
			int relAfter = request.getRelevance();
			if (relAfter > relBefore)
				request.setResponseParam("dest", Integer.valueOf(dest));
		}
	}
}
