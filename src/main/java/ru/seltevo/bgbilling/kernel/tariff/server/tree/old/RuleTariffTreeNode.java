/*
 * Writes the configured set_id into inp_rule_id on every request and accepts the request only for
 * the getRule action; children are never called.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.common.Utils;

public class RuleTariffTreeNode extends DefaultTariffTreeNode {
	private int ruleId;

	/**
	 * Узел, передающий ID правила (параметр узла set_id) в параметр ответа
	 * inp_rule_id.
	 */
	public void init(String data, int deep, int nodeId) {
		super.init(data, deep, nodeId);
		Map<String, String> dataHash = getDataInHash();
		ruleId = Utils.parseInt(dataHash.get("set_id"));
	}

	public void processRequest(TariffRequest request) {
		request.setResponseParam("inp_rule_id", ruleId);
		String action = (String) request.getRequestParam("action");
		if (action != null && action.equals("getRule")) {
			request.setAccepted();
		}
	}
}
