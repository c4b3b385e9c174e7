/*
 * Reads and writes the telephony accounts of one module through the inherited id-based DAO: list
 * narrows the rows to one contract, getFromRS maps rows to beans, and updateImpl chooses between
 * insert and update by the id.
 */
package ru.seltevo.bgbilling.modules.voice.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccount;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * The accounts of a telephony module (table voice_account_&lt;mid&gt;, created with the module).
 */
public class VoiceAccountDao extends AbstractIdDao<VoiceAccount>
{
    public VoiceAccountDao(Connection con, int moduleId)
    {
        super(con, moduleId, "voice_account");
    }

    /**
     * The accounts of a contract; empty when the module's table is absent.
     */
    public List<VoiceAccount> list(int contractId)
        throws BGException
    {
        return list("contractId=?", "id", contractId);
    }

    @Override
    protected VoiceAccount getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        // Only id, contract, type and number are read from the row; device, date, line count,
        // login, password and comment stay at their defaults of zero or null.
        VoiceAccount result = new VoiceAccount();
        result.setId(rs.getInt("id"));
        result.setContractId(rs.getInt("contractId"));
        result.setTypeId(rs.getInt("typeId"));
        result.setNumber(rs.getLong("number"));
        return result;
    }

    /**
     * Adds the account (id below 1) or stores it over the one with its id.
     */
    @Override
    protected void updateImpl(VoiceAccount account)
        throws BGException, SQLException
    {
        String set = " SET contractId=?, typeId=?, number=?, deviceId=?, dateFrom=?, lineCount=?, login=?, password=?, comment=?";
        // For example, an account with id 0 gets an INSERT of the nine columns, and one with id 5
        // gets an UPDATE of the same columns in row 5.
        String query = account.getId() < 1 ? "INSERT INTO " + tableName + set : "UPDATE " + tableName + set + " WHERE id=?";
        try(PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
        {
            ps.setInt(1, account.getContractId());
            ps.setInt(2, account.getTypeId());
            ps.setLong(3, account.getNumber());
            ps.setInt(4, account.getDeviceId());
            // A missing date is stored as SQL NULL; otherwise the Timestamp keeps the full time in
            // milliseconds, not only the day.
            ps.setTimestamp(5, account.getDateFrom() == null ? null : new Timestamp(account.getDateFrom().getTime()));
            ps.setInt(6, account.getLineCount());
            ps.setString(7, account.getLogin());
            ps.setString(8, account.getPassword());
            ps.setString(9, account.getComment());
            // 10 is the position of the id placeholder, which only the UPDATE form has, right
            // after the nine SET values.
            executeUpdate(account, 10, ps);
        }
    }
}
