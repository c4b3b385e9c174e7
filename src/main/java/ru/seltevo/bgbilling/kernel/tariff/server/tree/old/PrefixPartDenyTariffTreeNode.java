/*
 * Leaf node that sets prefix_deny to yes and clears acceptance, without reading the request or
 * calling children.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

public final class PrefixPartDenyTariffTreeNode extends DefaultTariffTreeNode {

	@Override
	public void init(String data, int deep, int nodeID) {
		super.init(data, deep, nodeID);
	}

	@Override
	public void processRequest(TariffRequest request) {
		// помещаем единственный параметр
		request.setResponseParam("prefix_deny", "yes");
		// запрещаем
		request.setNoAccepted();
	}
}
