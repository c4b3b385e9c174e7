package ru.seltevo.bgbilling.kernel.admin.license.server.bean;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseData;

/**
 * Stand-in for the remote licence server (license.server.url): no such server can be had, so this one
 * always refuses - it lists no licence and hands out no licence text.
 */
public class LicenseRemoteDao
    implements AutoCloseable
{
    private static final String REFUSED = "Сервер лицензий отказал в доступе";

    public LicenseRemoteDao( Connection con )
    {
    }

    public List<LicenseData> list()
        throws BGException
    {
        throw new BGException( REFUSED );
    }

    public String getLicenseText( int id )
        throws BGException
    {
        throw new BGException( REFUSED );
    }

    @Override
    public void close()
    {
    }
}
