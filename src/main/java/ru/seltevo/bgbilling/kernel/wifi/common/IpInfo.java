/*
 * Holds one WiFi client. The address, connection time, login and session id are fixed at creation;
 * the password, last activity time and byte counters change through setters.
 */
package ru.seltevo.bgbilling.kernel.wifi.common;

/**
 * Клиент WiFi-точки: его адрес, логин, сессия и счётчики трафика на момент последней активности.
 */
public class IpInfo
{
	private final int ip;
	/**
	 * Keeps the connection time while setDate moves date forward, so date minus startDate is the
	 * time from connecting to the last activity.
	 */
	private final long startDate;
	private final String login;
	private final String acctSessionId;
	private String passwd;
	private long date;
	/**
	 * Setters replace the counters; nothing here adds to them.
	 */
	private long inputBytes;
	private long outputBytes;

	/**
	 * @param date время подключения, оно же время последней активности
	 */
	public IpInfo( int ip, long date, String login, String acctSessionId )
	{
		this.ip = ip;
		this.date = date;
		this.startDate = date;
		this.login = login;
		this.acctSessionId = acctSessionId;
	}

	public int getIp()
	{
		return ip;
	}

	public long getStartDate()
	{
		return startDate;
	}

	public String getLogin()
	{
		return login;
	}

	public String getAcctSessionId()
	{
		return acctSessionId;
	}

	public String getPasswd()
	{
		return passwd;
	}

	public void setPasswd( String passwd )
	{
		this.passwd = passwd;
	}

	public long getDate()
	{
		return date;
	}

	public void setDate( long date )
	{
		this.date = date;
	}

	public long getInputBytes()
	{
		return inputBytes;
	}

	public void setInputBytes( long inputBytes )
	{
		this.inputBytes = inputBytes;
	}

	public long getOutputBytes()
	{
		return outputBytes;
	}

	public void setOutputBytes( long outputBytes )
	{
		this.outputBytes = outputBytes;
	}
}
