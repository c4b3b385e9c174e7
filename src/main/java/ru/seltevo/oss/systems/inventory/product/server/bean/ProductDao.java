/*
 * Reads and writes product rows, turning each row into a Product through a builder and saving a
 * Product back by inserting it when its id is not positive and updating it otherwise. Deactivation
 * and restoration are conditional updates, and when no row is updated the caller gets a user
 * message. Listing builds one fixed query in which every optional filter is a flag-and-value pair,
 * so a null or non-positive argument switches its filter off without changing the SQL text.
 * Smaller helpers fetch or delete one product within a contract, sync device state, block deletion
 * of specs and activation modes still in use, and find recently ended products.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;

public class ProductDao extends AbstractIdDao<Product> {
    public ProductDao(Connection con) {
        super(con, 0, "inv_product");
    }

    /**
     * The spec.title column exists only when the query joins inv_product_spec as spec, so
     * titleLoad may be true only for such result sets; with false the title is an empty string.
     * Integer columns read with getInt come back as 0 when the column is NULL.
     */
    private Product getFromRS(ResultSet rs, boolean titleLoad) throws SQLException {
        return Product.builder().setId(rs.getInt("id"))
                        .setContractId(rs.getInt("contractId"))
                        .setAccountId(rs.getInt(("accountId")))
                        .setProductSpecId(rs.getInt("productSpecId"))
                        .setTimeFrom(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeFrom")))
                        .setTimeTo(TimeUtils.convertTimestampToDate(rs.getTimestamp("timeTo")))
                        .setActivationModeId(rs.getInt("activationModeId"))
                        .setActivationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("activationTime")))
                        .setActivationPrice(rs.getBigDecimal(("activationPrice")))
                        .setDeactivationTime(TimeUtils.convertTimestampToDate(rs.getTimestamp("deactivationTime")))
                        .setUserId(rs.getInt("userId"))
                        .setDeviceProductId(rs.getString("deviceProductId"))
                        .setDeviceState(rs.getShort("deviceState"))
                        .setComment(rs.getString("comment"))
                        .setDescription(rs.getString("description"))
                        .setProductSpecTitle(titleLoad?rs.getString("spec.title"):"")
                .build();
    }

    /**
     * Used for plain SELECT * results without the spec join, so it never reads spec.title.
     */
    @Override
    protected Product getFromRS(ResultSet rs) throws SQLException {
        return getFromRS(rs, false);
    }

    /**
     * A non-positive id marks a new product. The row is inserted and the generated key is written
     * back onto the same object, so the caller sees the new id after the call.
     */
    @Override
    protected void updateImpl(Product product) throws BGException, SQLException {
        if (product.getId() <= 0) {
            // A missing activation time is set to the current time on the passed object itself, so
            // the caller sees it too.
            if (product.getActivationTime() == null) {
                product.setActivationTime(new Date());
            }
            final PreparedStatement ps = con.prepareStatement(
                    "INSERT INTO " + tableName
                    + " (contractId, accountId, productSpecId, activationModeId, timeFrom, timeTo, activationTime, activationPrice, "
                    + " deactivationTime, userId, deviceProductId, deviceState, comment, description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
                    ,
                    PreparedStatement.RETURN_GENERATED_KEYS);
            ps.setInt(1, product.getContractId());
            ps.setInt(2, product.getAccountId());
            ps.setInt(3, product.getProductSpecId());
            ps.setInt(4, product.getActivationModeId());
            ps.setTimestamp(5, TimeUtils.convertDateToTimestampSeconds(product.getTimeFrom()));
            ps.setTimestamp(6, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
            ps.setTimestamp(7, TimeUtils.convertDateToTimestampSeconds(product.getActivationTime()));
            ps.setBigDecimal(8, product.getActivationPrice());
            ps.setTimestamp(9, TimeUtils.convertDateToTimestampSeconds(product.getDeactivationTime()));
            ps.setInt(10, product.getUserId());
            ps.setString(11, product.getDeviceProductId());
            ps.setShort(12, product.getDeviceState());
            ps.setString(13, Utils.maskNull(product.getComment()));
            ps.setString(14, Utils.maskNull(product.getDescription()));
            ps.executeUpdate();
            // Reads the generated key from the statement, so this must come after executeUpdate
            // and before close.
            product.setId(ServerUtils.lastInsertId(ps));
            ps.close();
        } else {
            // contractId, accountId, productSpecId, activationTime, deviceProductId and
            // deviceState are not in the SET list. Changes to those fields on an existing product
            // are not saved here; the device fields are written by updateDeviceState.
            final PreparedStatement ps = con.prepareStatement(
                    "UPDATE " + tableName
                    + " SET activationModeId=?, timeFrom=?, timeTo=?, deactivationTime=?, userId=?, comment=?, description=?, activationPrice=?"
                    + " WHERE id=?");
            ps.setInt(1, product.getActivationModeId());
            ps.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(product.getTimeFrom()));
            ps.setTimestamp(3, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
            ps.setTimestamp(4, TimeUtils.convertDateToTimestampSeconds(product.getDeactivationTime()));
            ps.setInt(5, product.getUserId());
            ps.setString(6, Utils.maskNull(product.getComment()));
            ps.setString(7, Utils.maskNull(product.getDescription()));
            ps.setBigDecimal(8, product.getActivationPrice());
            ps.setInt(9, product.getId());
            ps.executeUpdate();
            ps.close();
        }
    }

    /**
     * A non-null timeTo closes the product, and both timeTo and deactivationTime become that
     * moment. A null timeTo reopens it: timeTo is written from the null field and deactivationTime
     * is taken from the product. SQL failures are wrapped in BGException.
     */
    public void deactivate(Product product, boolean customer) throws BGException {
        try {
            if (product.getTimeTo() != null) {
                final PreparedStatement ps;
                // For a customer, the extra timeTo IS NULL condition lets only a product that is
                // still open be closed, so a second request matches no rows. Without that
                // condition, the end date of an already closed product is overwritten.
                if (customer) {
                    ps = this.con.prepareStatement("UPDATE " + this.tableName + " SET timeTo=?, deactivationTime=? WHERE id=? AND timeTo IS NULL");
                } else {
                    ps = this.con.prepareStatement("UPDATE " + this.tableName + " SET timeTo=?, deactivationTime=? WHERE id=?");
                }
                ps.setTimestamp(1, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setInt(3, product.getId());
                try {
                    // Zero rows means the product was already closed (customer case) or the id
                    // does not exist. Both cases raise a user message saying the subscription is
                    // already cancelled.
                    if (ps.executeUpdate() == 0) {
                        throw new BGMessageException("Подписка уже отменена.");
                    }
                } finally {
                    ps.close();
                }
            } else {
                // Only a row with both timeTo and deactivationTime set, meaning one closed
                // earlier, can be restored. Any other row updates nothing and raises a message
                // that the subscription cannot be restored.
                final PreparedStatement ps = this.con.prepareStatement("UPDATE " + this.tableName + " SET timeTo=?, deactivationTime=? WHERE id=? AND (timeTo IS NOT NULL AND deactivationTime IS NOT NULL)");
                ps.setTimestamp(1, TimeUtils.convertDateToTimestampSeconds(product.getTimeTo()));
                ps.setTimestamp(2, TimeUtils.convertDateToTimestampSeconds(product.getDeactivationTime()));
                ps.setInt(3, product.getId());
                try {
                    if (ps.executeUpdate() == 0) {
                        throw new BGMessageException("Эту подписку нельзя восстановить!");
                    }
                } finally {
                    ps.close();
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Lists products active at one moment: time is used as both ends of the overlap window, the
     * containment filters are off, non-active rows are kept and spec titles are loaded.
     */
    public List<Product> list(int moduleId, int contractId, int accountId, boolean kernel, Date time) throws BGException {
        return list(moduleId, contractId, accountId, kernel, null, null, time, time, true, true);
    }

    /**
     * timeFrom and timeTo require the product to lie inside the range. timeFromIntersect and
     * timeToIntersect only require it to overlap the range, and a null product bound counts as
     * open. Each null date disables its own filter.
     */
    public List<Product> list(int moduleId, int contractId, int accountId, boolean kernel, Date timeFrom, Date timeTo,
                              Date timeFromIntersect, Date timeToIntersect, boolean needNonActive, boolean titleLoad)
            throws BGException {
        if (contractId <= 0) {
            throw new BGIllegalArgumentException("contractId");
        }
        final List<Product> result = new ArrayList<>();
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT product.*, spec.title FROM ").append(tableName).append(" AS product");
        sb.append(" LEFT JOIN inv_product_spec as spec ON product.productSpecId=spec.id ");
        // In each "? OR condition" pair, binding true to the first placeholder makes the condition
        // always true. Because of the LEFT JOIN, a product without a spec has a NULL spec.moduleId
        // and is returned only when moduleId is negative.
        sb.append(" WHERE product.contractId=? AND (? OR product.accountId=?) AND ((? OR spec.moduleId=?) OR (? AND spec.moduleId=0))");
        sb.append(" AND (? OR product.timeFrom>=?)");
        sb.append(" AND (? OR product.timeTo<=?)");
        // Overlap example: the window day 10 to day 20 keeps a product from day 15 with no end. It
        // drops one from day 1 to day 5, because that product's timeTo is before day 10.
        sb.append(" AND (? OR product.timeFrom IS NULL OR product.timeFrom<=?)");
        sb.append(" AND (? OR product.timeTo IS NULL OR product.timeTo>=?)");
        // Drops rows whose timeFrom is not before timeTo, such as a product closed at or before
        // its start.
        if (!needNonActive) {
            sb.append("\n AND (product.timeTo IS NULL OR product.timeFrom<product.timeTo)");
        }
        sb.append("\n ORDER BY product.timeFrom");

        try (PreparedStatement ps = con.prepareStatement(sb.toString())) {
            ps.setInt(1, contractId);
            // An accountId of zero or below means any account, and a negative moduleId means any
            // module. With kernel true, specs with moduleId 0 also match.
            ps.setBoolean(2, accountId <= 0);
            ps.setInt(3, accountId);
            ps.setBoolean(4, moduleId < 0);
            ps.setInt(5, moduleId);
            ps.setBoolean(6, kernel);
            ps.setBoolean(7, timeFrom == null);
            ps.setTimestamp(8, TimeUtils.convertDateToTimestamp(timeFrom));
            ps.setBoolean(9, timeTo == null);
            ps.setTimestamp(10, TimeUtils.convertDateToTimestamp(timeTo));
            // Placeholder 12 is compared with product.timeFrom and placeholder 14 with
            // product.timeTo. The window end is therefore matched against the product start, and
            // the window start against the product end.
            ps.setBoolean(11, timeToIntersect == null);
            ps.setTimestamp(12, TimeUtils.convertDateToTimestamp(timeToIntersect));
            ps.setBoolean(13, timeFromIntersect == null);
            ps.setTimestamp(14, TimeUtils.convertDateToTimestamp(timeFromIntersect));

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs, titleLoad));
                }
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return result;
    }

    /**
     * Scoped by contract as well as id, so an id from another contract deletes nothing.
     */
    public int delete(int contractId, int id) throws BGException {
        return delete("contractId=? AND id=?", new Object[]{contractId, id});
    }

    public void updateDeviceState(int contractId, int tvAccountId, int productId, final String deviceProductId, final short deviceState) throws BGException {
        // With no device product id, only deviceState is written and the stored deviceProductId is
        // kept. In both branches the inequality checks skip the write when nothing would change.
        if (deviceProductId == null || deviceProductId.length() == 0) {
            final String query = "UPDATE " + tableName + " SET deviceState=? WHERE contractId=? AND id=? AND deviceState!=?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                int index = 1;
                ps.setShort(index++, deviceState);
                ps.setInt(index++, contractId);
                ps.setInt(index++, productId);
                ps.setShort(index++, deviceState);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new BGException(ex);
            }
        } else {
            // The IS NULL check is needed because deviceProductId!=? yields NULL rather than true
            // when the stored value is NULL, and such a row would otherwise not be updated.
            final String query = "UPDATE " + tableName + " SET deviceProductId=?, deviceState=? WHERE contractId=? AND id=? AND (deviceState!=? OR deviceProductId IS NULL OR deviceProductId!=?)";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                int index = 1;
                ps.setString(index++, deviceProductId);
                ps.setShort(index++, deviceState);
                ps.setInt(index++, contractId);
                ps.setInt(index++, productId);
                ps.setShort(index++, deviceState);
                ps.setString(index++, deviceProductId);
                ps.executeUpdate();
            } catch (SQLException ex) {
                throw new BGException(ex);
            }
        }
    }

    /**
     * Returns null when no row matches the pair; the spec title is not loaded, so it is empty.
     */
    public Product get(int contractId, int id) throws BGException {
        Product result = null;
        final String query = "SELECT * FROM " + tableName + " WHERE contractId=? AND id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            ps.setInt(2, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    result = getFromRS(rs);
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
        return result;
    }

    /**
     * Reads before deleting so the caller still gets the removed product. When no product exists,
     * the result is null and the delete matches nothing.
     */
    public Product getAndDelete(int contractId, int id) throws BGException {
        final Product old = get(contractId, id);
        delete(contractId, id);
        return old;
    }

    /**
     * Any product row referencing the spec, past or current, blocks deletion; LIMIT 1 stops at the
     * first hit.
     */
    public void checkProductSpecDelete(int productSpecId) throws BGException {
        final String query = "SELECT * FROM " + tableName + " WHERE productSpecId=? LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, productSpecId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    throw new BGException("Нельзя удалить продукт, т.к. он был активирован на договоре.",
                            "productSpec.cantDelete.activeProducts");
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Unlike the spec check, only products that are open, or that end at or after the database's
     * current time, block deletion.
     */
    public void checkProductSpecActivationModeDelete(int activationModeId) throws BGException {
        final String query = "SELECT * FROM " + tableName + " WHERE activationModeId=? AND (timeTo IS NULL OR timeTo>=NOW()) LIMIT 1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, activationModeId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    throw new BGException("Нельзя удалить режим активации [" + activationModeId + "], т.к. он используется в договоре.",
                            "productSpec.cantDelete.activeProducts");
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Returns products whose timeTo lies strictly between daysBack days before now and now. With
     * daysBack 7, a product ending 3 days ago is returned and one ending exactly 7 days ago is
     * not. The leading "true" lets the optional IN clause and the time conditions join with AND.
     */
    public List<Product> listEnd(final List<Integer> productSpecIds, LocalDate now, int daysBack) throws BGException {
        return list("true" + (productSpecIds == null || productSpecIds.isEmpty() ? ""
                        : " AND productSpecId IN ( " + Utils.toString(productSpecIds) + " )")
                        + " AND timeTo<? AND timeTo>?",
                null,
                new Object[]{
                        TimeUtils.convertLocalDateToSqlDate(now),
                        TimeUtils.convertLocalDateToSqlDate(now.minusDays(daysBack))
                });
    }
}
