/*
 * Loads nas_list into a set at init and publishes that set as request parameter nas_set on every
 * request; children are never called.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.Utils;

public class NasFilterTariffTreeNode extends DefaultTariffTreeNode {
	/** Список кодов NAS-ов, передаваемый в запрос */
	private Set<Integer> nasSet = Collections.synchronizedSet(new HashSet<Integer>());

	public void init(String data, int deep, int nodeId) {
		super.init(data, deep, nodeId);
		Map<String, String> dataHash = getDataInHash();
		List<Integer> nases = Utils.toIntegerList(dataHash.get("nas_list"));
		this.nasSet.addAll(nases);
	}

	public void processRequest(TariffRequest request) {
		request.setRequestParam("nas_set", nasSet);
	}
}
