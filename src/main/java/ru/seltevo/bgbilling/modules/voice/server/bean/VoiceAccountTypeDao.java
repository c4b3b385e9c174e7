/*
 * Reads the account types of one telephony module through the inherited id-based DAO; rows become
 * VoiceAccountType beans, and writing is refused.
 */
package ru.seltevo.bgbilling.modules.voice.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccountType;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * The account types of a telephony module (table voice_account_type_&lt;mid&gt;, created with the
 * module), read only.
 */
public class VoiceAccountTypeDao extends AbstractIdDao<VoiceAccountType>
{
    public VoiceAccountTypeDao(Connection con, int moduleId)
    {
        super(con, moduleId, "voice_account_type");
    }

    @Override
    protected VoiceAccountType getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        VoiceAccountType result = new VoiceAccountType();
        result.setId(rs.getInt("id"));
        result.setConfig(rs.getString("config"));
        // Each need flag is read with getBoolean, so a numeric column holding 0 gives false and 1
        // gives true.
        result.setNeedPhone(rs.getBoolean("needPhone"));
        result.setNeedLines(rs.getBoolean("needLines"));
        result.setNeedLogin(rs.getBoolean("needLogin"));
        return result;
    }

    @Override
    protected void updateImpl(VoiceAccountType type)
        throws BGException
    {
        // Saving a type through this DAO always fails with an unchecked exception.
        throw new UnsupportedOperationException();
    }
}
