/*
 * Lets code that still extends the model-package name compile against the dao base class. It adds
 * no state or behavior, so all the logic lives in the parent.
 */
package ru.seltevo.common.model;

import java.sql.Connection;
import java.util.Date;

/**
 * Deprecated pass-through. Both constructors forward unchanged to ru.seltevo.common.dao.AbstractDao.
 */
@Deprecated
public abstract class AbstractDao<B>
    extends ru.seltevo.common.dao.AbstractDao<B>
{
    public AbstractDao( Connection con, int mid, String tableName )
    {
        super( con, mid, tableName );
    }

    public AbstractDao(Connection con, int mid, String tableName, Date date)
    {
        super( con, mid, tableName, date );
    }
}
