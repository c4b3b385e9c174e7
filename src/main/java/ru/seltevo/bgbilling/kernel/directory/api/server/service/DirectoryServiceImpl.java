/*
 * Serves directory web-service calls: it reports directory versions and deletes address houses and
 * other directory rows. Each delete first runs count queries against address_house or the address
 * parameter table and throws BGMessageException if any row still refers to the target. getTable
 * maps a mode code to its table, and helper methods run the checks and deletes on the connection
 * from getConnection.
 */
package ru.seltevo.bgbilling.kernel.directory.api.server.service;

import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.common.model.Id;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.server.bean.ParameterDao;

/**
 * Реализация сервиса справочников
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService")
public class DirectoryServiceImpl extends AbstractService implements DirectoryService {

    @Override
    public long getVersion(final Class<? extends Id> directoryItemClass, final int moduleId) throws BGException {
        // Delegates to ServerDirectoryFactory, the same source the server-side views use for their
        // counters.
        return ServerDirectoryFactory.getVersion(directoryItemClass, moduleId);
    }

    @Override
    public void addressHouseDelete(int id) throws BGException, BGMessageException {
        // A negative id returns quietly with no query and no error.
        if (id < 0) {
            return;
        }

        // проверить, что не используется
        Connection con = getConnection();
        // Counts address parameters whose hid points at this house; any count above zero stops the
        // delete before it is issued.
        String query = "SELECT count(*) FROM " + ContractParameterPrefType.TYPE_ADDRESS.getTableName() + " WHERE hid=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getInt(1) > 0) {
                    throw new BGMessageException("Удаление невозможно, такой адрес используется");
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }

        // удалить
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM address_house WHERE id=?")) {
            ps.setInt(1, id);
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    @Override
    public void addressDirectoryDelete(int id, int mode, String flag) throws BGException, BGMessageException {
        String table = getTable(mode);
        // Modes with no mapped table return without error or any query.
        if (table == null) {
            return;
        }
        // Starts true, so a mode that is neither city, area, quarter nor street passes the
        // check below; the branches for those modes set it from their checks.
        boolean fl = true;
        Connection con = getConnection();
        StringBuilder query = new StringBuilder();
        try {
            // проверка на дочерние справочники и дома
            if (mode == AddressEntityType.AREA.getCode() || mode == AddressEntityType.QUARTER.getCode() || mode == AddressEntityType.STREET.getCode()) {
                // For a street with id 5 this builds "SELECT count(*) FROM address_house WHERE
                // streetid=5"; the id is appended as text, not bound.
                query.append("SELECT count(*) FROM address_house WHERE ");
                if (mode == AddressEntityType.AREA.getCode()) {
                    query.append("areaid");
                } else if (mode == AddressEntityType.QUARTER.getCode()) {
                    query.append("quarterid");
                } else if (mode == AddressEntityType.STREET.getCode()) {
                    query.append("streetid");
                }
                query.append("=");
                query.append(id);
                fl = check(con, query.toString());
            } else if (mode == AddressEntityType.CITY.getCode()) {
                fl = cityCheck(con, id, "area");
                // The non-short-circuit & makes all three city checks run; fl stays true only if
                // every join counts zero houses.
                fl = fl & cityCheck(con, id, "quarter");
                fl = fl & cityCheck(con, id, "street");
            }
            if (!fl) {
                throw new BGMessageException("Удаление не возможно, есть дома использующие этот параметр. Удалите сначала их.");
            }
            // Only the exact flag "new" also removes the entity's address parameters through
            // ParameterDao, before the row itself is deleted.
            if (flag != null && flag.equals("new")) {
                ParameterDao parameterDao = new ParameterDao(con);
                parameterDao.deleteAddressParams(table, id);
            }
            // удалить запись
            query = new StringBuilder();
            query.append("DELETE FROM ");
            query.append(table);
            query.append(" WHERE id=?");
            delete(con, query.toString(), id);
            // удаление дочерних справочников, если удаляется город
            if (mode == AddressEntityType.CITY.getCode()) {
                // After a city row is deleted, its areas, streets and quarters are removed by
                // cityid as well.
                delete(con, "DELETE FROM address_area WHERE cityid=?", id);
                delete(con, "DELETE FROM address_street WHERE cityid=?", id);
                delete(con, "DELETE FROM address_quarter WHERE cityid=?", id);
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Counts houses linked to this city through one child table; for name "area" and id 3 the
     * query is "SELECT count(*) FROM address_house AS h LEFT JOIN address_area AS c ON
     * c.id=h.areaid WHERE c.cityid=3".
     */
    private boolean cityCheck(Connection con, int id, String name) throws SQLException {
        StringBuilder query = new StringBuilder();
        query.append("SELECT count(*) FROM address_house AS h");
        query.append(" LEFT JOIN address_");
        query.append(name);
        query.append(" AS c ON c.id=h.");
        query.append(name);
        query.append("id");
        query.append(" WHERE c.cityid=");
        query.append(id);
        return check(con, query.toString());
    }

    /**
     * Returns true only when the last row's first column is 0; an empty result leaves it false,
     * which blocks the delete.
     */
    private boolean check(Connection con, String query) throws SQLException {
        boolean fl = false;
        Statement st = con.createStatement();
        ResultSet rs = st.executeQuery(query);
        while (rs.next()) {
            fl = rs.getInt(1) == 0;
        }
        rs.close();
        st.close();
        return fl;
    }

    /**
     * Binds the id as the query's single parameter and ignores the affected-row count.
     */
    private void delete(Connection con, String query, int id) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, id);
            ps.executeUpdate();
        }
    }

    /**
     * Codes 1 and 9 share the payment-types table; any code not listed goes through the
     * AddressEntityType lookup, and an unknown code yields null.
     */
    private String getTable(int mode) {
        String table = null;
        switch (mode) {
            case 0:
                table = "contract_charge_types";
                break;
            case 1:
            case 9:
                table = "contract_payment_types";
                break;
            case 11:
                table = "contract_parameter_type_4_directory";
                break;
            case 15:
                table = "script";
                break;
            case 17:
                table = "contract_comment_patterns";
                break;
            default:
                table = AddressEntityType
                        .getAddressEntityTypeByCode(mode)
                        .map(a -> a.getTableName())
                        .orElse(null);
        }
        return table;
    }

}
