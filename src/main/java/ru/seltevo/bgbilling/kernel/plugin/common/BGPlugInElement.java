/*
 * Mutable pair that links one extension element in a plugin's XML to the plugin that declared it;
 * BGPluginBase.setDocument fills both fields.
 */
package ru.seltevo.bgbilling.kernel.plugin.common;

import org.w3c.dom.Element;

public class BGPlugInElement {
	private BGPluginBase plugin = null;
	private Element element = null;

	public BGPluginBase getPlugin() {
		return plugin;
	}

	public void setPlugin(BGPluginBase plugin) {
		this.plugin = plugin;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}
}
