/*
 * Clears the label bit 0x2 from process in the month's source_data table for each source and hour
 * of the given date, the reverse of ActionAddLabel. Unlike that action it never inserts, so pairs
 * without a row are left as they are, and the other bits of process are kept.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionDeleteLabel extends ActionBase
{

    @Override
    public void doAction() throws SQLException
    {
        Date date = getDateParameter("date", null);
        String source = getParameter("source");
        String hour = getParameter("hour");

        if( date == null || source == null || hour == null )
            return;

        List<String> sourceValues = Utils.toList(source);
        List<String> hourValues = Utils.toList(hour);
        int s, ss, h, hh;
        long time;
        String query;

        // The mask 0xFFFFFFFD keeps every bit but 0x2, e.g. process 3 becomes 1.
        query = "UPDATE source_data_" + TimeUtils.format(date,"yyyyMM") + " SET process=process & 0xFFFFFFFD WHERE source_id=? AND dt=?";
        PreparedStatement ps = con.prepareStatement(query);

        for (s = 0; s < sourceValues.size(); s++) {
            ss = Utils.parseInt( sourceValues.get(s), -1);
            if (ss == -1)
                continue;

            ps.setInt(1, ss);

            // The calendar restarts from the date for each source; only the hour is replaced
            // below, so minutes and seconds come from the date parameter.
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);

            for (h = 0; h < hourValues.size(); h++) {
                hh = Utils.parseInt( hourValues.get(h), -1);
                if (hh == -1)
                    continue;

                calendar.set(Calendar.HOUR_OF_DAY, hh);
                time = calendar.getTime().getTime();

                ps.setTimestamp(2, new Timestamp(time));
                ps.executeUpdate();
            }
        }
        ps.close();
    }
}
