/*
 * Adds scheduler commands to the application command-port listener. The help text lists the
 * scheduler commands ahead of the inherited ones. Each incoming command is passed first to the
 * base listener and then to the TaskExecuter supplied as the application bean, and their outputs
 * are joined.
 */
package ru.seltevo.bgbilling.kernel.task.server;

import java.io.IOException;

public class CommandPortListener extends ru.seltevo.bgbilling.kernel.application.server.CommandPortListener
{
    /**
     * This stays null until setApplicationBean runs, so executeCommand must not be called before
     * then.
     */
    private TaskExecuter taskExecuter = null;

	public CommandPortListener( String host, int port) throws IOException
	{
		super(host, port);
	}

	@Override
	public String getCommandsHelp()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "\nUsage: [-?|-help] <command>");
		sb.append( "\nParametrs:");
		sb.append( "\n\t -?|-help       show this help");
		sb.append( "\n\t <command>      execution one of the following commands:");
		sb.append( "\n\t\t start        - starting the BGScheduler");
		sb.append( "\n\t\t status       - show the current status of BGScheduler");
		sb.append( "\n\t\t reload       - reload tasks from database");
		sb.append( "\n\t\t sysvar       - show system variables");
		sb.append( "\n\t\t javavar      - show java properties");
		sb.append( "\n\t\t conpool      - show connection pool trace, need option db.trace=1 in data.properties");
        sb.append( super.getCommandsHelp());
		return sb.toString();
	}

    @Override
    public String executeCommand(String command, String param) {
        StringBuilder result = new StringBuilder();
        // Both handlers see every command, and the base listener's text comes first in the
        // combined output.
        result.append(super.executeCommand(command, param));
        result.append(taskExecuter.executeCommand(command, param));
        return result.toString();
    }

    @Override
    public void setApplicationBean(Object applicationBean) {
        // Any bean that is not a TaskExecuter fails here with a ClassCastException.
        taskExecuter = (TaskExecuter) applicationBean;
    }
}
