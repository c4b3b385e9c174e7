/*
 * Writer for DHCP data logs that adds nothing to the base writer. Outside this package, instances
 * come from DhcpDataLog.newWriter or from subclasses.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp.datalog;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogWriter;

public class DhcpDataLogWriter
    extends BGDataLogWriter<DhcpDataLog>
{
    protected DhcpDataLogWriter( DhcpDataLog dataLog )
    {
        super( dataLog );
    }
}
