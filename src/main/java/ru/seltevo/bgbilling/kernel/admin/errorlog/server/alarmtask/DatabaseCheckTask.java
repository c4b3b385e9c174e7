/*
 * Watches replication lag on every configured slave database and reports it through AlarmSender.
 * doTask limits itself to one pass per ten seconds and runs the warning pass before the disable
 * pass. Each pass borrows a pooled slave connection, reads the first row of SHOW SLAVE STATUS and
 * compares Seconds_Behind_Master with its own configured threshold. The disable pass also flips
 * the per-slave enabled flag held by Setup.getSetup(), which the warning pass and checkSecondsNull
 * read, so a lagging slave is switched off and later switched back on. setup and log come from
 * registerTask and must be set before doTask runs.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.AlarmErrorMessage;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Проверка отставания Slave БД от Master БД.
 */
public class DatabaseCheckTask extends DefaultAlarmTask
{
    @Override
    public void doTask()
    {
        long now = System.currentTimeMillis();
        // Because lastSlaveCheck starts at 0, the first call runs both checks; after that, a call
        // 9 seconds after the last pass does nothing and one 11 seconds after it runs both checks.
        if (now - lastSlaveCheck > SLAVE_CHECK_INTERVAL)
        {
            // Warnings run first, so they see the enabled flag as it was before checkForDisable
            // may clear it in this same pass.
            checkForWarnings();
            checkForDisable();
            
            lastSlaveCheck = now;
        }
        
    }

    /**
     * Time of the last pass in milliseconds, kept per instance, so each task object has its own
     * schedule.
     */
    private long lastSlaveCheck = 0;
    private static final long SLAVE_CHECK_INTERVAL = 10000L;

    private void checkForWarnings()
    {
        // A missing key yields -1, so leaving the setting unset turns the warning pass off; 0
        // warns on any lag above zero seconds.
        int secondForAlarm = setup.getInt("slave.alarm.second.behind.master", -1);

        if (secondForAlarm < 0)
        {
            return;
        }

        Set<String> slaveBaseIds = setup.getSlaveBaseId();
        for (String slaveId : slaveBaseIds)
        {
            // A slave with no pooled connection is skipped silently, with no alarm.
            Connection conSlave = setup.getSlaveConnectionFromPool(slaveId);
            if (conSlave == null)
            {
                continue;
            }
            try
            {
                String query = "SHOW SLAVE STATUS";

                PreparedStatement ps = conSlave.prepareStatement(query);
                ResultSet rs = ps.executeQuery();
                // Only the first status row is examined; an empty result produces no alarm.
                if (rs.next())
                {
                    // A NULL lag is reported by checkSecondsNull and the slave is skipped; the
                    // finally block still releases the connection.
                    if (!checkSecondsNull(slaveId, rs, false))
                    {
                        continue;
                    }
                    int secondBehind = rs.getInt("Seconds_Behind_Master");

                    // Only slaves currently marked enabled are warned about, so warnings stop once
                    // the disable pass has switched a slave off. Example: with a threshold of 30,
                    // a lag of 45 warns and a lag of exactly 30 does not.
                    if (Setup.getSetup().isReplicationNotBehindMaster(slaveId) && secondBehind > secondForAlarm)
                    {
                        String key = "slave.behind";

                        long time = System.currentTimeMillis();

                        // The same key and 60000 ms value are passed for every slave, since the
                        // key carries no slave id.
                        if (AlarmSender.needAlarmSend(key, time, 60000L))
                        {
                            StringBuilder sb = new StringBuilder(100);
                            sb.append("Обнаружено отставание Slave БД с идентификатором  '").append(slaveId).append("' на ").append(secondBehind)
                                    .append(" сек. от Master БД. Величина отставания в секундах, после которого высылается данное сообщение ")
                                    .append("задается переменной конфигурации сервера биллинга 'slave.alarm.second.behind.master'.\n");

                            // Process list and InnoDB status are appended to the message so the
                            // alarm carries diagnostics from the lagging server itself.
                            processList(conSlave, sb);

                            innoDBStatus(conSlave, sb);

                            AlarmSender.sendAlarm(new AlarmErrorMessage(key, "Отставание Slave БД", sb.toString()), time);
                        }
                    }
                }

                ps.close();
            }
            catch (Exception e)
            {
                // Any failure while querying, such as a missing REPLICATION CLIENT privilege,
                // becomes a "slave.check" alarm with a 300000 ms value instead of stopping the
                // loop over the remaining slaves.
                String key = "slave.check";
                String message = "Ошибка проверки статуса Slave БД с идентификатором '" + slaveId
                        + "'. Возможно, необходима привелегия 'REPLICATION CLIENT' доступа к Slave БД.";
                AlarmSender.sendAlarm(key, 300000L, "Ошибка проверки статуса Slave БД", message, e);
            }
            finally
            {
                // The pooled connection is returned on every path, including the continue taken
                // for a NULL lag.
                ServerUtils.closeConnection(conSlave);
            }
        }
    }

