/*
 * Keeps the old model-package name for id-based DAOs, with the entity type still bound to Id. All
 * construction and behavior come from the dao parent.
 */
package ru.seltevo.common.model;

import java.sql.Connection;
import java.util.Date;

/**
 * Deprecated pass-through. Both constructors forward unchanged to
 * ru.seltevo.common.dao.AbstractIdDao.
 */
@Deprecated
public abstract class AbstractIdDao<B extends Id>
    extends ru.seltevo.common.dao.AbstractIdDao<B>
{
    public AbstractIdDao(Connection con, int mid, String tableName, Date date)
    {
        super(con, mid, tableName, date);
    }

    public AbstractIdDao(Connection con, int mid, String tableName)
    {
        super(con, mid, tableName );
    }
}
