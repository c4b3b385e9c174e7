/*
 * Reads and rewrites the links between one product spec and service specs, kept in a table whose
 * name depends on the module. list returns one product spec's links in id order, optionally only
 * those valid on a given date. update makes the stored links of a product spec match a given list:
 * it updates rows that have known ids, inserts the others, then deletes that spec's rows whose ids
 * are not in the list. SQLException is wrapped in BGException.
 */
package ru.seltevo.oss.systems.inventory.product.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecServiceLink;

public class ProductSpecServiceLinkDao {
    private final Connection con;
    private final String tableName;

    /**
     * A positive moduleId picks a per-module table; for example 7 gives
     * inv_product_spec_service_link__7. Zero or a negative value uses the table without a suffix.
     */
    public ProductSpecServiceLinkDao(Connection con, int moduleId) {
        this.con = con;
        if (moduleId > 0) {
            tableName = "inv_product_spec_service_link__" + moduleId;
        } else {
            tableName = "inv_product_spec_service_link";
        }
    }

    /**
     * Maps one row of the current cursor position, by column name, into a new link object.
     */
    protected ProductSpecServiceLink getFromRS(ResultSet rs) throws SQLException, BGException {
        ProductSpecServiceLink result = new ProductSpecServiceLink();
        result.setId(rs.getInt("id"));
        result.setProductSpecId(rs.getInt("productSpecId"));
        result.setServiceSpecId(rs.getInt("serviceSpecId"));
        result.setDateFrom(rs.getDate("dateFrom"));
        result.setDateTo(rs.getDate("dateTo"));
        result.setComment(rs.getString("comment"));
        return result;
    }

    public List<ProductSpecServiceLink> list(int productSpecId, Date date) throws BGException {
        try {
            List<ProductSpecServiceLink> result = new ArrayList<ProductSpecServiceLink>();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM " + tableName + " WHERE productSpecId=?");
            // A null dateFrom or dateTo counts as an open end, and both bounds are inclusive. The
            // same SQL date is bound to both placeholders, so the parameter indexes 2 and 3 only
            // exist when date is non-null.
            if (date != null) {
                sb.append(" AND (dateFrom IS NULL OR dateFrom<=?)" + " AND (dateTo IS NULL OR ?<=dateTo)");
            }
            sb.append(" ORDER BY id");
            PreparedStatement ps = con.prepareStatement(sb.toString());
            ps.setInt(1, productSpecId);
            if (date != null) {
                java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
                ps.setDate(2, sqlDate);
                ps.setDate(3, sqlDate);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(getFromRS(rs));
            }
            rs.close();
            ps.close();
            return result;
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    public void update(int productSpecId, List<ProductSpecServiceLink> linkList) throws BGException {
        try {
            PreparedStatement insertPS = con.prepareStatement("INSERT INTO " + tableName
                    + " (productSpecId, serviceSpecId, dateFrom, dateTo, comment) VALUES (?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            PreparedStatement updatePS = con.prepareStatement("UPDATE " + tableName
                    + " SET dateFrom=?, dateTo=?, comment=? WHERE id=?");

            // Ids are collected after each update call, so links that were just inserted keep
            // their new generated ids and survive the delete.
            Set<Integer> ids = new HashSet<Integer>();
            for (ProductSpecServiceLink link : linkList) {
                update(productSpecId, link, insertPS, updatePS);
                ids.add(link.getId());
            }
            // Adding -1 keeps the NOT IN list from being empty. With an empty linkList it is just
            // -1, so every row of this product spec is deleted.
            ids.add(-1);
            PreparedStatement deletePS = con.prepareStatement("DELETE FROM " + tableName
                    + " WHERE productSpecId=? AND id NOT IN (" + Utils.toString(ids) + ")");
            deletePS.setInt(1, productSpecId);
            deletePS.executeUpdate();

            insertPS.close();
            updatePS.close();
            deletePS.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Writes the resulting id and productSpecId back into the caller's link object. For existing
     * rows only the dates and comment change, while serviceSpecId stays as stored.
     */
    private void update(int productSpecId, ProductSpecServiceLink link, PreparedStatement insertPS,
            PreparedStatement updatePS) throws SQLException {
        if (link.getId() > 0) {
            updatePS.setDate(1, TimeUtils.convertDateToSqlDate(link.getDateFrom()));
            updatePS.setDate(2, TimeUtils.convertDateToSqlDate(link.getDateTo()));
            updatePS.setString(3, link.getComment());
            updatePS.setInt(4, link.getId());
            // Zero affected rows means no row has this id, so the link is marked new and inserted
            // by the branch below.
            if (updatePS.executeUpdate() == 0) {
                link.setId(-1);
            }
        }
        if (link.getId() <= 0) {
            insertPS.setInt(1, productSpecId);
            insertPS.setInt(2, link.getServiceSpecId());
            insertPS.setDate(3, TimeUtils.convertDateToSqlDate(link.getDateFrom()));
            insertPS.setDate(4, TimeUtils.convertDateToSqlDate(link.getDateTo()));
            insertPS.setString(5, link.getComment());
            insertPS.executeUpdate();
            link.setId(ServerUtils.lastInsertId(insertPS));
            link.setProductSpecId(productSpecId);
        }
    }
}
