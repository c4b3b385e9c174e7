/*
 * Persists MQEvent mappings in the publish_event table through AbstractIdDao. searchMQEventList
 * returns the rows the base list call yields for "title". getFromRS builds an MQEvent from id,
 * title and the JSON text in data, and updateImpl writes title and JSON back with either an INSERT
 * or an UPDATE.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class MQEventDao extends  AbstractIdDao<MQEvent> {
    public MQEventDao(final Connection con) {
        super(con, 0, "publish_event");
    }

    /**
     * Поиск
     *
     * @param page для постраничного вывода
     * @return список , попадающий под условие
     */
    public SearchResult<MQEvent> searchMQEventList(final Page page) throws BGException {
        // The page only initialises the SearchResult; the list is filled by the same call whatever
        // page is passed, and null is accepted (init passes it).
        final SearchResult<MQEvent> result = new SearchResult<>(page);
        result.setList(list("", "title"));
        return result;
    }

    @Override
    protected MQEvent getFromRS(ResultSet rs) throws SQLException, BGException {
        final MQEvent mqEvent = new MQEvent();
        mqEvent.setId(rs.getInt("id"));
        mqEvent.setTitle(rs.getString("title"));
        String data = rs.getString("data");
        // A null or empty data column becomes "{}", so setData always receives JSON object text.
        if(data == null || data.isEmpty()){
            data = "{}";
        }
        mqEvent.setData(data);
        return mqEvent;
    }

    @Override
    protected void updateImpl(MQEvent mqEvent) throws BGException, SQLException {
        if(mqEvent == null) throw new BGException("mqEvent is null!!!");
        // An id of zero or less marks a new row. INSERT ... SET is MySQL-style syntax, and only
        // UPDATE gets the WHERE clause.
        boolean insert = mqEvent.getId() <= 0;
        String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET title=?, data=?"
                + (insert ? "" : " WHERE id=?");
        PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
        JSONObject jsonObject = mqEvent.toJson();
        int index = 1;
        ps.setString(index++, mqEvent.getTitle());
        ps.setString(index++, jsonObject.toString());
        if(!insert) {
            // The third parameter exists only in the UPDATE text, so it is bound only then.
            ps.setInt(index++, mqEvent.getId());
        }
        ps.executeUpdate();
        if(insert) {
            // The new id comes from ServerUtils.lastInsertId on the same connection rather than
            // from the statement's generated keys, and is written into the caller's object.
            mqEvent.setId(ServerUtils.lastInsertId(con));
        }

        ps.close();
    }
}
