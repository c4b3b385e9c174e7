/*
 * Stores product periods and keeps a version counter on each row. Each versioned UPDATE copies the
 * row's old version into the MySQL session variable @vrsn while incrementing the column.
 * getVersion then selects that variable and adds one, so callers get the new version without
 * reading the row again. This works only when getVersion runs on the same connection right after
 * the update. Statements for the version read, the flag and period updates, and listing are
 * prepared on first use and kept in fields, so all calls on an instance share them.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;

public class ProductPeriodDao extends AbstractIdDao<ProductPeriod> {
    private static final Logger logger = LogManager.getLogger();

    private PreparedStatement selectVersionPS;
    private PreparedStatement updateFlagsPS;
    private PreparedStatement updatePeriodPS;
    /**
     * listPS is cached together with the needNonActive value it was built for, since that flag
     * changes the SQL text.
     */
    private PreparedStatement listPS;
    private boolean listPSNeedNonActive;

    public ProductPeriodDao(Connection con, int userId) {
        super(con, 0, "inv_product_period");
    }

    /**
     * The result is the stored old version plus one, which matches the version=version+1 in the
     * preceding update. It is -1 if the select returns no row.
     */
    private int getVersion() throws SQLException {
        if (selectVersionPS == null) {
            selectVersionPS = con.prepareStatement("SELECT @vrsn");
        }
        final ResultSet rs = selectVersionPS.executeQuery();
        final int result;
        if (rs.next()) {
            result = rs.getInt(1) + 1;
        } else {
            result = -1;
        }
        rs.close();
        return result;
    }

    private ProductPeriod getFromRS(ResultSet rs, boolean titleLoad) throws SQLException {
        return ProductPeriod.builder().setId(rs.getInt("id"))
                .setContractId(rs.getInt("contractId"))
                .setAccountId(rs.getInt(("accountId")))
                .setProductSpecId(rs.getInt("productSpecId"))
                .setProductId(rs.getInt("productId"))
                .setActivationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("activationTime")))
                .setTimeFrom(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeFrom")))
                .setTimeTo(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeTo")))
                .setProlongationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("prolongationTime")))
                .setFlags(rs.getInt("flags"))
                .build();
    }

    @Override
    protected ProductPeriod getFromRS(ResultSet rs) throws SQLException {
        return getFromRS(rs, false);
    }

    /**
     * SQL errors go to the inherited processException instead of being wrapped here.
     */
    @Override
    public void update(ProductPeriod productPeriod) throws BGException {
        try {
            updateImpl(productPeriod);
        } catch (SQLException e) {
            processException(e);
        }
    }

    @Override
    protected void updateImpl(ProductPeriod productPeriod) throws BGException, SQLException {
        // New periods are inserted and the generated id is written back. prolongationTime starts
        // equal to timeFrom rather than being taken from the object, and no version is read.
        if (productPeriod.getId() <= 0) {
            final PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO " + tableName
                            + " (contractId, accountId, productSpecId, productId, activationTime, timeFrom, timeTo, prolongationTime, flags) VALUES (?,?,?,?,?,?,?,?,?)",
                            PreparedStatement.RETURN_GENERATED_KEYS);
            ps.setInt(1, productPeriod.getContractId());
            ps.setInt(2, productPeriod.getAccountId());
            ps.setInt(3, productPeriod.getProductSpecId());
            ps.setInt(4, productPeriod.getProductId());
            ps.setTimestamp(5, TimeUtils.convertDateToTimestampSeconds(productPeriod.getActivationTime()));
            final Timestamp timeFrom = TimeUtils.convertDateToTimestampSeconds(productPeriod.getTimeFrom());
            ps.setTimestamp(6, timeFrom);
            ps.setTimestamp(7, TimeUtils.convertDateToTimestampSeconds(productPeriod.getTimeTo()));
            ps.setTimestamp(8, timeFrom);
            ps.setInt(9, productPeriod.getFlags());
            ps.executeUpdate();
            productPeriod.setId(ServerUtils.lastInsertId(ps));
            ps.close();
        } else {
            // Only timeFrom, timeTo and flags change. The (@vrsn:=version) IS NOT NULL clause
            // stores the old version as a side effect of the WHERE check, and the new version is
            // then read onto the object.
            final PreparedStatement ps = con.prepareStatement("UPDATE " + tableName
                    + " SET timeFrom=?, timeTo=?, flags=?, version=version+1 WHERE id=? AND (@vrsn:=version) IS NOT NULL");
            ps.setTimestamp(1, TimeUtils.convertDateToTimestampSeconds(productPeriod.getTimeFrom()));
            ps.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(productPeriod.getTimeTo()));
            ps.setInt(3, productPeriod.getFlags());
            ps.setInt(4, productPeriod.getId());
            ps.executeUpdate();
            productPeriod.setVersion(getVersion());
            ps.close();
        }
    }

    /**
     * Sets the given bits with bitwise OR; for example, flags 0b0100 with flag 0b0001 become
     * 0b0101. Returns the new version.
     */
    public int addFlag(int id, final int flag) throws SQLException {
        if (updateFlagsPS == null) {
            updateFlagsPS = con.prepareStatement("UPDATE " + "inv_product_period SET flags=flags|(?), version=version+1 WHERE id=? AND (@vrsn:=version) IS NOT NULL");
        }
        updateFlagsPS.setInt(1, flag);
        updateFlagsPS.setInt(2, id);
        updateFlagsPS.executeUpdate();
        return getVersion();
    }

    /**
     * Moves the end of a period and its prolongation time and clears bit 0 of flags; for example,
     * 0b0101 becomes 0b0100. Returns the new version.
     */
    public int updatePeriod(int id, Date time, Date prolongationTime) throws SQLException {
        if (updatePeriodPS == null) {
            updatePeriodPS = con.prepareStatement("UPDATE " + "inv_product_period SET timeTo=?, prolongationTime=?, flags=flags&~(1<<0), version=version+1 WHERE id=? AND (@vrsn:=version) IS NOT NULL");
        }
        updatePeriodPS.setTimestamp(1, TimeUtils.convertDateToTimestampSeconds(time));
        updatePeriodPS.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(prolongationTime));
        updatePeriodPS.setInt(3, id);
        updatePeriodPS.executeUpdate();
        return getVersion();
    }

    /**
     * Lists periods that contain time: it is passed as both bounds, and non-active rows are kept.
     */
    public List<ProductPeriod> list(int moduleId, int contractId, int accountId, boolean kernel, Date time)
            throws BGException {
        return list(moduleId, contractId, accountId, kernel, time, time, true);
    }

    /**
     * A period matches when it starts no later than timeFrom and ends no earlier than timeTo, with
     * null period bounds treated as open, so it must cover the whole range. A null argument
     * disables its bound.
     */
    public List<ProductPeriod> list(int moduleId, int contractId, int accountId, boolean kernel, Date timeFrom, Date timeTo,
            final boolean needNonActive) throws BGException {
        try {
            List<ProductPeriod> result = new ArrayList<>();
            PreparedStatement ps;
            // The cached statement is reused only when it was built for the same needNonActive
            // value. On the first call listPS is null, so a new statement is built.
            if (needNonActive == listPSNeedNonActive) {
                ps = listPS;
            } else {
                ps = null;
            }
            if (ps == null) {
                final StringBuilder sb = new StringBuilder();
                sb.append("SELECT product_period.* FROM ").append(tableName).append(" AS product_period");
                sb.append(" LEFT JOIN inv_product_spec as spec ON product_period.productSpecId=spec.id ");
                // The kernel branch sits outside the account test, so with kernel true, periods
                // whose spec has moduleId 0 match for any account. Here a moduleId of zero or less
                // disables the module filter.
                sb.append(" WHERE product_period.contractId=? AND (((? OR product_period.accountId=?) AND (? OR spec.moduleId=?)) OR (? AND spec.moduleId=0))");
                sb.append(" AND (? OR product_period.timeFrom IS NULL OR product_period.timeFrom<=?)");
                sb.append(" AND (? OR product_period.timeTo IS NULL OR product_period.timeTo>=?)");
                if (!needNonActive) {
                    sb.append("\n AND (product_period.timeTo IS NULL OR product_period.timeFrom<product_period.timeTo)");
                }
                sb.append("\n ORDER BY product_period.timeFrom");
                // The previous statement is closed before it is replaced, so only one list
                // statement is open at a time.
                if (listPS != null) {
                    listPS.close();
                }
                ps = listPS = con.prepareStatement(sb.toString());
                listPSNeedNonActive = needNonActive;
            }
            ps.setInt(1, contractId);
            ps.setBoolean(2, accountId <= 0);
            ps.setInt(3, accountId);
            ps.setBoolean(4, moduleId <= 0);
            ps.setInt(5, moduleId);
            ps.setBoolean(6, kernel);
            ps.setBoolean(7, timeFrom == null);
            ps.setTimestamp(8, TimeUtils.convertDateToTimestamp(timeFrom));
            ps.setBoolean(9, timeTo == null);
            ps.setTimestamp(10, TimeUtils.convertDateToTimestamp(timeTo));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(getFromRS(rs, true));
            }
            rs.close();
            return result;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Removes every period of one product within the contract.
     */
    public int deleteByProductId(int contractId, int id) throws BGException {
        return delete("contractId=? AND productId=?", new Object[] {contractId, id});
    }

    public List<ProductPeriod> list(int contractId, int productId) throws BGException {
        return list("contractId=? AND productId=?", "id", new Object[] {contractId, productId});
    }

    /**
     * An error closing listPS is logged rather than thrown, so the base close still runs. Setting
     * the field to null makes a later list call prepare a new statement.
     */
    @Override
    public void close() throws BGException {
        if (listPS != null) {
            try {
                listPS.close();
            } catch (SQLException e) {
                logger.error("error close ProductPeriodDao", e);
            }
            listPS = null;
        }
        super.close();
    }
}
