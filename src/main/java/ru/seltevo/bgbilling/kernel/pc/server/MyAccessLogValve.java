package ru.seltevo.bgbilling.kernel.pc.server;

import org.apache.catalina.valves.AccessLogValve;

/**
 * Access log of one web application: log/&lt;resource&gt;.access.yyyy-MM-dd.log under the server home.
 */
public class MyAccessLogValve
    extends AccessLogValve
{
    public MyAccessLogValve(String resource)
    {
        setDirectory("log");
        setPrefix(resource + ".access.");
        setSuffix(".log");
        // The common log format, extended with %D, the request processing time. %b is written as
        // '-' when no body bytes were sent.
        setPattern("%h %l %u %t \"%r\" %s %b %D");
    }
}
