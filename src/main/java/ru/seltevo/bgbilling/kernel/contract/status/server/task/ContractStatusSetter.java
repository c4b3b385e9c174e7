/*
 * Brings the status column of contracts, and then of contract objects, in line with the periods in
 * contract_status for the task's operating date. Each pass reads on the slave connection and
 * writes through the main one. It first applies the status of any period that covers the date and
 * differs from the stored status, then sets the default status where no period covers the date.
 * Every changed row publishes a ContractStatusChangedEvent and a ContractStatusChangedTopicEvent.
 * Both passes reuse one temporary table name and drop the table before returning.
 */
package ru.seltevo.bgbilling.kernel.contract.status.server.task;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangedTopicEvent;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;

public class ContractStatusSetter extends TaskBase
{
    /**
     * Shared by both passes. This works only because the passes run one after another and each
     * drops the table in its finally block.
     */
    private final String TEMP_TABLE_NAME = "contract_status_last";

    @Override
    public String getDescription()
    {
        return defaultDescription +
               "Задача установки статусов договоров.";
    }

    @Override
    protected boolean initTask()
    {
        return true;
    }

    @Override
    protected void executeTask()
    {
        // The operating time, reduced to a date, serves as "today" in every period comparison
        // below.
        Calendar date = getOperatingTime();
        java.sql.Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);

