package seltevo.billing.server.util.telnet.ansi;

import seltevo.billing.server.util.telnet.TelnetSession;

/**
 * Сессия telnet.
 * TODO: убрать эту прослойку и ее наследников
 */
@Deprecated
public class TelnetAnsiSession extends TelnetSession
{
    /**
     * Adds nothing to TelnetSession and is kept only for existing references.
     */
    public TelnetAnsiSession(String host, int port)
    {
        super(host, port);
    }
}
