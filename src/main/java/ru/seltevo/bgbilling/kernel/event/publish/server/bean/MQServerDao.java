/*
 * Persists MQServer settings in the publish_event_server table, mirroring MQEventDao.
 * searchMQServerList returns the rows from the base list call with "title". getFromRS reads id,
 * title and the JSON data column, and updateImpl stores title plus the server's toJson output as
 * either a new row or an update by id.
 */
package ru.seltevo.bgbilling.kernel.event.publish.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class MQServerDao extends AbstractIdDao<MQServer> {
    public MQServerDao(final Connection con) {
        super(con, 0, "publish_event_server");
    }

    /**
     * Поиск
     *
     * @param page для постраничного вывода
     * @return список , попадающий под условие
     */
    public SearchResult<MQServer> searchMQServerList(final Page page) throws BGException {
        // The page is kept only inside the SearchResult; null is accepted, as
        // MQEventProcessor.init passes it.
        final SearchResult<MQServer> result = new SearchResult<>(page);
        result.setList(list("", "title"));
        return result;
    }

    @Override
    protected MQServer getFromRS(ResultSet rs) throws SQLException, BGException {
        final MQServer mqServer = new MQServer();
        mqServer.setId(rs.getInt("id"));
        mqServer.setTitle(rs.getString("title"));
        String data = rs.getString("data");
        // Missing or empty data is normalised to "{}" before setData, so a row with no settings
        // still loads.
        if(data == null || data.isEmpty()){
            data = "{}";
        }
        mqServer.setData(data);
        return mqServer;
    }

    @Override
    protected void updateImpl(MQServer mqServer) throws BGException, SQLException {
        if(mqServer == null) throw new BGException("mqServer is null!!!");
        // Ids of zero or below are inserted; positive ids update the existing row. For example, id
        // 0 gives "INSERT INTO publish_event_server SET title=?, data=?".
        boolean insert = mqServer.getId() <= 0;
        String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET title=?, data=?"
                + (insert ? "" : " WHERE id=?");
        PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
        JSONObject jsonObject = mqServer.toJson();
        int index = 1;
        ps.setString(index++, mqServer.getTitle());
        // The data column receives the whole toJson result, which getFromRS later hands back to
        // setData.
        ps.setString(index++, jsonObject.toString());
        if(!insert) {
            ps.setInt(index++, mqServer.getId());
        }
        ps.executeUpdate();
        if(insert) {
            // After an insert the object gets the id that lastInsertId reads from this connection,
            // so the caller sees the stored key.
            mqServer.setId(ServerUtils.lastInsertId(con));
        }
        ps.close();
    }
}
