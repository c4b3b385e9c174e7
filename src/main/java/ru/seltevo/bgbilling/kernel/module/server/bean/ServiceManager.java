package ru.seltevo.bgbilling.kernel.module.server.bean;

import java.sql.Connection;

/**
 * Менеджер для работы с таблицей `service`.
 */
@Deprecated
public class ServiceManager extends ServiceDao
{
    /**
     * Deprecated alias that adds nothing to ServiceDao.
     */
    public ServiceManager(Connection con)
    {
        super(con);
    }
}
