/*
 * Base DAO for beans that carry attributes and are linked to a row in the entity table. update()
 * writes the bean through updateImpl and then saves its attributes under the bean's id. delete()
 * removes the row and then the attributes. The list variants add SQL_CALC_FOUND_ROWS and a LEFT
 * JOIN to entity, and fill the page's record count from the found rows. Subclasses map columns in
 * getFromRSImpl, and getFromRS adds the attributes when asked. linkEntity and unlinkEntity create,
 * update or delete the entity row for subclasses to call.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * Абстрактный dao-класс, предназначенный для управления сущностью, имеющей
 * атрибуты. Запись сущности хранится в таблице entity, значения атрибутов
 * сохраняются и загружаются вместе с сущностью.
 */
public abstract class AbstractEntityDao<E extends Entity>
        extends AbstractEntityAttrDao<E>
{

    private static final Logger logger = LogManager.getLogger();

    // регистрация слушателя событий изменения элементов адреса
    
    static
    {
        // The block catches Throwable, so a failure while building the listener is logged instead
        // of failing class initialisation.
        try
        {
            new AddressItemModifiedEventListener( ){
                @Override
                protected AbstractEntityAttrDao<?> newDao( ServerContext context )
                {
                    // This DAO is built per context with that context's connection, module id and
                    // user id, and a null table name and suffix. Its own row mapping returns null
                    // and its updateImpl writes nothing.
                    return new AbstractEntityDao<Entity>( context.getConnection(), context.getModuleId(), context.getUserId(), null, null ){
                        @Override
                        protected Entity getFromRSImpl( ResultSet rs ) throws SQLException, BGException{
                            return null;
                        }

                        @Override
                        protected void updateImpl( Entity b ) throws BGException, SQLException{
                        }
                    };
                }
            };
        }
        catch( Throwable t )
        {
            logger.error( t.getMessage(), t );
        }
    }

    public AbstractEntityDao( Connection con, int moduleId, int userId, String tableName, String entityTableSuffix )
    {
        // Uses the inherited ENTITY_SUPPORT as the attribute storage configuration.
        this( con, moduleId, userId, tableName, entityTableSuffix, ENTITY_SUPPORT );
    }

    public AbstractEntityDao( Connection con, int moduleId, int userId, String tableName, String entityTableSuffix, EntityAttrDaoSupport entityAttrDaoSupport )
    {
        super( con, moduleId, userId, tableName, entityTableSuffix, entityAttrDaoSupport);
    }

    
    // создание или обновление связанной записи в таблице entity
    protected void linkEntity( Entity entity )
    throws BGException
    {
        // A new entity row is inserted when the bean is unsaved, or when it has a spec but no
        // linked row. For example, id 12 with entitySpecId 4 and entityId 0 is inserted, and the
        // generated key becomes entityId.
        if( entity.getId() <= 0 || ( entity.getEntitySpecId() > 0 && entity.getEntityId() == 0 ) )
        {
            // создаём запись сущности
            String query = "INSERT INTO entity SET entitySpecId=?, title=?";
            
            try (PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS ))
            {
                ps.setInt( 1, entity.getEntitySpecId() );
                // The title is always written as an empty string.
                ps.setString( 2, "" );
                ps.executeUpdate();
                entity.setEntityId( ServerUtils.lastInsertId( ps ) );
            }
            catch( Exception ex ) {
                // Any failure, including reading the generated key, is wrapped in BGException.
                throw new BGException( ex );
            }
        }
        else {
        // обновляем запись сущности
                if( entity.getEntitySpecId() > 0 )
                {
                    // With a positive spec id, both the spec and the title are rewritten.
                    String query = "UPDATE entity SET entitySpecId=?, title=? WHERE id=?";
                    try (PreparedStatement ps = con.prepareStatement( query )) {
                        ps.setInt( 1, entity.getEntitySpecId() );
                        ps.setString( 2, "" );
                        ps.setInt( 3, entity.getEntityId() );
                        ps.executeUpdate();
                    }
                    catch( Exception ex ) {
                        throw new BGException( ex );
                    }
                }
                else {
                    // Without a spec id, only the title is reset, and the stored entitySpecId is
                    // left as it is.
                    String query = "UPDATE entity SET title=? WHERE id=?";
                    try (PreparedStatement ps = con.prepareStatement( query )) {
                        ps.setString( 1, "" );
                        ps.setInt( 2, entity.getEntityId() );
                        ps.executeUpdate();
                    }
                    catch( Exception ex ) {
                        throw new BGException( ex );
                    }
                }
        }
    }
    
    /**
     * Deletes the entity row by its id. SQLException is passed to the caller unwrapped.
     */
    protected void unlinkEntity( int entityId )
    throws SQLException
    {
            String query = "DELETE FROM entity WHERE entity.id=?";
            try (PreparedStatement ps = con.prepareStatement( query )) {
                ps.setInt( 1, entityId );
                ps.executeUpdate();
            }
    }
    
    
    @Override
    public void update( final E b )
    throws BGException
    {
        try{
            // updateImpl runs first, so attributes are saved under whatever id updateImpl leaves
            // on the bean, including a newly generated one.
            updateImpl( b );
            updateEntityAttributes( b.getId(), b.getEntityAttributes() );
        }
        catch( SQLException e ){
            // An SQLException from either step goes to processException.
            processException( e );
        }
    }
    
    @Override
    public int delete( int id )
    throws BGException
    {
        int result = 0;
        try {
            // The row is deleted before its attributes. The deleteImpl result is returned, or 0 if
            // processException returns without throwing.
            result = super.deleteImpl( id );
            deleteEntityAttributes( id );
        }
        catch( SQLException e ){
            processException( e );
        }
        return result;
    }

    /**
     * Загрузка списка сущностей.
     * @param what выражение части запроса, определяющее выбираемые поля;
     *             если null, выбираются все поля таблицы.
     * @return список сущностей
     */
    @Override
    protected List<E> list( boolean loadAttributes, Page page, String what, String join, List<FilterEntityAttr> entityFilter,
            String filter, String groupBy, String orderBy, Object... params )
    throws BGException
    {
        try
        {
            // A null what selects all columns of the main table. Either way, the entity spec id
            // and title are appended from the joined row.
            if( what == null ) {
                what = "SQL_CALC_FOUND_ROWS "+tableName+".*, entity.entitySpecId, entity.title as entityTitle";
            }
            else {
                what = "SQL_CALC_FOUND_ROWS "+what+", entity.entitySpecId, entity.title as entityTitle";
            }
                // The LEFT JOIN keeps rows without an entity row, and their entity columns come
                // back null.
                List<E> result = listImpl( loadAttributes, page, what,
                        "LEFT JOIN entity ON entity.id="+tableName+".entityId", join, entityFilter, filter, groupBy, orderBy, params );
            if( page != null ) {
                // This must run right after the list query on the same connection, because
                // FOUND_ROWS reports the last SQL_CALC_FOUND_ROWS select.
                page.setRecordCount( ServerUtils.foundRows( con ) );
            }
            return result;
        }
        catch( SQLException e ) {
            processException( e );
            // Gives an empty list if processException returns without throwing.
            return Collections.emptyList();
        }
    }
    
    @Override
    protected E getFromRS( final ResultSet rs, boolean loadAttributes )
        throws SQLException, BGException
    {
        // The subclass maps the columns first, so the spec id and id used for the attribute lookup
        // come from that mapping.
        E result = getFromRSImpl( rs );
        if( loadAttributes )
        {
            result.setEntityAttributes( getEntityAttributes(result.getEntitySpecId(), result.getId(),  false) );
        }
        return result;
    }

    protected abstract E getFromRSImpl( final ResultSet rs )
        throws SQLException, BGException;

    @Override
    protected Result<E> list( Page page, String filter, String orderBy, Object... params )
        throws BGException
    {
        try
        {
            // This variant always loads attributes and always joins entity.
            List<E> result = listImpl( true, page, "SQL_CALC_FOUND_ROWS "+tableName+".*, entity.entitySpecId, entity.title as entityTitle",
                    "LEFT JOIN entity ON entity.id="+tableName+".entityId", null, null, filter, null, orderBy, params );
            if( page != null )
            {
                page.setRecordCount( ServerUtils.foundRows( con ) );
            }
            
            return new Result<>( result, page );
        }
        catch( SQLException e )
        {
            processException( e );
            // Gives an empty result without a page if processException returns.
            return new Result<>( Collections.<E>emptyList() );
        }
    }

    protected List<E> listImpl( Page page, String filter, String orderBy, Object... params )
        throws BGException, SQLException
    {
        // Selects only the main table's columns, with no entity join and no found-rows count, so
        // the page's record count is not set here.
        return listImpl( true, page, tableName+".*", null, null, null, filter, null, orderBy, params );
    }

    @Override
    protected E getFromRS( final ResultSet rs )
        throws SQLException, BGException
    {
        // Rows mapped without an explicit flag always get their attributes loaded.
        return getFromRS( rs, true );
    }
}