    /**
     * Appends a tab-separated table of SHOW PROCESSLIST rows, one line per session, after a header
     * naming the same seven columns.
     */
    private static void processList(Connection con, StringBuilder sb)
    {
        try
        {
            sb.append("\nProcess list:\n");
            sb.append("id").append('\t').append("host").append('\t').append("db").append('\t').append("command").append('\t').append("time").append('\t')
                    .append("state").append('\t').append("info").append('\n');
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SHOW PROCESSLIST");
            while (rs.next())
            {
                sb.append(rs.getString("id")).append('\t').append(rs.getString("host")).append('\t').append(rs.getString("db")).append('\t')
                        .append(rs.getString("command")).append('\t').append(rs.getString("time")).append('\t').append(rs.getString("state")).append('\t')
                        .append(rs.getString("info")).append('\n');
            }
            stmt.close();
        }
        catch (Throwable e)
        {
            // Errors are written into the message text rather than thrown, so a failed diagnostic
            // never blocks the alarm being built.
            sb.append(e.getMessage());
        }
    }

    /**
     * Appends the status column of each SHOW ENGINE INNODB STATUS row on its own line; failures
     * are appended to the text as in processList.
     */
    private static void innoDBStatus(Connection con, StringBuilder sb)
    {
        try
        {
            sb.append("\n\nInnoDB status:\n");
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery("SHOW ENGINE INNODB STATUS");
            while (rs.next())
            {
                sb.append(rs.getString("status")).append("\n");
            }
            stmt.close();
        }
        catch (Throwable e)
        {
            sb.append(e.getMessage());
        }
    }

