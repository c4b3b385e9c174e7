/*
 * Deletes one row of nas_service_link by its "id", with no check of the id and no event.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Удаление привязки услуги к портам NAS (nas_service_link).
 */
public class ActionDeleteNasService extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM nas_service_link WHERE id=?"))
		{
			// A missing id becomes -1, so nothing is deleted unless a row has that id.
			ps.setInt(1, getIntParameter("id", -1));
			ps.executeUpdate();
		}
	}
}
