/*
 * Mutable holder for export settings. The processor reads the address, the ports and the
 * millisecond bounds. A zero bound means no limit, and an empty port set turns off port filtering.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class NatLogExportParameters
{
    public int agentDeviceId;

    public int logHourDelta = -1;

    public long timeFromMillis;
    public long timeToMillis;

    public Date timeFrom;
    public Date timeTo;

    public byte[] address;
    public Set<Integer> ports = new HashSet<>();

    public String directory;
    public String directoryKey;
    public String fileName;

    public String timeZoneName;
    public String timestampFormat;
}
