package ru.seltevo.bgbilling.modules.inet.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * The services of an Internet access module (table inet_serv_&lt;mid&gt;, created with the module),
 * read only: the module's service writes them.
 */
public class InetServDao extends AbstractIdDao<InetServ>
{
    public InetServDao(Connection con, int moduleId)
    {
        // The base class adds the module id, so each module reads only its own inet_serv_<mid>
        // table.
        super(con, moduleId, "inet_serv");
    }

    /**
     * The services of a contract; empty when the module's table is absent.
     */
    public List<InetServ> list(int contractId)
        throws BGException
    {
        // Rows come back ordered by id; the contract id fills the single ? of the condition.
        return list("contractId=?", "id", contractId);
    }

    @Override
    protected InetServ getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        InetServ result = new InetServ();
        result.setId(rs.getInt("id"));
        result.setContractId(rs.getInt("contractId"));
        result.setTypeId(rs.getInt("typeId"));
        return result;
    }

    @Override
    protected void updateImpl(InetServ serv)
        throws BGException
    {
        // Services are written by the module's service, so any update through this DAO throws.
        throw new UnsupportedOperationException();
    }
}
