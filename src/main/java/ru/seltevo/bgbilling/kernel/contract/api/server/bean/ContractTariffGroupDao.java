/*
 * Keeps the tariff group of a contract in contract_tariff_group. get, delete and update use the
 * contract id, not a row id, as their key. Saving replaces whatever the contract had. getImpl
 * picks the row active today, and list picks the rows active on a given date.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ContractTariffGroupDao
    extends AbstractIdDao<ContractTariffGroup>
{
    public ContractTariffGroupDao( Connection con )
    {
        super( con, 0, "contract_tariff_group" );
    }

    /**
     * With a null date every row of the contract is returned. Otherwise only rows whose period
     * contains the date are returned, with NULL bounds counting as open. Both cases are ordered by
     * date1.
     */
    public List<ContractTariffGroup> list(int contractId, Date date) throws BGException
    {
        if (date == null)
        {
            return super.list("cid=?", "date1", contractId);
        }
        else
        {
            java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
            return super.list("cid=? AND (date1 IS NULL OR date1<=?) AND (date2 IS NULL OR date2>=?)", "date1",
                contractId, sqlDate, sqlDate);
        }
    }

    @Override
    protected ContractTariffGroup getFromRS( final ResultSet rs ) throws SQLException, BGException
    {
        return ContractTariffGroup.builder()
            .setId( rs.getInt( "id" ) )
            .setContractId( rs.getInt( "cid" ) )
            .setTariffGroupId( rs.getInt( "gid" ) )
            .build();
    }

    @Override
    protected void updateImpl( ContractTariffGroup contractTariffGroup ) throws BGException, SQLException
    {
        if( contractTariffGroup != null )
        {
            // Deletes every row of the contract first. After the call the contract holds only the
            // new row, or no row when the group id is 0 or less. The insert sets no dates.
            deleteImpl( contractTariffGroup.getContractId() );

            if( contractTariffGroup.getTariffGroupId() > 0 )
            {
                try( PreparedStatement psInsert = con.prepareStatement( "INSERT INTO " + tableName
                    + " SET gid=?, cid=?" ) )
                {
                    psInsert.setInt( 1, contractTariffGroup.getTariffGroupId() );
                    psInsert.setInt( 2, contractTariffGroup.getContractId() );
                    psInsert.executeUpdate();
                }
            }
        }
    }

    @Override
    protected int deleteImpl( int contractId) throws BGException, SQLException
    {
        try( PreparedStatement psDelete = con.prepareStatement( "DELETE FROM " + tableName
            + " WHERE cid=?" ) )
        {
            psDelete.setInt( 1, contractId );
            return psDelete.executeUpdate();
        }
    }

    @Override
    protected ContractTariffGroup getImpl( int contractId ) throws BGException, SQLException
    {
        ContractTariffGroup result = null;
		// Uses the database's current date, not the caller's, and takes the first matching row
		// with no ordering.
		String query = "SELECT * FROM " + tableName + " WHERE cid=? AND ( date1 is null OR date1 <= curdate() ) AND ( date2 is null OR date2 >= curdate() )" ;

		PreparedStatement ps = con.prepareStatement( query );
		ps.setInt( 1, contractId );

		ResultSet rs = ps.executeQuery();
		if ( rs.next() )
		{
            result = getFromRS( rs );
		}
		rs.close();
		ps.close();

		return result;
    }
}
