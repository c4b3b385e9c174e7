/*
 * Contract for command handlers on the admin port: each one supplies its help text and the result
 * of a named command with its parameter string. CommandPortListener treats a blank result as "not
 * handled".
 */
package ru.seltevo.bgbilling.kernel.application.server;

import ru.seltevo.common.jmx.MBeanOperation;

public interface CommandListener
{
    @MBeanOperation
    String getCommandsHelp();
    
    @MBeanOperation
    String executeCommand( String command, String params );
}
