/*
 * Routes a phone-number request down the tariff tree by consuming a matched prefix. init reads the
 * node's prefix, dest and zone settings once. processRequest matches the not-yet-consumed part of
 * the number and stores the remainder in the request for deeper nodes. It then tags dest and zone,
 * lets the children run and marks the request accepted. A "reset" action skips matching and goes
 * straight to the children.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.bgbilling.common.bean.RangeParser;
import ru.seltevo.common.Utils;

public class NPrefixTariffTreeNode extends DefaultTariffTreeNode {
	private RangeParser rangeParser;
	private int dest;
	private int zone;

	public void init(String data, int deep, int nodeId) {
		super.init(data, deep, nodeId);
		Map<String, String> dataHash = getDataInHash();
		try {
			rangeParser = new RangeParser(Utils.maskNull(dataHash.get("prefix")));
			dest = Utils.parseInt(dataHash.get("dest"));
			zone = Utils.parseInt(dataHash.get("zone"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void processRequest(TariffRequest request) {
		String phone = (String) request.getRequestParam("phone");
		String action = (String) request.getRequestParam("action");
		if (action != null && action.equals("reset")) {
			processForChilds(request);
		} else {
			if ((phone != null) && (rangeParser != null)) {
				if (!request.wasAccepted()) {
					String phoneRest = (String) request.getRequestParam("phone_rest");
					// phone_rest is absent until some prefix node has consumed digits, so the
					// first matching level starts from the full phone.
					if (phoneRest == null) {
						phoneRest = phone;
					}
					RangeParser.CheckResult result = rangeParser.checkPrefixWithResult(phoneRest);
					if (result.result) {
						// The matched length is cut off the front; e.g. length 4 on "8495123"
						// leaves "123".
						phoneRest = phoneRest.substring(result.length);

						request.setRequestParam("phone_rest", phoneRest);

						if (dest > 0) {
							request.setResponseParam("dest", dest);
						}

						if (zone > 0) {
							request.setResponseParam("zone", zone);
						}

						processForChilds(request);

						// Acceptance is set only after the children run, so sibling prefix nodes
						// checked later skip the request.
						request.setAccepted();
					}
				}
			}
		}
	}
}
