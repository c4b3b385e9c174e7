/*
 * Reads and writes reserve types, each with an id, title and used flag, in the
 * contract_reserve_types table. New types and changes both go through one upsert. Types can be
 * listed all together, only those with the used flag, or collected into a map by id.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ReserveTypeDao extends AbstractIdDao<ReserveType> implements Directory<ReserveType> {

    public ReserveTypeDao(Connection con) {
        super(con, 0 , "contract_reserve_types");
    }

    @Override
    public ReserveType get(String title) throws BGException {
        return null;
    }

    @Override
    public List<ReserveType> list() throws BGException {
        return list(false);
    }

    /**
     * @param used признак, можно ли использовать тип создания
     * @return список типов
     * @throws BGException
     */
    public List<ReserveType> list(boolean used) throws BGException {
        // With used set, the condition is bound to true, so only types marked usable are returned.
        if(used){
            return super.list("used=?", null, true);
        }
        return super.list(null, null);
    }

    /**
     * @param typeIds список ИД
     */
    public Map<Integer, ReserveType> getTypeMapByIds(List<Integer> typeIds) throws BGException {
        Map<Integer, ReserveType> resultMap = new HashMap<>();
        // A null or empty id list passes an empty condition instead of an IN clause. Results are
        // keyed by id, so duplicate ids in the input give one entry.
        for (ReserveType reserveType : list(typeIds != null && typeIds.size() > 0 ? "id IN ( " + Utils.toString(typeIds) + " )" : "", null)) {
            resultMap.put(reserveType.getId(), reserveType);
        }
        return resultMap;
    }

    @Override
    protected ReserveType getFromRS(ResultSet rs) throws SQLException, BGException {
        return new ReserveType(rs.getInt("id"), rs.getString("title"), rs.getBoolean("used"));
    }

    @Override
    protected void updateImpl(ReserveType reserveType) throws BGException, SQLException {
        StringBuilder query = new StringBuilder();
        // One statement both inserts and updates. Title and used are bound twice, once for the
        // insert values and once for the duplicate-key update.
        query.append("INSERT INTO " + tableName + " (id, title, used) VALUES (?,?,?) ON DUPLICATE KEY UPDATE title=?, used=?");
        PreparedStatement ps = con.prepareStatement(query.toString());
        // An id below 1 is sent as 0, so the database assigns a new key. The generated key is then
        // read back into the object after the insert.
        ps.setInt(1, reserveType.getId() < 1 ? 0 :reserveType.getId());
        ps.setString(2, reserveType.getTitle());
        ps.setBoolean(3, reserveType.isUsed());

        ps.setString(4, reserveType.getTitle());
        ps.setBoolean(5, reserveType.isUsed());
        ps.executeUpdate();
        ps.close();
        if (reserveType.getId() < 1) {
            reserveType.setId(ServerUtils.lastInsertId(con));
        }
    }
}
