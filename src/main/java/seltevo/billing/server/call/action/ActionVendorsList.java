package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.ParameterMap;

/**
 * Производители NAS для выбора в карточке NAS: "0" - не указан, далее vendor.N.title
 * из конфигурации модуля.
 */
public class ActionVendorsList extends ActionBase
{
	@Override
	public void doAction() throws BGException
	{
		Element vendors = createElement(rootNode, "vendors");
		// Item 0 always comes first, for a NAS with no vendor.
		addListItem(vendors, 0, "Не указан");
		for (Map.Entry<Integer, ParameterMap> e : moduleSetup.subIndexed("vendor.").entrySet())
			addListItem(vendors, e.getKey(), e.getValue().get("title", String.valueOf(e.getKey())));
	}
}
