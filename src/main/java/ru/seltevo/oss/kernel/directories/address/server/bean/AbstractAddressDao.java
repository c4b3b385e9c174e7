/*
 * Base data access for address directory tables, with the table name supplied by subclasses. It
 * maps id, title and title prefix/suffix from columns qualified by the table name, choosing the
 * fields by which bean interfaces the new instance implements. It builds single-row lookups from
 * getQuery plus a caller's WHERE fragment and offers a per-column row count and a table-wide
 * delete. Subclasses supply newBean and may override getQuery to add joins.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressPrefixSuffix;

public abstract class AbstractAddressDao<B extends Id> extends AbstractIdDao<B> implements Directory<B> {

    public AbstractAddressDao(Connection con, String tableName) {
        super(con, 0, tableName);
    }

    protected abstract B newBean();

    /**
     * Columns are read as tableName.column, so the result set must carry labels qualified that
     * way. The title is read only for IdTitle beans, and prefix/suffix only for
     * AddressPrefixSuffix beans.
     */
    protected B getBaseFromRS(ResultSet rs) throws SQLException {
        B b = newBean();
        b.setId(rs.getInt(tableName + ".id"));
        if (b instanceof IdTitle) {
            ((IdTitle) b).setTitle(rs.getString(tableName + ".title"));
        }
        if (b instanceof AddressPrefixSuffix) {
            AddressPrefixSuffix address = (AddressPrefixSuffix) b;
            address.setTitlePrefix(rs.getString(tableName + ".title_prefix"));
            address.setTitleSuffix(rs.getString(tableName + ".title_suffix"));
        }
        return b;
    }

    public void deleteRows() throws BGException {
        try {
            String query = "DELETE FROM " + tableName;
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.executeUpdate();
            }
        } catch (Exception ex) {
            throw new BGException();
        }
    }

    /**
     * fieldName goes into the SQL text inside backticks while id is bound; count stays 0 if no row
     * comes back.
     */
    protected final int getEntityCount(int id, String fieldName) throws BGException {
        int count = 0;
        String query = "SELECT COUNT(*) FROM " + tableName + " WHERE `" + fieldName + "`=?";
        try {
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        count = rs.getInt(1);
                    }
                }
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }
        return count;
    }

    protected String getQuery() {
        return "SELECT * FROM " + tableName + " WHERE ";
    }

    @Override
    protected B get(String filter, Object... params) throws BGException {
        B result = null;
        // filter is appended directly after the trailing WHERE of getQuery, so it must be a bare
        // condition; params bind to its placeholders in order. Only the first row is mapped, and
        // with no row the result stays null.
        String query = getQuery() + filter;
        try (PreparedStatement ps = con.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) {
                setStatementParam(ps, i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    result = getFromRS(rs);
                }
            }
        } catch (SQLException e) {
            processException(e);
        }
        return result;
    }
}
