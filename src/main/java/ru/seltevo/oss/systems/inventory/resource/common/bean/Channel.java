/*
 * Resource bean that shows itself in the GUI by its own toString text.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import ru.seltevo.common.model.GuiTitlable;

public class Channel
	implements Resource, GuiTitlable
{
	@Override
	public String getGuiTitle()
	{
		return toString();
	}
}
