/*
 * Extends the application command-port listener so that each command goes to both the inherited
 * handler and the personal cabinet server. The two outputs are joined in that order.
 */
package ru.seltevo.bgbilling.kernel.pc.server;

import java.io.IOException;

public class CommandPortListener
    extends ru.seltevo.bgbilling.kernel.application.server.CommandPortListener
{
    private BGPersonalCabinetServer personalCabinetServer;

    public CommandPortListener( String host, int port )
        throws IOException
    {
        super( host, port );
    }

    @Override
    public String executeCommand( String command, String param )
    {
        StringBuilder result = new StringBuilder();

        result.append( super.executeCommand( command, param ) );
        // personalCabinetServer is assigned only in setApplicationBean, so that method must run
        // before any command arrives.
        result.append( personalCabinetServer.executeCommand( command, param ) );

        return result.toString();
    }

    @Override
    public void setApplicationBean( Object applicationBean )
    {
        // Throws ClassCastException if the bean is not a BGPersonalCabinetServer.
        this.personalCabinetServer = (BGPersonalCabinetServer)applicationBean;
    }
}
