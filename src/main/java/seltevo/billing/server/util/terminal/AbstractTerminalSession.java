/*
 * Drives a text terminal over streams that a subclass opens in initConnection, handing writes and
 * prompt-matching reads to a TerminalManager. connect must be called first: it creates the
 * manager, passes it the inherited timeout and the read wait, applies the end condition and
 * returns the host's output up to it. Each reply is read until the end string (">" by default) or
 * the regular expression matches.
 */
package seltevo.billing.server.util.terminal;

import seltevo.billing.server.util.AbstractSession;

import java.io.InputStream;
import java.io.OutputStream;

import ru.seltevo.bgbilling.common.BGException;

public class AbstractTerminalSession
	extends AbstractSession
{
	protected int socketTimeTimeout = 10000;
	
	protected String endString=">";

	protected TerminalManager finder=null;
	protected String regexp=null;

	private long readWait=100;

	protected InputStream inputStream=null;
    protected OutputStream outPutStream=null;


	public AbstractTerminalSession(String host, int port)
	{
		super(host,port);
	}

	public String connect() throws Exception
	{
		initConnection();
		finder=new TerminalManager(inputStream,outPutStream);
		finder.setTimeout(timeout);
		finder.setReadWait(readWait);

		setEndCondition();

		return finder.readFromInput();
	}

	public void setReadWait(long readWait)
	{
		this.readWait = readWait;
		if(finder != null)
			finder.setReadWait(readWait);
	}

	protected void initConnection() throws Exception
	{

	}

	private void setEndCondition()
	{
		// Only one condition is applied, and the literal end string takes precedence; each setter
		// sets the other condition to null.
		if(endString!=null)
			finder.setEndString(endString);
		else if(regexp != null)
			finder.setRegexp(regexp);
	}

	public String doCommand(String command) throws Exception
	{
		// The condition is re-applied on every command because setEndString only updates this
		// object, not the manager.
		setEndCondition();
		return finder.doCommand(command+"\r");
	}

	public void doCommandAsync(String command) throws Exception
	{
		// Writes the command without reading, so the reply stays in the stream and is returned by
		// the next read.
		finder.doCommandAsync(command+"\r");
	}

	public String doCommandWithoutEndSymbol(String command) throws Exception
	{
		setEndCondition();
		return finder.doCommand(command);
	}

	public void disconnect() throws BGException
	{
	}

	public String getEndString()
	{
		return endString;
	}

	public void setEndString(String endString)
	{
		regexp=null;
		this.endString = endString;
	}

	public String getRegexp() {
		return regexp;
	}

	public void setRegexp(String regexp) {
		this.regexp = regexp;
		this.endString = null;
		if (finder != null)
			finder.setRegexp(regexp);
	}

	@Deprecated
	public void setRegexp(String regexp, int regexpBufferSize) {
		setRegexp(regexp);
	}

	public int getSocketTimeTimeout() {
		return socketTimeTimeout;
	}

	public void setSocketTimeTimeout(int socketTimeTimeout) {
		this.socketTimeTimeout = socketTimeTimeout;
	}
}