    /**
     * Keeps the per-slave enabled flag in step with lag. Above the threshold, an enabled slave
     * raises an alarm and is marked disabled; at or below it, a disabled slave raises an alarm and
     * is marked enabled again. With a threshold of 300, a lag of 400 disables the slave and a
     * later lag of 100 re-enables it. A setting below zero, or none at all, turns this pass off.
     */
    private void checkForDisable()
    {
        int secondForDisable = setup.getInt("slave.disable.second.behind.master", -1);

        if (secondForDisable < 0)
        {
            return;
        }

        Set<String> slaveBaseIds = setup.getSlaveBaseId();
        for (String slaveId : slaveBaseIds)
        {

            Connection conSlave = setup.getSlaveConnectionFromPool(slaveId);
            if (conSlave == null)
            {
                continue;
            }

            try
            {
                String query = "SHOW SLAVE STATUS";

                PreparedStatement ps = conSlave.prepareStatement(query);
                ResultSet rs = ps.executeQuery();
                if (rs.next())
                {
                    // Passing true makes a NULL lag disable the slave as well.
                    if (!checkSecondsNull(slaveId, rs, true))
                    {
                        continue;
                    }
                    int secondBehind = rs.getInt("Seconds_Behind_Master");

                    if (secondBehind > secondForDisable)
                    {
                        if (Setup.getSetup().isReplicationNotBehindMaster(slaveId))
                        {
                            String key = "slave.disable";

                            long time = System.currentTimeMillis();

                            if (AlarmSender.needAlarmSend(key, time, 60000L))
                            {
                                StringBuilder sb = new StringBuilder(100);
                                sb.append("Обнаружено критическое отставание Slave БД с идентификатором  '").append(slaveId).append("' на ")
                                        .append(secondBehind).append(" сек. от Master БД! Все дальнейшие обращения будут выполняться к Master базе. Как только отставание от Master базы станет ниже критического, соединения будут восстановлены.\n")
                                        .append("Величина отставания в секундах, после которого прекращается доступ к Slave-базам задается переменной конфигурации сервера биллинга 'slave.disable.second.behind.master'.\n");

                                processList(conSlave, sb);
                                innoDBStatus(conSlave, sb);

                                AlarmSender.sendAlarm(new AlarmErrorMessage(key, "Критическое отставание Slave БД", sb.toString()), time);

                                // The flag is cleared only inside the needAlarmSend branch, so the
                                // switch-off and its alarm always happen together.
                                Setup.getSetup().setReplicationNotBehindMaster(slaveId, false);
                            }
                        }
                    }
                    else
                    {
                        if (!Setup.getSetup().isReplicationNotBehindMaster(slaveId))
                        {
                            String key = "slave.enable";
                            long time = System.currentTimeMillis();

                            if (AlarmSender.needAlarmSend(key, time, 60000L))
                            {
                                String message = "Устранено критическое отставание Slave БД с идентификатором  '" + slaveId
                                        + "' от Master БД. Соединение с данной Slave базой вновь используется. ";

                                AlarmSender.sendAlarm(new AlarmErrorMessage(key, "Восстановлена работа со Slave БД", message), time);

                                // In the same way, the slave is re-enabled only together with its
                                // "slave.enable" alarm.
                                Setup.getSetup().setReplicationNotBehindMaster(slaveId, true);
                            }
                        }
                    }
                }

                ps.close();
            }
            catch (Exception e)
            {
                String key = "slave.check";
                String message = "Ошибка проверки статуса Slave БД с идентификатором '" + slaveId
                        + "'. Возможно, необходима привелегия 'REPLICATION CLIENT' доступа к Slave БД.";

                AlarmSender.sendAlarm(key, 300000L, "Ошибка проверки статуса Slave БД", message, e);
            }
            finally
            {
                ServerUtils.closeConnection(conSlave);
            }
        }
    }

    /**
     * Returns true only when Seconds_Behind_Master holds a value; otherwise it returns false so
     * the caller skips the row. For a NULL lag on a slave still marked enabled, it raises an alarm
     * under "unknown.slave.error" for the warning pass or "unknown.slave.error.disable" for the
     * disable pass. In disable mode it also marks the slave disabled.
     */
    private boolean checkSecondsNull(String slaveId, ResultSet rs, boolean disable)
    {
        try
        {
            if (rs.getString("Seconds_Behind_Master") != null)
            {
                return true;
            }

            // After a slave is switched off, repeated NULL reads raise no more alarms until
            // checkForDisable re-enables it.
            if (Setup.getSetup().isReplicationNotBehindMaster(slaveId))
            {
                String key = "unknown.slave.error";

                if (disable)
                {
                    key += ".disable";
                }

                long time = System.currentTimeMillis();

                if (AlarmSender.needAlarmSend(key, time, 60000L))
                {
                    String message = "Неудается получить информацию об отставании Slave БД с идентификатором '" + slaveId
                            + "'. Отставание репликации от Master базы неизвестно (NULL), вероятнее всего потеряно соединение междуданной Slave базой и Master'ом. ";

                    if (disable)
                    {
                        message += "\n\nДанная Slave БД была отключена!";

                        Setup.getSetup().setReplicationNotBehindMaster(slaveId, false);
                    }

                    AlarmSender.sendAlarm(new AlarmErrorMessage(key, "Ошибка проверки статуса Slave БД", message), time);
                }
            }
        }
        catch (Exception ex)
        {
            // Errors here are only logged, and the method falls through to return false, so the
            // row is skipped.
            log.error(ex.getMessage(), ex);
        }
        return false;
    }
}
