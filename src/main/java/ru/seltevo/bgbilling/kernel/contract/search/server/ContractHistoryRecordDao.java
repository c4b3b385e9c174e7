/*
 * Reads and writes each user's log of recently opened contracts. searchContractHistoryRecord fills
 * a result list supplied by the caller and joins each log row with its contract title and comment.
 * updateImpl records an opening as an upsert and sometimes prunes old rows afterwards.
 */
package ru.seltevo.bgbilling.kernel.contract.search.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.SearchResult;

public class ContractHistoryRecordDao extends AbstractDao<ContractHistoryRecord> {

    public ContractHistoryRecordDao(Connection con) {
        // Uses module id 0 and a fixed table name; tableName in the queries below resolves to this
        // name.
        super(con, 0, "contract_history_open_log");
    }

    /**
     * Загружает в searchResult последние открытые пользователем договоры (не более 100)
     */
    public void searchContractHistoryRecord(SearchResult<ContractHistoryRecord> searchResult, int userId)
            throws BGException {
        // A null searchResult is ignored silently; rows are appended to the existing list, so
        // anything already in it stays.
        if (searchResult != null) {
            List<ContractHistoryRecord> list = searchResult.getList();
            String query =  "SELECT log.*, c.title AS contract_title, c.comment AS contract_comment"
                            + " FROM " + tableName + " AS log"
							+ " LEFT JOIN contract AS c ON c.id=log.contract_id"
                            + " WHERE user_id=? AND c.title IS NOT NULL"
							+ " ORDER BY last_open DESC LIMIT 100";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, userId);
                try (ResultSet resultSet = ps.executeQuery()) {
                    while (resultSet.next()) {
                        list.add(getFromRS(resultSet));
                    }
                }
            } catch (SQLException e) {
                throw new BGException(e);
            }
        }
    }

    @Override
    protected ContractHistoryRecord getFromRS(ResultSet rs) throws SQLException, BGException {
        ContractHistoryRecord contractHistoryRecord = new ContractHistoryRecord();
        contractHistoryRecord.setUserId(rs.getInt("user_id"));
        contractHistoryRecord.setContractId(rs.getInt("contract_id"));
        contractHistoryRecord.setLastOpen(rs.getTimestamp("last_open"));
        contractHistoryRecord.setContractTitle(rs.getString("contract_title"));
        contractHistoryRecord.setContractComment(rs.getString("contract_comment"));
        return contractHistoryRecord;
    }

    @Override
    protected void updateImpl(ContractHistoryRecord contractHistoryRecord) throws BGException, SQLException {
        int i = 1;
        // When the insert hits an existing unique key, only last_open is refreshed instead of the
        // statement failing.
        PreparedStatement ps = con.prepareStatement(
                "INSERT INTO `" + tableName + "`"
                        + " SET user_id=?, contract_id=?, last_open=?"
						+ " ON DUPLICATE KEY UPDATE last_open=?");
        ps.setInt(i++, contractHistoryRecord.getUserId());
        ps.setInt(i++, contractHistoryRecord.getContractId());
        // The insert branch and the update branch take the same date, converted through TimeUtils.
        ps.setTimestamp(i++, TimeUtils.convertDateToTimestampSeconds(contractHistoryRecord.getLastOpen()));
        ps.setTimestamp(i, TimeUtils.convertDateToTimestampSeconds(contractHistoryRecord.getLastOpen()));
        ps.executeUpdate();
        ps.close();

        // occasional cleanup of old records for this user
        if (ThreadLocalRandom.current().nextInt(9) == 0) {
            ps = con.prepareStatement(
                    "DELETE FROM `" + tableName + "` WHERE user_id=? AND last_open < NOW() - INTERVAL 2 MONTH");
            ps.setInt(1, contractHistoryRecord.getUserId());
            ps.executeUpdate();
            ps.close();
        }
    }
}
