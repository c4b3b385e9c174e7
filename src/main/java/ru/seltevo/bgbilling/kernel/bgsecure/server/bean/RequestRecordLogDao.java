/*
 * Stores recording sessions of requests in the bgs_request_record table. getFromRS maps a row to a
 * RequestRecordLog, and updateImpl writes one back, inserting when the id is not positive and
 * updating otherwise. The recorded actions are kept in the single actions column as JSON array
 * text, built by actionsToJsonArray and parsed back by actionsFromJsonArray, so the two must use
 * the same five key names. searchRequestRecordLogList fills a caller's SearchResult with every row
 * through the inherited list.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RecordAction;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.SearchResult;

public class RequestRecordLogDao
    extends AbstractIdDao<RequestRecordLog>
{
    public RequestRecordLogDao( Connection con )
    {
        // The table name given here is the one tableName holds in every query below.
        super( con, 0, "bgs_request_record" );
    }

    @Override
    protected RequestRecordLog getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        RequestRecordLog log = new RequestRecordLog();
        log.setStartRecordingTime( TimeUtils.convertTimestampToDate( rs.getTimestamp( "start_record_time" ) ) );
        Timestamp stopTime = rs.getTimestamp( "stop_record_time" );
        // A NULL stop_record_time becomes a null end time instead of being passed to the
        // converter.
        log.setEndRecordingTime( stopTime != null ? TimeUtils.convertTimestampToDate( stopTime ) : null );
        log.setUserId( rs.getInt( "user_id" ) );
        log.setId( rs.getInt( "id" ) );
        log.setTitle( rs.getString( "title" ) );
        log.setAllActionsCount( rs.getInt( "all_actions_count" ) );
        // A blank or empty actions column yields an empty set, never null.
        log.setActions( actionsFromJsonArray( rs.getString( "actions" ) ) );

        return log;
    }

    @Override
    protected void updateImpl( RequestRecordLog requestRecordLog )
        throws BGException, SQLException
    {
        String set = " SET start_record_time=?, stop_record_time=?, all_actions_count=?, actions=?, title=?, user_id=?";
        // Both statements share one SET clause, so the six values keep positions 1 to 6 and only
        // an update binds the id as parameter 7.
        String query = requestRecordLog.getId() > 0
            ? "UPDATE " + tableName + set + " WHERE id=?"
            : "INSERT INTO " + tableName + set;
        // Generated keys are requested in both branches but are only read after an insert.
        try (PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ))
        {
            ps.setTimestamp( 1, TimeUtils.convertDateToTimestamp( requestRecordLog.getStartRecordingTime() ) );
            ps.setTimestamp( 2,
                requestRecordLog.getEndRecordingTime() != null
                    ? TimeUtils.convertDateToTimestamp( requestRecordLog.getEndRecordingTime() )
                    : null );
            ps.setInt( 3, requestRecordLog.getAllActionsCount() );
            ps.setString( 4, actionsToJsonArray( requestRecordLog.getActions() ) );
            ps.setString( 5, requestRecordLog.getTitle() );
            ps.setInt( 6, requestRecordLog.getUserId() );
            if( requestRecordLog.getId() > 0 )
            {
                ps.setInt( 7, requestRecordLog.getId() );
            }
            ps.executeUpdate();
            // The id is reassigned only after an insert, when a key was generated.
            if( requestRecordLog.getId() <= 0 )
            {
                requestRecordLog.setId( ServerUtils.lastInsertId( ps ) );
            }
        }
        catch( SQLException ex )
        {
            // SQL errors reach callers as BGException.
            throw new BGException( ex );
        }
    }

    private String actionsToJsonArray( Set<RecordAction> actions )
    {
        // A null or empty set is stored as an empty string, which actionsFromJsonArray reads back
        // as an empty set.
        if( Utils.isEmptyCollection( actions ) )
        {
            return "";
        }
        JSONArray arr = new JSONArray();
        for( RecordAction action : actions )
        {
            JSONObject json = new JSONObject();

            json.put( "moduleId", action.getModuleId() );
            json.put( "operation", action.getOperation() );
            json.put( "description", action.getDescription() );
            json.put( "service", action.getService() );
            json.put( "actionId", action.getActionId() );

            arr.put( json );
        }
        // One action gives a one-element array of objects with the keys moduleId, operation,
        // description, service and actionId; the key order inside each object is not fixed.
        return arr.toString();
    }

    private Set<RecordAction> actionsFromJsonArray( String jsonArray )
    {
        if( Utils.isBlankString( jsonArray ) )
        {
            return new HashSet<>();
        }
        Set<RecordAction> result = new HashSet<>();
        JSONArray arr = new JSONArray( jsonArray );
        // Each element must be a JSON object or getJSONObject throws; a missing key becomes an
        // empty string through optString.
        for( int i = 0; i < arr.length(); i++ )
        {
            JSONObject json = arr.getJSONObject( i );
            RecordAction action = new RecordAction();
            action.setOperation( json.optString( "operation" ) );
            action.setService( json.optString( "service" ) );
            action.setModuleId( json.optString( "moduleId" ) );
            action.setDescription( json.optString( "description" ) );
            action.setActionId( json.optString( "actionId" ) );
            // Collected into a HashSet, so actions that RecordAction's equals treats as equal end
            // up as one entry.
            result.add( action );
        }
        return result;
    }

    public void searchRequestRecordLogList( SearchResult<RequestRecordLog> searchResult )
        throws BGException
    {
        Objects.requireNonNull( searchResult );
        try
        {
            // No filter is given, so all rows are appended to whatever the list already holds,
            // ordered by id; any exception is wrapped in BGException.
            searchResult.getList().addAll( list( null, "id" ) );
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }
}
