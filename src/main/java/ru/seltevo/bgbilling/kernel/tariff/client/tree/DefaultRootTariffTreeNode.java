/*
 * Base for root nodes that keeps the module id required by ModuleRootTariffTreeNode; the id stays
 * 0 until setModuleId is called.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

public abstract class DefaultRootTariffTreeNode extends DefaultTariffTreeNode
		implements ModuleRootTariffTreeNode {
	protected int moduleId = 0;

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}

	public int getModuleId() {
		return moduleId;
	}

}
