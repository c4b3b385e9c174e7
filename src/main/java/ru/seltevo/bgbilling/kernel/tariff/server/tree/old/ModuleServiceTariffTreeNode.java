/*
 * Forwards a request to its children when its sid equals the positive service id in the node data;
 * a reset without a sid is forwarded too.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import ru.seltevo.common.Utils;

public class ModuleServiceTariffTreeNode extends DefaultTariffTreeNode
{
	private int nodeSid = -1;

	@Override
	public void processRequest(TariffRequest request)
	{
		Integer sid = (Integer) request.getRequestParam("sid");
		String action = (String) request.getRequestParam("action");
		if (action != null && action.equals("reset"))
		{
			if (sid == null || sid.intValue() == nodeSid)
				processForChilds(request);
		}
		else if (sid != null && nodeSid > 0)
		{
			if (sid.intValue() == nodeSid)
				processForChilds(request);
		}
	}

	@Override
	public void init(String data, int deep, int nodeID)
	{
		super.init(data, deep, nodeID);
		// With the fallback -1, only reset requests that carry no sid reach the children.
		this.nodeSid = Utils.parseInt(_data, -1);
	}
}
