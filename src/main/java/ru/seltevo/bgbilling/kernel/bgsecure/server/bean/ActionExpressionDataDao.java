/*
 * Data access for rows of bgs_user_action_expression, built on AbstractIdDao with the given
 * connection. Reads go through the inherited list helper, which takes a where clause, an order
 * column and bind values, with results sorted by title. getFromRS maps each row to an
 * ActionExpressionData through its builder. updateImpl chooses INSERT or UPDATE by id and writes
 * the generated key back on insert.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ActionExpressionDataDao extends AbstractIdDao<ActionExpressionData> {
    public ActionExpressionDataDao(Connection con) {
        super(con, 0, "bgs_user_action_expression");
    }

    public List<ActionExpressionData> list() throws BGException {
        return list(null, "title");
    }

    public List<ActionExpressionData> list(String componentId, List<Integer> actionsIds) throws BGException {
        // componentId is bound to the placeholder, while the ids are concatenated into the SQL
        // text and filter service_id. A null or empty id list drops that filter, so every
        // expression of the component is returned.
        return list("component_id=?" + (actionsIds != null && !actionsIds.isEmpty() ? " AND service_id IN ( " + Utils.toString(actionsIds) + " )" : ""), "title", componentId);
    }

    @Override
    protected ActionExpressionData getFromRS(ResultSet rs) throws SQLException, BGException {
        return ActionExpressionData.builder()
                .setId(rs.getInt("id"))
                .setComponentId(rs.getString("component_id"))
                .setTitle(rs.getString("title"))
                .setServiceId(rs.getInt("service_id"))
                .setServiceName(rs.getString("service_name"))
                .setServiceOperation(rs.getString("service_operation"))
                .setServiceExpression(rs.getString("service_expression"))
                .build();
    }

    @Override
    protected void updateImpl(ActionExpressionData expressionData) throws BGException, SQLException {
        // An id above zero means an existing row. An id of zero or below inserts a new row, and
        // both forms use the MySQL-style SET syntax.
        boolean update = expressionData.getId() > 0;
        String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET component_id=?, title=?, service_id=?, service_name=?, service_operation=?, service_expression=?" + (update ? " WHERE id=?" : "");

        try (PreparedStatement ps = con.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            ps.setString(index++, expressionData.getComponentId());
            ps.setString(index++, expressionData.getTitle());
            ps.setInt(index++, expressionData.getServiceId());
            ps.setString(index++, expressionData.getServiceName());
            ps.setString(index++, expressionData.getServiceOperation());
            ps.setString(index++, expressionData.getServiceExpression());
            // The id is bound last, after the six SET values, to match the WHERE clause appended
            // at the end of the query.
            if (update) {
                ps.setInt(index++, expressionData.getId());
            }

            ps.executeUpdate();
            if (!update) {
                // Keys are read only on insert, and the new id is stored on the passed object so
                // the caller sees it.
                try (ResultSet keys = ps.getGeneratedKeys()) {
                    if (keys.next()) {
                        expressionData.setId(keys.getInt(1));
                    }
                }
            }
        } catch (Exception ex) {
            // Every failure, including SQLException from the statement, is rethrown wrapped in
            // BGException.
            throw new BGException(ex);
        }
    }
}
