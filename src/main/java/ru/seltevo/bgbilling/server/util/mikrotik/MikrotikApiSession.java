/*
 * Wraps an ApiConn as an AbstractSession: connect opens the link and logs in, doCommand sends one
 * command and reads the reply, and disconnect closes the link. connect must run first, because
 * conn is only created there. Each reply is polled until it contains "!done", and the ".id" values
 * found in it are kept for getLastIds.
 */
package ru.seltevo.bgbilling.server.util.mikrotik;

import seltevo.billing.server.util.AbstractSession;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

@Deprecated
public class MikrotikApiSession extends AbstractSession {
	private static final String DONE_STRING = "!done";
	private static final String FATAL_STRING = "!fatal";
	/**
	 * Matches "=key=value"; the value runs to the end of the line, because . does not match line
	 * breaks.
	 */
	private static Pattern RESULT_PATTERN = Pattern.compile("=(.+?)=(.+)");
	private static final String RESULT_ID_PARAM = ".id";

	private ApiConn conn;
	private String login;
	private String pswd;

	/**
	 * Null until the first reply is parsed; afterwards holds the ".id" values of the last
	 * successful reply, comma-separated.
	 */
	private String lastIds = null;

	public MikrotikApiSession(final String host, final int port, final String login, final String pswd) {
		this(host, port, login, pswd, null, 0);
	}

	public MikrotikApiSession(final String host, final int port, final String login, final String pswd, final String sourceHost, final int sourcePort) {

		super(host, port, sourceHost, sourcePort);

		this.login = login;
		this.pswd = pswd;
	}

	@Override
	public String connect() throws Exception {
		// Each connect builds a new ApiConn, replacing any earlier one.
		conn = new ApiConn(host, port, sourceHost, sourcePort);
		try {
			conn.connect();
			if(!conn.isConnected())
			    throw new BGException("not connected");
			if(!conn.login(login, pswd.toCharArray()))
			    throw new BGException("Bad login/password");
			return "success";
		} catch (Exception ex) {
		    // Any failure, including the not-connected and bad-login cases, reaches the caller
		    // wrapped in a further BGException.
		    throw new BGException(ex);
		}
	}

	@Override
	public String doCommand(String command) throws Exception {
		conn.sendCommand(command);
        return readFromInput();
	}

	@Override
	public void disconnect() throws BGException 
	{
		try {
		conn.disconnect();
		} catch (IOException e) {
			throw new BGException(e);
		}
	}


	private String readFromInput() throws BGException
	{
		StringBuffer buffer = new StringBuffer();
		try{
		long start = System.currentTimeMillis();
		// Polls every 100 ms; only non-empty data resets start, so the inherited timeout limits
		// idle time between chunks, not the whole read, and a timeout of zero or less waits
		// without limit.
		while (true) {
			String data = conn.getData();
			if(Utils.isEmptyString(data)) {
			}
			else {
				start = System.currentTimeMillis();
				buffer.append(data);
				// The done marker is checked first, so a chunk holding both "!done" and "!fatal"
				// ends the read normally.
				if (data.indexOf(DONE_STRING) >= 0) {
					break;
				}

				if (data.indexOf(FATAL_STRING) >= 0) {
					throw new BGException("Fatal Error:" + data);
				}
			}
			if (timeout > 0) {
				if (System.currentTimeMillis() - start > timeout) {
					throw new TimeoutException();
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			    throw new BGException(e);
			}
		}
		} catch (Exception e) {
		    throw new BGException(e);
		}
		String result = buffer.toString();

		Matcher m = RESULT_PATTERN.matcher(result);
		// Reached only after a complete read; a failed or timed-out read leaves lastIds from the
		// previous reply.
		lastIds = "";
		StringBuilder sb = new StringBuilder();
		// For the lines "!re=.id=*1" and "!re=.id=*2" followed by "!done", this loop collects
		// "*1,*2".
		while (m.find()) {
			String key = m.group(1);
			if (key != null && key.equals(RESULT_ID_PARAM)) {
				String value = m.group(2);
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(value);
			}
		}
		lastIds = sb.toString();

		return result;
	}

	public String getLastIds() {

		return lastIds;
	}
}
