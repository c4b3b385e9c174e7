/*
 * Deprecated DAO base that adds get(id) over the parent's getImpl. A SQLException from getImpl is
 * handed to processException instead of reaching the caller directly.
 */
package ru.seltevo.common.model;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Базовый класс для работы с БД
 */
@Deprecated
public abstract class AbstractManager<B>
    extends ru.seltevo.common.dao.AbstractDao<B>
{
    public AbstractManager( Connection con, int mid, String tableName )
    {
        super( con, mid, tableName );
    }

    public AbstractManager( Connection con, int mid, String tableName, Date date )
    {
        super(con, mid, tableName, date);
    }

    @Deprecated
    public B get( int id )
        throws BGException
    {
        try
        {
            return getImpl( id );
        }
        catch( SQLException e )
        {
            // If processException returns without throwing, execution falls through and get
            // returns null.
            processException( e );
        }
        return null;
    }
}
