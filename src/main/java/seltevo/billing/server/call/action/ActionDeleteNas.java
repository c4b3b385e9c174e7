/*
 * Deletes the NAS "id" of the module "mid" with its configuration rows and service port bindings,
 * then publishes NasListModifiedEvent so listeners learn that the module's NAS list changed.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.modules.call.server.event.NasListModifiedEvent;

/**
 * Удаление NAS модуля с его конфигурациями и привязками услуг к портам.
 */
public class ActionDeleteNas extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		int id = getIntParameter("id", -1);
		// A missing id (default -1) or any value up to 0 is refused before any delete runs.
		if (id <= 0)
			throw new BGIllegalArgumentException();

		// The dependent rows go first and the NAS row last, all keyed by the same id. The binding
		// table has no module suffix, so its rows are matched by nas_id only.
		for (String query : new String[] { "DELETE FROM nas_config_" + mid + " WHERE nas_id=?", "DELETE FROM nas_service_link WHERE nas_id=?",
			"DELETE FROM nas_" + mid + " WHERE id=?" })
		{
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				ps.setInt(1, id);
				ps.executeUpdate();
			}
		}
		// Reached only if all three deletes ran without an exception. The event carries the module
		// and the acting user's id.
		EventProcessor.getInstance().publish(new NasListModifiedEvent(mid, userId.intValue()));
	}
}