        try(Connection con = setup.getDBConnectionFromPool();
            Connection conSlave = setup.getDBSlaveConnectionFromPool()){

            // Contracts are handled before objects. If the contract pass throws, the object pass
            // is skipped, and the exception is logged and kept in error rather than rethrown.
            setContractStatus(sqlDate, con, conSlave);
            setContractObjectStatus(sqlDate, con, conSlave);
        }
        catch(Exception ex){
            logError(ex);
            error = ex;
        }
    }

    private void setContractStatus(java.sql.Date sqlDate, Connection con, Connection conSlave)
            throws SQLException, BGException
    {
        int defaultStatus = StatusCache.getInstance().getDefaultStatus();

        // Prepared once on the main connection and reused for every row of both steps in this
        // pass.
        String queryContractUpdate = "UPDATE `contract` SET status=?, status_date=? WHERE id=?";
        try(PreparedStatement psSetStatus = con.prepareStatement(queryContractUpdate)){
            //устанавливаем статусы договоров из истории статусов
            {
                // Returns only contract-level periods (object_id 0) that cover the date and whose
                // status differs from the contract's, so a contract already in that status is
                // neither updated nor announced again. If several periods cover the date, each
                // returned row is applied in result order.
                String query = "SELECT cs.cid AS contractId, cs.status AS statusCode, cs.date1, cs.date2, contract.title " +
                        "FROM contract_status AS cs " +
                        "LEFT JOIN contract ON cs.cid=contract.id " +
                        "WHERE cs.object_id=0 AND (cs.date1<=? AND (cs.date2 IS NULL OR cs.date2>=?) ) " +
                        "AND cs.status<>contract.status";
                try(PreparedStatement psSelect = conSlave.prepareStatement(query)){
                    psSelect.setDate(1, sqlDate);
                    psSelect.setDate(2, sqlDate);
                    try(ResultSet rs = psSelect.executeQuery()){
                        while(rs.next()){
                            int contractId = rs.getInt("contractId");
                            int statusCode = rs.getInt("statusCode");
                            java.sql.Date date1 = rs.getDate("date1");
                            String title = rs.getString("title");

                            getLogger().info("Set contract " + title + " status " + statusCode + " from " + TimeUtils.formatDate(date1));

                            psSetStatus.setInt(1, statusCode);
                            // status_date becomes the start of the covering period, not the
                            // operating date.
                            psSetStatus.setDate(2, date1);
                            psSetStatus.setInt(3, contractId);
                            psSetStatus.executeUpdate();

                            // The event carries both period bounds and is published only after
                            // this row's update has run.
                            ContractStatus status = ContractStatus.builder()
                                    .setDateFrom(date1)
                                    .setDateTo(rs.getDate("date2"))
                                    .setContractId(contractId)
                                    .setStatus(statusCode).build();
                            EventProcessor.getInstance().publish(new ContractStatusChangedEvent(status, 0));
                            EventProcessor.getInstance().publish(new ContractStatusChangedTopicEvent(status, 0));
                        }
                    }
                }
            }
            //для договоров в случае отсутствия статуса на текущий момент устанавливаем дефолтный
            {
                // Holds, per contract, the latest end date among periods that ended before the
                // date. A temporary table is visible only on the connection that created it, so it
                // is created on conSlave, and the SELECT that joins it runs there too.
                String query = "CREATE TEMPORARY TABLE " + TEMP_TABLE_NAME + " " +
                        "(UNIQUE(cid)) SELECT cid, MAX(date2) as date2 FROM contract_status " +
                        "WHERE object_id=0 AND date2 < ? GROUP BY cid";
                try(PreparedStatement ps = conSlave.prepareStatement(query)){
                    ps.setDate(1, sqlDate);
                    ps.executeUpdate();

                }
                // The left join leaves cs.id null for contracts with no covering period. Those
                // already in the default status are skipped, and defaultStatus is written into the
                // SQL as an integer.
                query = "SELECT contract.id, temp.date2, contract.title FROM contract " +
                        "LEFT JOIN contract_status AS cs " +
                        "ON cs.cid = contract.id AND cs.object_id=0 AND cs.date1 <= ? AND (cs.date2 is null or cs.date2 >= ? ) " +
                        "LEFT JOIN " + TEMP_TABLE_NAME + " as temp " +
                        "ON contract.id = temp.cid " +
                        "WHERE cs.id is null AND contract.status != " + defaultStatus;
                try(PreparedStatement psSelect = conSlave.prepareStatement(query)){
                    psSelect.setDate(1, sqlDate);
                    psSelect.setDate(2, sqlDate);
                    try(ResultSet rs = psSelect.executeQuery()){
                        while(rs.next()){
                            int contractId = rs.getInt("id");
                            java.sql.Date date2 = rs.getDate("temp.date2");
                            // The default starts the day after the last ended period, so a period
                            // ending on the 10th gives the 11th. A contract with no ended period
                            // gets the operating date.
                            if(date2 != null){
                                date2 = TimeUtils.convertCalendarToSqlDate(TimeUtils.getNextDay(TimeUtils.convertDateToCalendar(date2)));
                            }
                            else{
                                date2 = sqlDate;
                            }
                            String title = rs.getString("title");

                            getLogger().info("Set contract " + title + " status " + defaultStatus + " from " + TimeUtils.formatDate(date2));

                            psSetStatus.setInt(1, defaultStatus);
                            psSetStatus.setDate(2, date2);
                            psSetStatus.setInt(3, contractId);
                            psSetStatus.executeUpdate();

                            // This event has no end date, and its start is the date written to
                            // status_date above.
                            ContractStatus status = ContractStatus.builder()
                                    .setDateFrom(date2)
                                    .setContractId(contractId)
                                    .setStatus(defaultStatus).build();
                            EventProcessor.getInstance().publish(new ContractStatusChangedEvent(status, 0));
                            EventProcessor.getInstance().publish(new ContractStatusChangedTopicEvent(status, 0));
                        }
                    }
                }
            }
        }
        finally {
            try {
                // Runs in finally and ignores errors, so the table is cleared even after a failure
                // and the object pass can create it again. A failing drop also cannot hide the
                // original exception.
                ServerUtils.dropExistTable(conSlave, TEMP_TABLE_NAME);
            }
            catch( Exception ignored) {
            }
        }
    }

    private void setContractObjectStatus(java.sql.Date sqlDate, Connection con, Connection conSlave)
            throws SQLException, BGException
    {
        int defaultStatus = StatusCache.getInstance().getDefaultStatus();

        String queryContractUpdate = "UPDATE `object` SET status=?, status_date=? WHERE id=?";
        try(PreparedStatement psSetStatus = con.prepareStatement(queryContractUpdate)){
            //устанавливаем статусы объектов договоров из истории статусов
            {
                // Same as the contract step, but for object-level periods (object_id>0) compared
                // with object.status. The contract id comes from the period row.
                String query = "SELECT cs.cid AS contractId, cs.status AS statusCode, cs.date1, cs.date2," +
                        " cs.object_id AS objectId, object.title " +
                        "FROM contract_status AS cs " +
                        "LEFT JOIN `object` ON cs.object_id=object.id " +
                        "WHERE cs.object_id>0 AND (cs.date1<=? AND (cs.date2 IS NULL OR cs.date2>=?) ) " +
                        "AND cs.status<>object.status";
                try(PreparedStatement psSelect = conSlave.prepareStatement(query)){
                    psSelect.setDate(1, sqlDate);
                    psSelect.setDate(2, sqlDate);
                    try(ResultSet rs = psSelect.executeQuery()){
                        while(rs.next()){
                            int contractId = rs.getInt("contractId");
                            int objectId = rs.getInt("objectId");
                            int statusCode = rs.getInt("statusCode");
                            java.sql.Date date1 = rs.getDate("date1");
                            String title = rs.getString("title");

                            getLogger().info("Set contract object " + title + " status " + statusCode + " from " + TimeUtils.formatDate(date1));

                            psSetStatus.setInt(1, statusCode);
                            psSetStatus.setDate(2, date1);
                            // The update is keyed by object id, not by contract id.
                            psSetStatus.setInt(3, objectId);
                            psSetStatus.executeUpdate();

                            // These events also carry objectId, so listeners can tell an object
                            // change from a contract change.
                            ContractStatus status = ContractStatus.builder()
                                    .setDateFrom(date1)
                                    .setDateTo(rs.getDate("date2"))
                                    .setContractId(contractId)
                                    .setObjectId(objectId)
                                    .setStatus(statusCode).build();
                            EventProcessor.getInstance().publish(new ContractStatusChangedEvent(status, 0));
                            EventProcessor.getInstance().publish(new ContractStatusChangedTopicEvent(status, 0));
                        }
                    }
                }
            }
            //для объектов договоров в случае отсутствия статуса на текущий момент устанавливаем дефолтный
            {
                // Holds, per object, the latest end date among periods that ended before the date.
                // It reuses the name the contract pass dropped, on the same conSlave connection.
                String query = "CREATE TEMPORARY TABLE " + TEMP_TABLE_NAME + " " +
                        "(UNIQUE(object_id)) SELECT object_id, MAX(date2) as date2 FROM contract_status " +
                        "WHERE object_id>0 AND date2 < ? GROUP BY object_id";
                try(PreparedStatement ps = conSlave.prepareStatement(query)){
                    ps.setDate(1, sqlDate);
                    ps.executeUpdate();
                }
                // Objects with no covering period that are not already in the default status are
                // selected. The update and the event both carry defaultStatus.
                query = "SELECT object.id AS objectId, object.cid AS contractId, temp.date2, object.title AS title " +
                        "FROM `object` " +
                        "LEFT JOIN contract_status AS cs ON cs.object_id = object.id AND cs.object_id>0 " +
                        "AND cs.date1 <= ? AND (cs.date2 is null or cs.date2 >= ? ) " +
                        "LEFT JOIN " + TEMP_TABLE_NAME + " as temp " +
                        "ON object.id = temp.object_id " +
                        "WHERE cs.id is null AND object.status != " + defaultStatus;
                try(PreparedStatement psSelect = conSlave.prepareStatement(query)){
                    psSelect.setDate(1, sqlDate);
                    psSelect.setDate(2, sqlDate);
                    try(ResultSet rs = psSelect.executeQuery()){
                        while(rs.next()){
                            // Here the contract id comes from object.cid, since no period row is
                            // joined for these objects.
                            int contractId = rs.getInt("contractId");
                            int objectId = rs.getInt("objectId");
                            java.sql.Date date2 = rs.getDate("temp.date2");
                            // Same rule as for contracts: the day after the last ended period, or
                            // the operating date if the object has none.
                            if(date2 != null){
                                date2 = TimeUtils.convertCalendarToSqlDate(TimeUtils.getNextDay(TimeUtils.convertDateToCalendar(date2)));
                            }
                            else{
                                date2 = sqlDate;
                            }
                            String title = rs.getString("title");

                            getLogger().info("Set contract object " + title + " status " + defaultStatus + " from " + TimeUtils.formatDate(date2));

                            psSetStatus.setInt(1, defaultStatus);
                            psSetStatus.setDate(2, date2);
                            psSetStatus.setInt(3, objectId);
                            psSetStatus.executeUpdate();

                            ContractStatus status = ContractStatus.builder()
                                    .setDateFrom(date2)
                                    .setContractId(contractId)
                                    .setObjectId(objectId)
                                    .setStatus(defaultStatus).build();
                            EventProcessor.getInstance().publish(new ContractStatusChangedEvent(status, 0));
                            EventProcessor.getInstance().publish(new ContractStatusChangedTopicEvent(status, 0));
                        }
                    }
                }
            }
        }
        finally {
            try {
                // Dropped with errors ignored, for the same reasons as in the contract pass.
                ServerUtils.dropExistTable(conSlave, TEMP_TABLE_NAME);
            }
            catch( Exception ignored) {
            }
        }
    }
}
