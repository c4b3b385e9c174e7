/*
 * Forwards a request to its children when its sid is in the node's "sids" list; reset requests are
 * also forwarded when they carry no sid.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.Utils;

public class ModuleMultiServiceTariffTreeNode extends DefaultTariffTreeNode
{
	private Set<Integer> sids = Collections.synchronizedSet(new HashSet<Integer>());

	@Override
	public void init(String data, int deep, int nodeId)
	{
		super.init(data, deep, nodeId);

		Map<String, String> dataHash = getDataInHash();
		// Duplicate ids in the list collapse into one entry of the set.
		List<Integer> sids = Utils.toIntegerList(dataHash.get("sids"));
		this.sids.addAll(sids);
	}

	@Override
	public void processRequest(TariffRequest request)
	{
		Integer sid = (Integer) request.getRequestParam("sid");
		String action = (String) request.getRequestParam("action");
		if (action != null && action.equals("reset"))
		{
			if (sid == null || sids.contains(sid))
				processForChilds(request);
		}
		else if (sid != null && sids.contains(sid))
		{
			processForChilds(request);
		}
	}
}
