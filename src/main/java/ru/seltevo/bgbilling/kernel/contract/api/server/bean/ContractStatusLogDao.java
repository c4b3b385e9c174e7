package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatusLog;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.model.SearchResult;

/**
 * Дао для записи логов событий изменения статуса договора.
 *
 */
public class ContractStatusLogDao
    extends AbstractIdDao<ContractStatusLog>
{

    /**
     * Конструктор с параметрами.
     * @param con  соединение к базе данных.
     */
    public ContractStatusLogDao( Connection con )
    {
        super( con, 0, "contract_status_log" );
    }

    @Override
    protected ContractStatusLog getFromRS( ResultSet rs )
        throws SQLException,
            BGException
    {
        // Columns are read by name. date keeps the time of day, while date1 and date2 are read as
        // dates only.
        return ContractStatusLog.builder()
                .setId( rs.getInt( "id" ) )
                .setDate( rs.getTimestamp( "date" ) )
                .setUserId( rs.getInt( "uid" ) )
                .setContractId( rs.getInt( "cid" ) )
                .setObjectId( rs.getInt( "object_id" ) )
                .setStatus( rs.getInt( "status" ) )
                .setDate1( rs.getDate( "date1" ) )
                .setDate2( rs.getDate( "date2" ) )
                .setComment( rs.getString( "comment" ) )
                .build();
    }

    @Override
    protected void updateImpl( ContractStatusLog contractStatusLog )
        throws BGException
    {
        // Always inserts, even when the entry has an id. The generated id is not set back on the
        // passed entry.
        String query = "INSERT INTO " + tableName + " SET date=?, status=?, comment=?, uid=?, date1=?, date2=?, cid=?, object_id=?";

        try (PreparedStatement ps = con.prepareStatement( query ))
        {
            // The order of the set calls must follow the column order in the query.
            int index = 1;
            ps.setTimestamp( index++, TimeUtils.convertDateToTimestamp( contractStatusLog.getDate() ));
            ps.setInt( index++, contractStatusLog.getStatus() );
            ps.setString( index++, contractStatusLog.getComment() );
            ps.setInt( index++, contractStatusLog.getUserId() );
            ps.setDate( index++, TimeUtils.convertDateToSqlDate( contractStatusLog.getDate1() ) );
            ps.setDate( index++, TimeUtils.convertDateToSqlDate( contractStatusLog.getDate2() ) );
            ps.setInt( index++, contractStatusLog.getContractId() );
            ps.setInt( index++, contractStatusLog.getObjectId() );

            ps.executeUpdate();
        }
        catch ( Exception ex )
        {
            // Any failure, including SQLException, is wrapped in BGException.
            throw new BGException( ex );
        }
    }

    /**
     * Возвращает список записей изменения статусов договора.
     * @param contractId идентификатор договора.
     * @return список записей изменения статусов договора.
     * @throws BGException возникшая ошибка.
     */
    public List<ContractStatusLog> getLogList( int contractId ) throws BGException
    {
        // objectId 0 selects only entries whose object_id is 0, not entries of every object.
        return getLogList( contractId, 0 );
    }

    /**
     * Возвращает список записей изменения статусов договора.
     * @param contractId идентификатор договора.
     * @param objectId идентификатор события.
     * @return список записей изменения статусов договора.
     * @throws BGException возникшая ошибка.
     */
    public List<ContractStatusLog> getLogList( int contractId, int objectId ) throws BGException
    {
        // Newest entries come first.
        return list( "cid=? AND object_id=?", "date desc", contractId, objectId );
    }

    /**
     * Возвращает список записей изменения статусов договора.
     * @param searchResult обертка результатов поиска.
     * @param cid идентификатор договора.
     * @param objectId идентификатор события.
     * @throws BGException возникшая ошибка.
     */
    public void searchContractStatusLog( SearchResult<ContractStatusLog> searchResult, int cid, int objectId ) throws BGException
    {
        // The page of searchResult is replaced by the page returned with the rows.
        Result<ContractStatusLog> result = list( searchResult.getPage(), "cid=? AND object_id=?", "date desc", cid, objectId );
        searchResult.setList( result.getList() );
        searchResult.setPage( result.getPage() );
    }



}
