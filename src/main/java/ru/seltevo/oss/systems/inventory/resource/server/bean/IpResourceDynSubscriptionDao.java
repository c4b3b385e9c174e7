/*
 * Keeps a per-module table of dynamic IP address subscriptions. occupie inserts an open row with
 * timeTo NULL, free closes the matching open row by setting timeTo, and listRuntime reads the rows
 * still open for a resource. checkTables creates the core table on first use and seeds it with
 * rows built from the module's connections in status 1 or 2 whose service has no resource above
 * zero, has a different resource, or has an address range that does not match the connection
 * address. A single static background thread moves closed rows into month tables, choosing each
 * table by the row's timeFrom.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.inet.IpAddress;

public class IpResourceDynSubscriptionDao {
    private static final Logger logger = LogManager.getLogger();
    
    /**
     * Connection used by occupie, free and listRuntime; the background archive task takes its own
     * connection from the pool instead.
     */
    private final Connection con;
    private final int moduleId;
    /**
     * Module core table name, computed once in the constructor and also captured by the archive
     * task that free queues.
     */
    private String tableName;

    public IpResourceDynSubscriptionDao(Connection con, int moduleId) {
        this.con = con;
        this.moduleId = moduleId;
        this.tableName = ServerUtils.getModuleTableName("inv_ip_resource_subscription_dyn", moduleId);
    }

    /**
     * Creates a month archive table whose columns match the INSERT ... SELECT built in move; it
     * has no connectionId column, so archived rows drop that value.
     */
    private static void createTable(Connection con, String tableName) throws SQLException {
        try (Statement stmt = con.createStatement()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `"+tableName+"` ("+
                "\t\t  `id` bigint NOT NULL AUTO_INCREMENT,"+
                "\t\t  `ipResourceId` int(11) NOT NULL,"+
                "\t\t  `address` varbinary(24) NOT NULL,"+
                "\t\t  `timeFrom` datetime NOT NULL,"+
                "\t\t  `timeTo` datetime,"+
                "\t\t  `subscriberId` int(11) NOT NULL,"+
                "\t\t  `subscriberType` int(11) NOT NULL,"+
                "\t\t  `subscriberTitle` varchar(150) NOT NULL,"+
                "\t\t  PRIMARY KEY (`id`),"+
                "\t\t  KEY `ip` (`ipResourceId`,`address`) ,"+
                "\t\t  KEY `period` (`timeFrom`,`timeTo`) ,"+
                "\t\t  KEY `subscriber` (`subscriberId`))");
        }
    }

    /**
     * Inserts an open subscription, leaving timeTo NULL so free and listRuntime can find it, and
     * returns the generated row id.
     */
    public long occupie(int ipResourceId, long connectionId, byte[] address, Date timeFrom, int subscriberType, int subscriberId, String subscriberTitle) throws BGException {
        try {
            // The table check runs on every call; checkTables only logs its own errors, so a table
            // that still fails to exist surfaces as a BGException from the insert below.
            if(!ServerUtils.tableExists(con, tableName)){
                checkTables(con, moduleId);
            }
            // RETURN_GENERATED_KEYS lets ServerUtils.lastInsertLongId read back the AUTO_INCREMENT
            // id.
            PreparedStatement ps = con.prepareStatement("INSERT INTO "+tableName+
                    " (ipResourceId, connectionId, address, timeFrom, subscriberType, subscriberId, subscriberTitle) VALUES (?, ?, ?, ?, ?, ?, ?)"
                    , Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, ipResourceId);
            ps.setLong(2, connectionId);
            ps.setBytes(3, address);
            ps.setTimestamp(4, TimeUtils.convertDateToTimestamp(timeFrom));
            ps.setInt(5, subscriberType);
            ps.setInt(6, subscriberId);
            ps.setString(7, subscriberTitle);
            ps.executeUpdate();
            long id = ServerUtils.lastInsertLongId(ps);
            ps.close();
            return id;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * A static single-thread pool shared by all instances and modules, so queued archive tasks run
     * one at a time and two moves never overlap.
     */
    private static final ExecutorService SERVICE = Executors.newFixedThreadPool(1);
    
    /**
     * Closes the open subscription matching all given keys and returns its id, or 0 when none
     * matches.
     */
    public long free(int ipResourceId, long connectionId, byte[] address, Date timeTo, int subscriberType, int subscriberId) throws BGException {
        if (logger.isDebugEnabled()) {
            logger.debug("free: connectionId= "+connectionId+"; address="+IpAddress.toString(address));
        }
        
        // Archiving runs only when connectionId is a multiple of 100, for example 4200 but not
        // 4201. The task is queued, and free does not wait for it.
        if (connectionId % 100 == 0) {
            SERVICE.execute(new Runnable() {

                @Override
                public void run() {
                    // The task runs on the pool thread and so takes its own pooled connection
                    // rather than using the instance's con.
                    Connection con = Setup.getSetup().getDBConnectionFromPool();
                    try {
                        // Auto-commit is off so that move decides when to commit, row by row.
                        con.setAutoCommit(false);
                        logger.debug("Move old from inv_ip_resource_subscription_dyn_"+moduleId);
                        move(con, moduleId, tableName);
                        con.commit();
                        logger.debug("End move old from inv_ip_resource_subscription_dyn_"+moduleId);
                    } catch (SQLException e) {
                        logger.error(e.getMessage(), e);
                    } finally {
                        ServerUtils.closeConnection(con);
                    }
                }
            });
        }
        
        // The timeTo IS NULL condition restricts the match to rows that are still open, so a row
        // already closed is never closed again.
        String querySelect = "SELECT id FROM "+tableName+" WHERE connectionId=? AND subscriberId=? AND subscriberType=? AND ipResourceId=? AND timeTo IS NULL AND address=?";
        String queryUpdate = "UPDATE "+tableName+" SET timeTo=? WHERE id=?";
        
        long subscriptionId = 0;
        try (PreparedStatement psSelect = con.prepareStatement(querySelect);
             PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
            
            int index = 1;
            psSelect.setLong(index ++, connectionId);
            psSelect.setInt(index ++, subscriberId);
            psSelect.setInt(index ++, subscriberType);
            psSelect.setInt(index ++, ipResourceId);
            psSelect.setBytes(index ++, address);
            
            try (ResultSet rs = psSelect.executeQuery()) {
                // Each matching row overwrites subscriptionId, so when several rows match, only
                // the last one returned is closed.
                while(rs.next()) {
                    subscriptionId = rs.getLong(1);
                }
            }
            
            // AUTO_INCREMENT ids are positive, so 0 reliably means no open row matched.
            if (subscriptionId > 0) {
                psUpdate.setTimestamp(1, TimeUtils.convertDateToTimestamp(timeTo));
                psUpdate.setLong(2, subscriptionId);
                
                psUpdate.executeUpdate();
            } else {
                logger.info("Records not found for connectionId: "+ connectionId +" and ipResourceId: "+ipResourceId);
            }
            
            if(logger.isDebugEnabled()) {
                logger.debug("free: return subscriptionId="+subscriptionId);
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
        
        return subscriptionId;
    }

    /**
     * Returns the open subscriptions of one resource as id and address pairs; subscriber fields
     * are not read, and the third constructor argument is passed as null.
     */
    public List<IpResourceSubscriptionRuntime> listRuntime(int ipResourceId) throws BGException {
        List<IpResourceSubscriptionRuntime> result = new ArrayList<>(100);
        String query = "SELECT id, address FROM "+tableName+" WHERE ipResourceId=? AND timeTo IS NULL";
        
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, ipResourceId);
            
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    IpResourceSubscriptionRuntime subscription = new IpResourceSubscriptionRuntime(
                            rs.getInt(1), rs.getBytes(2), null);
                    result.add(subscription);
                }
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
        
        return result;
    }
    
    /**
     * Creates and seeds the core table only when it is missing. Any exception is logged and not
     * rethrown, so the callers carry on.
     */
    public static void checkTables(Connection con, int moduleId) {
        try {
            String tableName = ServerUtils.getModuleTableName("inv_ip_resource_subscription_dyn", moduleId);
            if(ServerUtils.tableExists(con, tableName))
                return;
            Statement stmt = con.createStatement();
            stmt.executeUpdate("CREATE TABLE `"+tableName+"` ( `id` bigint(11) NOT NULL AUTO_INCREMENT, `ipResourceId` int(11) NOT NULL, `connectionId` bigint NOT NULL, `address` varbinary(24) NOT NULL, `timeFrom` datetime NOT NULL, `timeTo` datetime DEFAULT NULL, `subscriberId` int(11) NOT NULL, `subscriberType` int(11) NOT NULL, `subscriberTitle` varchar(150) NOT NULL, PRIMARY KEY (`id`), KEY `connectionId` (`connectionId`), KEY `ip` (`ipResourceId`,`address`), KEY `period` (`timeFrom`,`timeTo`), KEY `subscriber` (`subscriberId`) ) AUTO_INCREMENT=2");
            // The seed rows take the contract id as both subscriberId and subscriberTitle and use
            // subscriberType -1. The LEFT JOIN combined with s.id IS NOT NULL keeps only
            // connections that have a service row.
            stmt.executeUpdate("INSERT INTO "+tableName+" (ipResourceId, connectionId, address, timeFrom, timeTo, subscriberId, subscriberType, subscriberTitle)" +
                    " SELECT c.ipResourceId, c.id, c.ipAddress, c.connectionStart, NULL, s.contractId, -1, s.contractId FROM inet_connection_"+moduleId+" as c"+
                    " LEFT JOIN inet_serv_"+moduleId+" as s ON s.id=c.servId"+
                    " WHERE c.status IN (1,2) AND s.id IS NOT NULL AND ( s.ipResourceId<=0 OR s.ipResourceId!=c.ipResourceId OR (s.addressFrom!=c.ipAddress AND (s.addressTo IS NULL OR (s.addressFrom>c.ipAddress OR s.addressTo<c.ipAddress)) ) )");
        }
        catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
    }
    
    /**
     * Walks closed rows from the highest id down, copies each one into the month table for its
     * timeFrom, deletes it from the core table once the copy succeeds, and commits after every
     * row.
     */
    private static void move(final Connection con, final int moduleId, final String coreTableName) throws SQLException {
        int num = 0;
        int count = 0;
        Map<String, PreparedStatement> map = new HashMap<String, PreparedStatement>();
        PreparedStatement deletePs = con.prepareStatement("DELETE FROM " + coreTableName + " WHERE id=?");

        Statement stmt = con.createStatement();
        ResultSet rs = stmt.executeQuery(
                "SELECT id, timeFrom FROM " + coreTableName + " WHERE timeTo IS NOT NULL ORDER BY id DESC");

        while (rs.next()) {
            // не переносим "последнюю" запись
            if (num++ == 0) {
                continue;
            }

            long id = rs.getLong(1);

            Date timeFrom = TimeUtils.convertTimestampToDate(rs.getTimestamp(2));
            // The target month comes from timeFrom, so a row is archived under the month in which
            // it started, not the month in which it ended.
            String tableName = ServerUtils.getModuleMonthTableName("inv_ip_resource_subscription_dyn", timeFrom, moduleId);

            if (!ServerUtils.tableExists(con, tableName)) {
                createTable(con, tableName);
                // The new table is committed before any rows are copied into it.
                con.commit();
            }

            // One insert statement is cached per month table and reused for later rows of the same
            // month; all of them are closed after the loop.
            PreparedStatement ps = map.get(tableName);
            if (ps == null) {
                ps = con.prepareStatement("INSERT INTO " + tableName
                    + " (ipResourceId, address, timeFrom, timeTo, subscriberId, subscriberType, subscriberTitle)"
                    + " SELECT ipResourceId, address, timeFrom, timeTo, subscriberId, subscriberType, subscriberTitle FROM " + coreTableName + " WHERE id=?"
                );
                map.put(tableName, ps);
            }

            ps.setLong(1, id);
            // The source row is deleted only when the copy inserted a row, so a record is never
            // removed without its archived copy.
            if (ps.executeUpdate() > 0) {
                deletePs.setLong(1, id);
                deletePs.executeUpdate();
            }

            // Each moved row is committed on its own, so rows already moved stay moved if a later
            // row fails.
            con.commit();

            count++;
            // Yields between rows so that the background loop gives up the processor regularly.
            Thread.yield();
        }

        rs.close();

        // count includes only the rows processed after the skipped first row.
        logger.info("Moved " + count + " old IP-resource subscription records");

        stmt.close();
        deletePs.close();
        for (PreparedStatement ps : map.values()) {
            ps.close();
        }
    }
}
