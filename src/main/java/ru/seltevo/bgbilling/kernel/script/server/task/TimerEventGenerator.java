/*
 * Publishes one timer event per matching contract. On each run it selects contracts open on the
 * task's operating date, optionally narrowed to the configured contract ids and group values. It
 * then sends each contract id with the configured flag to the event processor.
 */
package ru.seltevo.bgbilling.kernel.script.server.task;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.TimerEvent;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Задача генерации событий по таймеру.
 */
public class TimerEventGenerator extends TaskBase
{
    private int flag = 0;
    private String cids;
    private String gids;

    @Override
    public String getDescription()
    {
        return defaultDescription
            + "Задача генерации событий по таймеру. Коды договоров: "
            + cids
            + ". Группы договоров: "
            + gids
            + ". Флаг: "
            + flag
            + ".";
    }

    @Override
    protected boolean initTask()
    {
        // A missing flag defaults to -1, so an absent or non-positive value stops the task from
        // starting.
        flag = taskSetup.getInt("flag", -1);
        if (flag <= 0)
        {
            getLogger().error("Param flag not defined!");
            return false;
        }
        cids = taskSetup.get("cids", null);
        gids = taskSetup.get("gids", null);

        return true;
    }

    @Override
    protected void executeTask()
    {
        Connection conSlave = setup.getDBSlaveConnectionFromPool();
        try
        {
            // The same operating date is bound to both parameters; a null start or end date counts
            // as open on that side.
            String query = "SELECT id FROM contract WHERE (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)"; // выборка не закрытых
            if (Utils.notBlankString(cids))
            {
                // в запрос попадают только числовые коды
                query += " AND id IN  (" + Utils.toIntegerList(cids).stream().map(String::valueOf).collect(Collectors.joining(",")) + ")";
            }
            if (Utils.notBlankString(gids))
            {
                // Each group value adds an OR term that is true when all bits of the value are set
                // in gr, and the trailing 0=1 closes the last OR; for gids "4,8" this appends "
                // AND ( gr&4=4 OR gr&8=8 OR 0=1 )".
                query += " AND (";
                for (String gidValue : gids.split(","))
                {
                    // A non-numeric group value throws here; the exception is caught below and
                    // logged, so no events are sent for that run.
                    long gid = Long.parseLong(gidValue.trim());
                    query += " gr&" + gid + "=" + gid + " OR";
                }
                query += " 0=1 )";
            }
            PreparedStatement ps = conSlave.prepareStatement(query);
            ps.setDate(1, TimeUtils.convertCalendarToSqlDate(getOperatingTime()));
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(getOperatingTime()));
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                EventProcessor.getInstance().publish(new TimerEvent(rs.getInt(1), flag));
            }
        }
        catch (Exception ex)
        {
            getLogger().error(ex.getMessage(), ex);
        }
        finally
        {
            ServerUtils.closeConnection(conSlave);
        }
    }
}
