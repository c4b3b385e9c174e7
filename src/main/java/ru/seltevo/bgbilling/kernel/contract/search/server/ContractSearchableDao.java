/*
 * Stores SearchImplementation records in the contract_search_implementation table. getList reads
 * every row through getFromRS, and updateImpl writes one record: it inserts when the id is not
 * positive and updates by id otherwise.
 */
package ru.seltevo.bgbilling.kernel.contract.search.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractSearchableDao extends AbstractIdDao<SearchImplementation> {

    public ContractSearchableDao(Connection con) {
        // Uses module id 0, a fixed table name and a null date.
        this(con, 0, "contract_search_implementation", null);
    }

    public ContractSearchableDao(Connection con, int moduleId, String tableName, Date date) {
        super(con, moduleId, tableName, date);
    }


    public List<SearchImplementation> getList() throws BGException {
        List<SearchImplementation> result = new ArrayList<>();
        // With no WHERE or ORDER BY, every row comes back in the database's order, and an empty
        // table gives an empty list.
        String query = "SELECT  *  FROM " + tableName;

        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                result.add(getFromRS(rs));
            }
            return result;
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    @Override
    protected SearchImplementation getFromRS(ResultSet rs) throws SQLException, BGException {
        return SearchImplementation.builder()
                .setId(rs.getInt("id"))
                .setTitle(rs.getString("title"))
                .setPathToImplClass(rs.getString("implClass"))
                .setModuleTitle(rs.getString("moduleTitle"))
                .setModuleId(rs.getInt("moduleId"))
                .setEnable(rs.getInt("enable") == 1)
                .build();
    }

    @Override
    protected void updateImpl(SearchImplementation searchImplementation) throws BGException, SQLException {
        // An id of 0 or below marks a new record: id 0 runs INSERT, while id 7 runs UPDATE ...
        // WHERE id=7.
        boolean update = searchImplementation.getId() > 0;
        String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET title=?, implClass=?, moduleTitle=?, moduleId=?, enable=?" + (update ? " WHERE id=?" : "");
        // Generated keys are requested for both statements, but only the insert branch reads them
        // back.
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            ps.setString(index++, searchImplementation.getTitle());
            ps.setString(index++, searchImplementation.getPathToImplClass());
            ps.setString(index++, searchImplementation.getModuleTitle());
            ps.setInt(index++, searchImplementation.getModuleId());
            ps.setInt(index++, searchImplementation.isEnable() ? 1 : 0);
            if (update) {
                ps.setInt(index, searchImplementation.getId());
            }

            ps.executeUpdate();
            // After an insert, the generated id is written back into the object, so a later call
            // with the same object updates that row instead of inserting a new one.
            if (!update) {
                searchImplementation.setId(ServerUtils.lastInsertId(ps));
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

}
