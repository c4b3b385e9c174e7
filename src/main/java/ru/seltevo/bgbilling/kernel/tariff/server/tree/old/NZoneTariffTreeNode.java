/*
 * Runs children only when the zone left in the response by a prefix node equals this node's zone,
 * or on reset.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.common.Utils;

public class NZoneTariffTreeNode extends DefaultTariffTreeNode {
	/** внутренний код зоны узла */
	private int zone;

	public void init(String data, int deep, int nodeId) {
		super.init(data, deep, nodeId);
		Map<String, String> map = getDataInHash();
		zone = Utils.parseInt(map.get("zone"), 0);
	}

	public void processRequest(TariffRequest request) {
		String action = (String) request.getRequestParam("action");
		Integer requestZone = (Integer) request.getResponseParam("zone");
		// A missing response zone never matches.
		if( (requestZone != null && requestZone == zone) ||
		(action != null && action.equals("reset"))) {
			// Clears the acceptance left by the prefix match before the children run.
			request.setNoAccepted();
			processForChilds(request);
		}
	}
}
