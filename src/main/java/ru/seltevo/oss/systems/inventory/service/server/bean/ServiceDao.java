/*
 * Reads and writes service rows on a caller-supplied JDBC connection and turns each row into a
 * Service bean through getFromRS. The filtered list uses one fixed SQL text in which every
 * optional condition is switched on or off by a boolean parameter, so the query never changes
 * shape. Writes go through updateImpl, which inserts new services or moves the period of existing
 * ones. updateImpl and updateDeviceState prepare their statements on first use and keep them in
 * fields, so one instance reuses them for later calls on the same connection.
 */
package ru.seltevo.oss.systems.inventory.service.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.service.common.bean.Service;

public class ServiceDao extends AbstractIdDao<Service>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Each of these statements stays null until the first call that needs it prepares it; after
     * that it is reused.
     */
    private PreparedStatement insertPS;
    private PreparedStatement updatePS;
    private PreparedStatement updateDeviceStatePS;

    public ServiceDao(Connection con)
    {
        super(con, 0, "inv_service");
    }

    public List<Service> list(int contractId, int productId) throws BGException
    {
        // Returns the services of one product on one contract, with both values passed as
        // positional parameters of the base class's WHERE listing.
        return super.list("contractId=? AND productId=?", null, new Object[] { contractId, productId });
    }

    /**
     * Each filter is off when its argument is empty: accountId <= 0, a null time or a negative
     * moduleId. The two intersect bounds keep services whose period overlaps the window, with null
     * service ends treated as open. For example, a service running from day 5 to day 8 is kept for
     * the window 7..12 because 5 <= 12 and 8 >= 7.
     */
    public List<Service> list(int moduleId, int contractId, int accountId, boolean kernel, Date timeFrom, Date timeTo, Date timeFromIntersect,
            Date timeToIntersect, boolean needNonActive, boolean titleLoad) throws BGException
    {
        try
        {
            List<Service> result = new ArrayList<Service>();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT service.*, spec.title FROM ").append(tableName).append(" AS service");
            // Because of the LEFT JOIN, a service without a matching spec has a NULL
            // spec.moduleId, so it fails both module branches and is returned only when moduleId
            // is negative.
            sb.append(" LEFT JOIN inv_service_spec as spec ON service.serviceSpecId=spec.id ");
            // In every "? OR condition" pair, the first parameter is true when that filter is off,
            // and the condition beside it is then ignored.
            sb.append(" WHERE service.contractId=? AND (? OR service.accountId=?) AND ((? OR spec.moduleId=?) OR (? AND spec.moduleId=0))");
            sb.append(" AND (? OR service.timeFrom>=?)");
            sb.append(" AND (? OR service.timeTo<=?)");
            sb.append(" AND (? OR service.timeFrom IS NULL OR service.timeFrom<=?)");
            sb.append(" AND (? OR service.timeTo IS NULL OR service.timeTo>=?)");
            // Unless non-active services are asked for, rows whose timeTo does not come after
            // timeFrom are dropped, while an open timeTo counts as active.
            if (!needNonActive)
                sb.append("\n AND (service.timeTo IS NULL OR service.timeFrom<service.timeTo)");
            sb.append("\n ORDER BY service.timeFrom");

            PreparedStatement ps = con.prepareStatement(sb.toString());
            ps.setInt(1, contractId);
            // An accountId of zero or below matches services of any account.
            ps.setBoolean(2, accountId <= 0);
            ps.setInt(3, accountId);
            // A negative moduleId disables the module filter; otherwise services of that module are
            // kept, plus kernel services (moduleId=0) when kernel is true.
            ps.setBoolean(4, moduleId < 0);
            ps.setInt(5, moduleId);
            ps.setBoolean(6, kernel);
            ps.setBoolean(7, timeFrom == null);
            ps.setTimestamp(8, TimeUtils.convertDateToTimestamp(timeFrom));
            ps.setBoolean(9, timeTo == null);
            ps.setTimestamp(10, TimeUtils.convertDateToTimestamp(timeTo));
            // The pairing is crossed: parameters 11 and 12 use timeToIntersect as the latest
            // allowed service start, and 13 and 14 use timeFromIntersect as the earliest allowed
            // service end.
            ps.setBoolean(11, timeToIntersect == null);
            ps.setTimestamp(12, TimeUtils.convertDateToTimestamp(timeToIntersect));
            ps.setBoolean(13, timeFromIntersect == null);
            ps.setTimestamp(14, TimeUtils.convertDateToTimestamp(timeFromIntersect));

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(getFromRS(rs));
            }
            // Closing the statement also closes its result set under JDBC rules.
            ps.close();
            return result;
        }
        catch (SQLException e)
        {
            // Any SQL error reaches the caller wrapped in BGException.
            throw new BGException(e);
        }
    }

    /**
     * Maps one row by column name and reads deviceState as a short, to match the short written by
     * the insert and by updateDeviceState.
     */
    @Override
    protected Service getFromRS(ResultSet rs) throws SQLException, BGException
    {
        Service result = new Service();
        result.setId(rs.getInt("id"));
        result.setContractId(rs.getInt("contractId"));
        result.setAccountId(rs.getInt("accountId"));
        result.setProductId(rs.getInt("productId"));
        result.setServiceSpecId(rs.getInt("serviceSpecId"));
        result.setTimeFrom(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeFrom")));
        result.setTimeTo(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeTo")));
        result.setDeviceState(rs.getShort("deviceState"));
        return result;
    }

    /**
     * An id of zero or below means a new row, and every column is inserted. Otherwise only
     * timeFrom and timeTo are rewritten, so the contract, account, product, spec and device state
     * of an existing service cannot be changed here.
     */
    @Override
    protected void updateImpl(Service b) throws BGException, SQLException
    {
        PreparedStatement ps;

        if (b.getId() <= 0)
        {
            ps = insertPS;
            if (ps == null)
            {
                ps = insertPS = con.prepareStatement("INSERT INTO " + tableName
                        + " (contractId, accountId, productId, serviceSpecId, timeFrom, timeTo, deviceState) VALUES (?,?,?,?,?,?,?)");
            }
            ps.setInt(1, b.getContractId());
            ps.setInt(2, b.getAccountId());
            ps.setInt(3, b.getProductId());
            ps.setInt(4, b.getServiceSpecId());
            ps.setTimestamp(5, TimeUtils.convertDateToTimestamp(b.getTimeFrom()));
            ps.setTimestamp(6, TimeUtils.convertDateToTimestamp(b.getTimeTo()));
            ps.setShort(7, b.getDeviceState());
        }
        else
        {
            ps = updatePS;
            if (ps == null)
            {
                ps = updatePS = con.prepareStatement("UPDATE " + tableName + " SET timeFrom=?, timeTo=? WHERE id=?");
            }
            ps.setTimestamp(1, TimeUtils.convertDateToTimestamp(b.getTimeFrom()));
            ps.setTimestamp(2, TimeUtils.convertDateToTimestamp(b.getTimeTo()));
            ps.setInt(3, b.getId());
        }
        ps.executeUpdate();
    }

    /**
     * Matches the service by both contract and id, so an id from another contract updates nothing.
     * The deviceState != condition leaves the row untouched when it already holds that state, so
     * repeating a call with the same state writes nothing.
     */
    public void updateDeviceState(int contractId, int tvAccountId, int serviceId, short deviceState) throws BGException
    {
        try
        {
            PreparedStatement ps = updateDeviceStatePS;
            if (ps == null)
            {
                ps = updateDeviceStatePS = con.prepareStatement("UPDATE " + tableName + " SET deviceState=? WHERE contractId=? AND id=? AND deviceState!=?");
            }
            ps.setShort(1, deviceState);
            ps.setInt(2, contractId);
            ps.setInt(3, serviceId);
            ps.setShort(4, deviceState);
            ps.executeUpdate();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Удаляет услуги.
     *
     * @param contractId ID договора.
     * @param id ID услуги.
     * @throws BGException
     */
    public void delete(int contractId, int id) throws BGException
    {
        // A contract and id that do not belong together delete nothing.
        delete("contractId=? AND id=?", new Object[] { contractId, id });
    }

    public void deleteByProduct(int contractId, int productId) throws BGException
    {
        // Removes every service of the product on that contract in one call.
        delete("contractId=? AND productId=?", new Object[] { contractId, productId });
    }

    @Override
    public void close() throws BGException
    {
        // The base class is closed first. A failure while closing the device-state statement is
        // only logged, so close still returns normally.
        super.close();
        try
        {
            if (updateDeviceStatePS != null)
                updateDeviceStatePS.close();
        }
        catch (SQLException ex)
        {
            logger.error("error close ServiceDao", ex);
        }
    }

}
