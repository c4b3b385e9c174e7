/*
 * Reads the television accounts of one module through the inherited id-based DAO, which this class
 * supplies with a row mapper and a write that refuses.
 */
package ru.seltevo.bgbilling.modules.tv.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.modules.tv.common.bean.TvAccount;

/**
 * The accounts of a television module (table tv_account_&lt;mid&gt;, created with the module),
 * read only.
 */
public class TvAccountDao extends AbstractIdDao<TvAccount>
{
    public TvAccountDao(Connection con, int moduleId)
    {
        super(con, moduleId, "tv_account");
    }

    @Override
    protected TvAccount getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        TvAccount result = new TvAccount();
        result.setId(rs.getInt("id"));
        // The row mapper sets only the id and the device; nothing else of the account is read.
        result.setDeviceId(rs.getInt("deviceId"));
        return result;
    }

    @Override
    protected void updateImpl(TvAccount account)
        throws BGException
    {
        // Any save of an account ends here with an unchecked exception, so this DAO can only read.
        throw new UnsupportedOperationException();
    }
}
