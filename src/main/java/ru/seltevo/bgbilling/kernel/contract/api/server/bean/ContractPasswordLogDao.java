/*
 * Records who changed a contract's access password and when, and reads those records back one page
 * at a time. addContractPasswordLogItem inserts a row holding the time, user id and contract id.
 * searchContractPasswordLogItemByContractId builds a filtered, sorted and limited query for one
 * contract. It fills the caller's SearchResult list through getFromRS and then stores the total
 * count, taken before the limit, in its Page. The fields map set in the constructor turns sort
 * property names into columns for that query.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Дао таблицы логов изменений пароля на доступ к договору.
 *
 */
public class ContractPasswordLogDao
        extends AbstractDao<ContractPasswordLogItem>
{
    private static final String TABLE_LOG_CONTRACT_PSWD = "log_contract_pswd";

    public ContractPasswordLogDao( final Connection con )
    {
        super( con, 0, TABLE_LOG_CONTRACT_PSWD );
        // Maps the sort property names a SearchResult may carry onto columns, lastUpdate to dt and
        // userName to uid; getSQLOrder reads this map when the search query is built.
        this.fields = new HashMap<>();
        fields.put( "lastUpdate", "dt" );
        fields.put( "userName", "uid" );
    }

    /**
     * Добавляет новую запись в лог.
     *
     * @param item
     *            запись.
     * @throws BGException
     */
    public void addContractPasswordLogItem( final ContractPasswordLogItem item )
            throws BGException
    {
        // A null item is ignored, so nothing is inserted and no exception is thrown.
        if( item != null )
        {
            try
            {
                // Uses the MySQL INSERT ... SET form; the incrementing index below fills the three
                // placeholders in the order dt, uid, cid.
                final PreparedStatement ps = con.prepareStatement( ( "INSERT INTO " )
                        .concat( this.tableName ).concat( " SET " )
                        .concat( "dt=?, uid=?, cid=?" ) );
                int index = 1;
                ps.setTimestamp( index++, TimeUtils.convertDateToTimestamp( item.getDatetime() ) );
                ps.setInt( index++, item.getUserId() );
                ps.setInt( index++, item.getContractId() );
                ps.executeUpdate();
                ps.close();
            }
            catch( final SQLException e )
            {
                throw new BGException( e );
            }
        }
    }

    /**
     * Выбирает записи.
     * @param searchResult
     *            обертка с условиями выборки и для списка записей.
     * @param contractId
     *            идентификатор договора.
     * @throws BGException
     */
    public void searchContractPasswordLogItemByContractId( final SearchResult<ContractPasswordLogItem> searchResult,
            final int contractId )
            throws BGException
    {
        if( searchResult != null )
        {
            final Page page = searchResult.getPage();
            final List<ContractPasswordLogItem> list = searchResult.getList();
            final StringBuilder query = new StringBuilder();
            // SQL_CALC_FOUND_ROWS makes MySQL remember how many rows matched before LIMIT, and
            // that number is read back after the loop to set the page's record count.
            query.append( "SELECT SQL_CALC_FOUND_ROWS log.*, user.name AS userName" );
            query.append( " FROM " ).append( this.tableName ).append( " AS log" );
            // LEFT JOIN keeps a log row even when its uid matches no user.
            query.append( " LEFT JOIN user ON user.id=log.uid " );
            // contractId is an int, so appending it directly yields a plain numeric literal.
            query.append( " WHERE cid=" ).append( contractId );
            query.append( getSQLOrder( searchResult.getSort(), this.fields ) );
            query.append( page.sqlLimit() );
            try( final Statement st = con.createStatement() )
            {
                try( final ResultSet rs = st.executeQuery( query.toString() ) )
                {
                    while( rs.next() )
                    {
                        // Rows are appended to the list already held by searchResult, so that list
                        // must be non-null.
                        list.add( getFromRS( rs ) );
                    }
                }
                // Must run on the same connection right after the paged query, because the
                // found-rows count refers to the last SELECT of that session.
                page.setRecordCount( ServerUtils.foundRows( con ) );
            }
            catch( final SQLException e )
            {
                throw new BGException( e );
            }
        }
    }

    @Override
    protected ContractPasswordLogItem getFromRS( final ResultSet rs )
            throws SQLException
    {
        final ContractPasswordLogItem item = new ContractPasswordLogItem();
        // Only dt, cid and uid are read into the item.
        item.setDatetime( rs.getTimestamp( "dt" ) );
        item.setContractId( rs.getInt( "cid" ) );
        item.setUserId( rs.getInt( "uid" ) );
        return item;
    }

    @Override
    protected void updateImpl( final ContractPasswordLogItem item )
            throws BGException,
            SQLException
    {
    }

}
