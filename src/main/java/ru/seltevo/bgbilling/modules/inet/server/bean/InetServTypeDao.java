/*
 * Reads a module's service types through AbstractIdDao. getFromRS maps the id, configuration and
 * login flag of each row, and any update is refused.
 */
package ru.seltevo.bgbilling.modules.inet.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServType;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * The service types of an Internet access module (table inet_serv_type_&lt;mid&gt;, created with the
 * module), read only.
 */
public class InetServTypeDao extends AbstractIdDao<InetServType>
{
    public InetServTypeDao(Connection con, int moduleId)
    {
        super(con, moduleId, "inet_serv_type");
    }

    @Override
    protected InetServType getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        InetServType result = new InetServType();
        result.setId(rs.getInt("id"));
        result.setConfig(rs.getString("config"));
        // Per JDBC, an SQL NULL reads as false.
        result.setNeedLogin(rs.getBoolean("needLogin"));
        return result;
    }

    @Override
    protected void updateImpl(InetServType type)
        throws BGException
    {
        // An unchecked exception, not the declared BGException, so callers catching only
        // BGException do not see it.
        throw new UnsupportedOperationException();
    }
}
