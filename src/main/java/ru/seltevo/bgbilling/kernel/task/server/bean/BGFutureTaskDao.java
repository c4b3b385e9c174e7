/*
 * Reads and writes rows of the task_future table, each row holding a start time, module id, task
 * type, entity type and id, text data, and creator fields. getFromRS and updateImpl override
 * AbstractIdDao hooks: one turns a row into a BGFutureTask, the other saves one. The public
 * methods list tasks for one entity, list tasks that are due, and delete by type and id. Enum
 * values go to the database as constant names and come back through valueOf, so each stored string
 * must equal a constant name.
 */
package ru.seltevo.bgbilling.kernel.task.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class BGFutureTaskDao
    extends AbstractIdDao<BGFutureTask>
{
    public BGFutureTaskDao( Connection con )
    {
        // Every query here uses the table name given to the superclass, read back through the
        // inherited tableName field.
        super( con, 0, "task_future" );
    }

    /**
     * Возвращает все задачи по следующим полям
     *
     * @param moduleId
     * @param futureTaskType
     * @param entityType
     * @param entityId
     * @return
     * @throws BGException
     */
    public List<BGFutureTask> list( int moduleId, BGFutureTaskType futureTaskType, BGEntityType entityType, int entityId )
        throws BGException
    {
        // Enums are matched by their constant names, as updateImpl writes them, and results come
        // oldest start_time first; a null futureTaskType or entityType throws NullPointerException
        // from name().
        return list( "module_id=? AND type=? AND entity_type=? AND entity_id=?", "start_time", moduleId, futureTaskType.name(), entityType.name(), entityId );
    }

    /**
     * Удаляет задачу по следующим полям
     * 
     * @param futureTaskType
     * @param id
     * @throws BGException
     */
    public void delete( BGFutureTaskType futureTaskType, int id )
        throws BGException
    {
        // A row is removed only when both the type and the id match, so an id stored under another
        // type is left alone.
        delete( "type=? AND id=?", futureTaskType.name(), id );
    }
    
    /**
     * Удаляет задачу по следующим полям
     * 
     * @param futureTaskType
     * @param ids
     * @throws BGException
     */
    public void delete( BGFutureTaskType futureTaskType, List<Integer> ids )
        throws BGException
    {
        // A null list throws NullPointerException here; an empty list returns before any SQL runs,
        // so no statement with an empty IN clause is built.
        Objects.requireNonNull( ids );
        if( ids.isEmpty() )
        {
            return;
        }
        // Only the type is bound as a parameter; the ids go into the SQL as the text that
        // Utils.toString makes of the list.
        delete( "type=? AND id IN ( " + Utils.toString( ids ) + " )", futureTaskType.name() );
    }

    @Override
    protected BGFutureTask getFromRS( ResultSet rs )
        throws SQLException, BGException
    {
        // valueOf throws IllegalArgumentException when a stored type or entity_type string matches
        // no enum constant.
        return BGFutureTask.builder()
            .setId( rs.getInt( "id" ) )
            .setStartTime( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( "start_time" ) ) )
            .setModuleId( rs.getInt( "module_id" ) )
            .setType( BGFutureTaskType.valueOf( rs.getString( "type" ) ) )
            .setEntityType( BGEntityType.valueOf( rs.getString( "entity_type" ) ) )
            .setEntityId( rs.getInt( "entity_id" ) )
            .setData( rs.getString( "data" ) )
            .setCreateTime( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( "create_time" ) ) )
            .setCreateUserId( rs.getInt( "create_user_id" ) )
            .build();
    }

    @Override
    protected void updateImpl( BGFutureTask futureTask )
        throws BGException, SQLException
    {
        // A positive id means the row already exists; zero or a negative id sends the task through
        // the lookup below.
        boolean update = futureTask.getId() > 0;

        if( !update )
        {
            // Looks for a row with the same start time, module, type and entity, so saving the
            // same schedule twice rewrites one row instead of adding a second; if several rows
            // match, the id of the last one read is kept.
            String query = "SELECT id FROM " + tableName + " WHERE start_time=? AND module_id=? AND type=? AND entity_type=? AND entity_id=?";

            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                int index = 1;
                ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( futureTask.getStartTime() ) );
                ps.setInt( index++, futureTask.getModuleId() );
                ps.setString( index++, futureTask.getType().name() );
                ps.setString( index++, futureTask.getEntityType().name() );
                ps.setInt( index++, futureTask.getEntityId() );

                try( ResultSet rs = ps.executeQuery() )
                {
                    while( rs.next() )
                    {
                        futureTask.setId( rs.getInt( "id" ) );
                        update = true;
                    }
                }
            }
        }

        // Both branches use the same SET list, so the first eight parameters bind the same way;
        // only an update adds the id as a ninth parameter for the WHERE clause.
        String query = (update ? "UPDATE " : "INSERT INTO ") +
            tableName + " SET start_time=?, module_id=?, type=?, entity_type=?, entity_id=?, data=?, create_time=?, create_user_id=?" +
            (update ? " WHERE id=?" : "");

        try
        {
            try( PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ) )
            {
                int index = 1;
                ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( futureTask.getStartTime() ) );
                ps.setInt( index++, futureTask.getModuleId() );
                ps.setString( index++, futureTask.getType().name() );
                ps.setString( index++, futureTask.getEntityType().name() );
                ps.setInt( index++, futureTask.getEntityId() );
                ps.setString( index++, futureTask.getData() );
                ps.setTimestamp( index++, TimeUtils.convertLocalDateTimeToTimestamp( futureTask.getCreateTime() ) );
                ps.setInt( index++, futureTask.getCreateUserId() );

                if( update )
                {
                    ps.setInt( index++, futureTask.getId() );
                }

                ps.executeUpdate();

                if( !update )
                {
                    // The generated key is written back into the task the caller passed, so after
                    // an insert the caller's object holds the new id.
                    futureTask.setId( ServerUtils.lastInsertId( ps ) );
                }
            }
        }
        catch( Exception ex )
        {
            // SQL errors and any other exception are rethrown wrapped in BGException.
            throw new BGException( ex );
        }
    }

    /**
     * Возвращает список задач для фоновой job-задачи
     *
     * @return
     * @throws BGException
     */
    public List<BGFutureTask> listForRun()
        throws BGException
    {
        // Returns tasks whose start time is before the database's current time, oldest first; this
        // call does not remove them, so they keep coming back until they are deleted.
        return list( "start_time < NOW()", "start_time" );
    }
}
