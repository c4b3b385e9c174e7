/*
 * Holds one connection log record: which application, device and port handled a connection, its
 * session id, connection id, time and record type, plus where the logged request and response data
 * are stored (data log id, chunk id, position). ConnectionLogEntryDao fills it from a row and
 * writes it to a monthly table. The response coordinates start at -1 and can be filled later
 * through ConnectionLogEntryDao.updateResponseCoords. Each getter except getIdentifier carries
 * @XmlAttribute.
 */
package ru.seltevo.bgbilling.kernel.log.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class ConnectionLogEntry
    extends Id
{
    /**
     * Static and volatile, so one value is shared by every instance and a change made in one
     * thread is seen by the others.
     */
    public static volatile boolean coordEnable = false;
	/**
	 * Values kept in logType and stored in the type column; the DAO's list query matches
	 * TYPE_RADIUS_ACCESS_REQUEST rows by session, port or identifier.
	 */
	public static final int TYPE_RADIUS_ACCESS_REQUEST            = 1;
	public static final int TYPE_RADIUS_ACCOUNTING_REQUEST        = 2;
	public static final int TYPE_RADIUS_COA_REQUEST               = 3;
	public static final int TYPE_RADIUS_POD_REQUEST               = 4;
	public static final int TYPE_DHCP_REQUEST               = 5;
	
	private int applicationId;
	private int deviceId;
	private int devicePort;
	private long connectionId;
	private Date time;
	private String acctSessId;
	private int logType;
	
	/**
	 * Request coordinates: the data log id, chunk id and position where the request is stored;
	 * they stay 0 unless set.
	 */
	private int requestDataLogId;
	private int requestChunkId;
	private int requestPosition;
	
	/**
	 * Response coordinates start at -1, so a row can be written before a response is known;
	 * ConnectionLogEntryDao.updateResponseCoords later overwrites all three in the stored row.
	 */
	private int responseDataLogId = -1;
	private int responseChunkId = -1;
	private int responsePosition = -1;
    private String identifier;
	
	@XmlAttribute
	public int getApplicationId()
	{
		return applicationId;
	}
	
	public void setApplicationId( int applicationId )
	{
		this.applicationId = applicationId;
	}
	
	@XmlAttribute
	public int getDeviceId()
	{
		return deviceId;
	}
	
	public void setDeviceId( int deviceId )
	{
		this.deviceId = deviceId;
	}
	
	@XmlAttribute
	public int getDevicePort()
	{
		return devicePort;
	}
	
	public void setDevicePort( int devicePort )
	{
		this.devicePort = devicePort;
	}
	
	@XmlAttribute
	public long getConnectionId()
	{
		return connectionId;
	}
	
	public void setConnectionId( long connectionId )
	{
		this.connectionId = connectionId;
	}
	
	@XmlAttribute
	public Date getTime()
	{
		return time;
	}
	
	public void setTime( Date time )
	{
		this.time = time;
	}
	
	@XmlAttribute
	public String getAcctSessId()
	{
		return acctSessId;
	}
	
	public void setAcctSessId( String acctSessId )
	{
		this.acctSessId = acctSessId;
	}
	
	@XmlAttribute
	public int getLogType()
	{
		return logType;
	}
	
	public void setLogType( int logType )
	{
		this.logType = logType;
	}
	
	@XmlAttribute
	public int getRequestDataLogId()
	{
		return requestDataLogId;
	}
	
	public void setRequestDataLogId( int dataLogId )
	{
		this.requestDataLogId = dataLogId;
	}
	
	@XmlAttribute
	public int getRequestChunkId()
	{
		return requestChunkId;
	}
	
	public void setRequestChunkId( int chunkId )
	{
		this.requestChunkId = chunkId;
	}
	
	@XmlAttribute
	public int getRequestPosition()
	{
		return requestPosition;
	}
	
	public void setRequestPosition( int position )
	{
		this.requestPosition = position;
	}
	
	@XmlAttribute
	public int getResponseDataLogId()
	{
		return responseDataLogId;
	}
	
	public void setResponseDataLogId( int responseDataLogId )
	{
		this.responseDataLogId = responseDataLogId;
	}
	
	@XmlAttribute
	public int getResponseChunkId()
	{
		return responseChunkId;
	}
	
	public void setResponseChunkId( int responseChunkId )
	{
		this.responseChunkId = responseChunkId;
	}
	
	@XmlAttribute
	public int getResponsePosition()
	{
		return responsePosition;
	}
	
	public void setResponsePosition( int responsePosition )
	{
		this.responsePosition = responsePosition;
	}
	
	/**
	 * Необязательный индекс записи. Используется для связи разных записей с одной командой.
     */
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * May be null; the column allows NULL, and a null value never matches the identifier
     * comparison in the DAO's list query.
     */
    public void setIdentifier( String identifier )
    {
        this.identifier = identifier;
    }
}
