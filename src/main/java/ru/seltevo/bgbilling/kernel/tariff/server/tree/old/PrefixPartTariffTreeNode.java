/*
 * Regex counterpart of NPrefixTariffTreeNode. The prefix setting is compiled as a pattern anchored
 * at the start. A match strips its text from phone_rest, sets positive dest and zone, runs the
 * children and then marks the request accepted.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.common.Utils;

public class PrefixPartTariffTreeNode extends DefaultTariffTreeNode {
	private Pattern pattern;
	// Внутренний код направления
	private int dest;
	// внутренний код зоны узла
	private int zone;

	public void init(String data, int deep, int nodeID) {
		super.init(data, deep, nodeID);
		Map<String, String> dataHash = getDataInHash();
		String prefix = dataHash.get("prefix");

		if (prefix != null) {
			try {
				// Wrapping anchors the match and keeps alternations whole; e.g. 495|499 becomes
				// ^(495|499).
				pattern = Pattern.compile("^(" + prefix + ")");
			} catch (Exception ex) {
				// A bad pattern leaves pattern null, so only resets pass through this node.
				System.err.println("Error prefix compile: " + prefix);
			}
		}

		dest = Utils.parseInt(dataHash.get("dest"), 0);
		zone = Utils.parseInt(dataHash.get("zone"), 0);
	}

	public void processRequest(TariffRequest request) {

		String phone = (String) request.getRequestParam("phone");
		String action = (String) request.getRequestParam("action");
		if (action != null && action.equals("reset")) {
			processForChilds(request);
		} else {
			if ((phone != null) && (pattern != null)) {
				// Once an earlier sibling has accepted, later prefix nodes do nothing.
				if (request.wasAccepted()) {
					return;
				}

				String phoneRest = (String) request.getRequestParam("phone_rest");

				if (phoneRest == null) {
					phoneRest = phone;
				}

				Matcher m = pattern.matcher(phoneRest);

				if (m.find()) {
					// group(0) is the whole matched text; e.g. ^(495) on "4951234" leaves "1234"
					// in phone_rest.
					String eqPart = m.group(0);

					phoneRest = phoneRest.substring(eqPart.length());

					request.setRequestParam("phone_rest", phoneRest);

					if (dest > 0) {
						request.setResponseParam("dest", dest);
					}

					if (zone > 0) {
						request.setResponseParam("zone", zone);
					}

					processForChilds(request);

					request.setAccepted();
				}
			}
		}
	}
}
