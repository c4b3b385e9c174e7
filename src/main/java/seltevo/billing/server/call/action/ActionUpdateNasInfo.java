/*
 * Creates or updates a NAS row in nas_<mid> from the request parameters. It then publishes a
 * NasListModifiedEvent for that module so that listeners learn the NAS list changed. An id of 0
 * selects the insert and a positive id updates that row. Both statements write the same ten
 * columns in the same order.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.call.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.modules.call.server.event.NasListModifiedEvent;
import ru.seltevo.common.TimeUtils;

public class ActionUpdateNasInfo extends ActionBase
{
	@Override
	public void doAction()
		throws SQLException, BGException
	{
		int mid = getIntParameter("mid", -1);
		int id = getIntParameter("id", 0);
		String title = getParameter("title");
		String secret = getParameter("secret");
		// A missing or unparsable address converts to the 0 fallback, which the check below then
		// rejects.
		long addr = IPUtils.convertStringIPtoLong(getParameter("addr", ""), 0L);
		Date date1 = getDateParameter("date1");
		Date date2 = getDateParameter("date2");
		String comment = getParameter("comment");
		int config = getIntParameter("config", -1);
		String common_config = getParameter("common_config", "");
		String script = getParameter("script", "");
		// Invalid input throws BGIllegalArgumentException rather than returning quietly. The
		// dates, config, common_config, vendor and script are not checked.
		if ((id < 0) || (title == null) || (secret == null) || (addr <= 0L) || (mid < 0) || (comment == null))
			throw new BGIllegalArgumentException();
		String query;
		int vendor = getIntParameter("vendor", 0);
		PreparedStatement ps;
		if (id == 0)
		{
			query = "INSERT INTO nas_" + mid
				+ " ( identifier, secret, ipaddr,  date1, date2, comment, config_id, common_config_id, vendor, script  ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

			ps = con.prepareStatement(query);
			ps.setString(1, title);
			ps.setString(2, secret);
			ps.setLong(3, addr);
			ps.setDate(4, TimeUtils.convertDateToSqlDate(date1));
			ps.setDate(5, TimeUtils.convertDateToSqlDate(date2));
			ps.setString(6, comment);
			ps.setInt(7, config);
			// common_config is stored as the raw string. ActionNasInfo later parses it into the
			// set of shared config ids.
			ps.setString(8, common_config);
			ps.setInt(9, vendor);
			ps.setString(10, script);
			ps.executeUpdate();
			ps.close();
		}
		else
		{
			query = "UPDATE nas_" + mid
				+ " SET identifier=?, secret=?, ipaddr=?, date1=?, date2=?, comment=?, config_id=?, common_config_id=?, vendor=?, script=? WHERE id=?";
			ps = con.prepareStatement(query);
			ps.setString(1, title);
			ps.setString(2, secret);
			ps.setLong(3, addr);
			ps.setDate(4, TimeUtils.convertDateToSqlDate(date1));
			ps.setDate(5, TimeUtils.convertDateToSqlDate(date2));
			ps.setString(6, comment);
			ps.setInt(7, config);
			ps.setString(8, common_config);
			ps.setInt(9, vendor);
			ps.setString(10, script);
			ps.setInt(11, id);
			ps.executeUpdate();
			ps.close();
		}
		
		// The event is published only after the write has run. A publish failure is logged and not
		// rethrown, so the saved change stands and the caller gets no error.
		try
		{
    		EventProcessor.getInstance().publish(
    			new NasListModifiedEvent(mid, userId.intValue())
    		);
		}
		catch(BGException e)
		{
			log.error(e.getMessage(), e);
		}
	}
}
