package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.SQLException;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

/**
 * Получение списка наборов атрибутов из конфигурации модуля (mid)
 * <input />
 * <output>
 * 	<sets>
 * 		элементы списка с id и title
 * 	</sets>
 * </output>
 */
public class ActionAttrSetList extends ActionBase
{

	public void doAction() throws SQLException, BGException
	{
		// Only a positive module id is accepted, because the attribute sets are read from that
		// module's configuration.
		if (mid <= 0) throw new BGIllegalArgumentException();

		Element list = createElement(rootNode, "sets");

		for (Map<String, String> map : moduleSetup.parseObjects("attrset."))
			{
				final int id = Utils.parseInt(map.get("id"));
				final String title = map.get("title");
				// Entries with a non-positive or unparsable id, or a blank title, are skipped
				// rather than listed.
				if ((id > 0) && Utils.notBlankString(title))
				addListItem(list, id, title);
			}
	}
}
