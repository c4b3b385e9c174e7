/*
 * Stores contract notes in contract_comment. Rows are mapped to ContractNote via its builder;
 * subject holds the title and visibled the customer-visibility flag. updateImpl inserts or updates
 * depending on the id, and new ids are written back to the bean. Listing is per contract, newest
 * first, optionally limited to visible notes.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractNoteDao extends AbstractIdDao<ContractNote>
{
    public ContractNoteDao(Connection con)
    {
        super(con, 0, "contract_comment");
    }

    @Override
    protected ContractNote getFromRS(ResultSet rs) throws SQLException, BGException
    {
        return ContractNote
                .builder()
                .setId(rs.getInt("id"))
                .setContractId(rs.getInt("cid"))
                .setDateTime(TimeUtils.convertTimestampToLocalDateTime(rs.getTimestamp("dt")))
                .setUserId(rs.getInt("uid"))
                .setTitle(rs.getString("subject"))
                .setComment(rs.getString("comment"))
                .setVisible(rs.getBoolean("visibled"))
                .build();
    }

    @Override
    protected void updateImpl(ContractNote note) throws BGException, SQLException
    {
        // An id of 0 or below means a new note to insert; a positive id updates that row.
        boolean update = note.getId() > 0;

        // One SET clause serves both INSERT and UPDATE through MySQL's INSERT ... SET. Only the
        // update adds WHERE id=?, so parameter 7 is bound only in that case.
        String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET"
                + " subject=?, comment=?, uid=?, visibled=?, dt=?, cid=?" + (update ? " WHERE id=?" : "");
        
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            ps.setString(index++, note.getTitle());
            ps.setString(index++, note.getComment());
            ps.setInt(index++, note.getUserId());
            ps.setBoolean(index++, note.isVisible());
            // A note without a date is stored with the current time, but the bean keeps its null
            // date.
            ps.setTimestamp(index++, TimeUtils.convertLocalDateTimeToTimestamp(note.getDateTime() == null ? LocalDateTime.now() : note.getDateTime()));
            ps.setInt(index++, note.getContractId());
            if (update) {
                ps.setInt(index++, note.getId());
            }
            
            ps.executeUpdate();
            
            // Reads the generated key through RETURN_GENERATED_KEYS, so the caller's bean has its
            // new id after insert.
            if (!update) {
                note.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    public List<ContractNote> list(int contractId, boolean onlyForCustomer) throws BGException
    {
        // With onlyForCustomer set, only notes flagged visibled are returned. Ordering by dt DESC
        // puts the newest first.
        return this.list("cid=? " + (onlyForCustomer ? " AND visibled=true" : ""), "dt DESC", contractId);
    }
}
