/*
 * Writer type for RADIUS data logs; its protected constructor leaves creation to this package, as
 * RadiusDataLog does.
 */
package ru.seltevo.bgbilling.kernel.network.radius.datalog;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogWriter;

public class RadiusDataLogWriter extends BGDataLogWriter<RadiusDataLog> {
    protected RadiusDataLogWriter(RadiusDataLog dataLog) {
        super(dataLog);
    }
}
