/*
 * Reads a contract's limit reductions from the contract_limit_manage table as
 * ContractLimitMovement beans: amount, date1 to date2 period and status. Writes are refused.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitMovement;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractLimitMovementDao extends AbstractIdDao<ContractLimitMovement>
{
    public ContractLimitMovementDao(Connection con)
    {
        super(con, 0, "contract_limit_manage");
    }

    @Override
    protected ContractLimitMovement getFromRS(ResultSet rs) throws SQLException, BGException
    {
        ContractLimitMovement result = new ContractLimitMovement();

        result.setId(rs.getInt("id"));
        result.setAmount(rs.getBigDecimal("summ"));
        result.setDateFrom(TimeUtils.convertSqlDateToDate(rs.getDate("date1")));
        result.setDateTo(TimeUtils.convertSqlDateToDate(rs.getDate("date2")));
        result.setStatus(rs.getInt("status"));

        return result;
    }

    /**
     * Selects the contract's reductions whose period overlaps [dateFrom, dateTo]; a null date1 or
     * date2 counts as open-ended. A null bound binds true to its paired "?", which disables that
     * side. For example, a null dateTo skips the date1 test. Results are ordered by date1.
     */
    public List<ContractLimitMovement> list(int contractId, Date dateFrom, Date dateTo) throws BGException
    {
        java.sql.Date sqlDateFrom = TimeUtils.convertDateToSqlDate(dateFrom);
        java.sql.Date sqlDateTo = TimeUtils.convertDateToSqlDate(dateTo);

        return super.list("cid=? AND (? OR date1 IS NULL OR date1<=?) AND (? OR date2 IS NULL OR date2>=?)", "date1", contractId, sqlDateTo == null, sqlDateTo, sqlDateFrom == null, sqlDateFrom);
    }

    /**
     * Every write that reaches updateImpl ends in UnsupportedOperationException.
     */
    @Override
    protected void updateImpl(ContractLimitMovement b) throws BGException, SQLException
    {
        throw new UnsupportedOperationException();
    }
}
