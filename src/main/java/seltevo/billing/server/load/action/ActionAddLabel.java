/*
 * Marks hours of sources as labelled by setting bit 0x2 of process in the month's source_data
 * table, which TestLoadAndProcess counts as both loaded and processed. Each source id is paired
 * with each hour of the given date, and an hour with no row gets a new row whose process is 2.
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

public class ActionAddLabel extends ActionBase {

    @Override
    public void doAction() throws SQLException {
        Date date = getDateParameter("date", null);
        String source = getParameter("source");
        String hour = getParameter("hour");

        // Any missing parameter ends the action without changes.
        if (date == null || source == null || hour == null) {
            return;
        }
        List<String> sourceValues = Utils.toList(source);
        List<String> hourValues = Utils.toList(hour);
        int s, ss, h, hh;
        long time;

        String query = "UPDATE source_data_" + TimeUtils.format(date, "yyyyMM") + " SET process=process | 2 WHERE source_id=? AND dt=?";
        PreparedStatement psUpdate = con.prepareStatement(query);

        query = "INSERT INTO source_data_" + TimeUtils.format(date, "yyyyMM") + " ( source_id, dt, process ) VALUES ( ?, ?, 2 )";
        PreparedStatement psInsert = con.prepareStatement(query);

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        for (s = 0; s < sourceValues.size(); s++) {
            ss = Utils.parseInt(sourceValues.get(s), -1);
            // Values that fail to parse become -1 and are skipped, so one bad entry does not stop
            // the rest.
            if (ss == -1) {
                continue;
            }

            psUpdate.setInt(1, ss);
            psInsert.setInt(1, ss);

            for (h = 0; h < hourValues.size(); h++) {
                hh = Utils.parseInt(hourValues.get(h), -1);
                if (hh == -1) {
                    continue;
                }

                // Only the hour is replaced; minutes and seconds come from the date parameter and
                // decide whether dt matches rows written at the start of an hour.
                calendar.set(Calendar.HOUR_OF_DAY, hh);
                time = calendar.getTime().getTime();

                psUpdate.setTimestamp(2, new Timestamp(time));
                // Update first and insert only when no row matched, so a labelled hour that
                // already has data keeps its size and modtime.
                if (psUpdate.executeUpdate() == 0) {
                    psInsert.setTimestamp(2, new Timestamp(time));
                    psInsert.executeUpdate();
                }
            }

        }
    }
}
