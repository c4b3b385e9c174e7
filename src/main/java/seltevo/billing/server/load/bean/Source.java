package seltevo.billing.server.load.bean;

import java.util.Calendar;

import ru.seltevo.common.model.IdTitle;

/**
 * Источник данных модуля (строка таблицы source): откуда загружаются файлы
 * (FTP-сервер или каталог) или какой поток данных пишется в журнал, и за какой период.
 */
public class Source
	extends IdTitle
{
	/** Названия типов источника, индекс - код типа (source_type). */
	public static final String[] TYPE_NAMES = { "netflow", "ftp", "dir", "sflow", "snmp", "netflow9", "ipfix" };

	private int mid;
	private String comment;
	/**
	 * This is an index into TYPE_NAMES. setType does not check the range; typeToName handles codes
	 * outside it.
	 */
	private int type;
	private String hostOrDir;
	private String user;
	private String pswd;
	private String config;
	/**
	 * The start and end of the period stay null until they are set.
	 */
	private Calendar date1;
	private Calendar date2;

	/**
	 * Название типа по коду; неизвестный код - "netflow".
	 */
	public static String typeToName( int type )
	{
		// Codes outside 0..6 fall back to index 0, so any stored code still shows a name; for
		// example, 7 or -1 both give netflow.
		return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : TYPE_NAMES[0];
	}

	public int getMid()
	{
		return mid;
	}

	public void setMid( int mid )
	{
		this.mid = mid;
	}

	public String getComment()
	{
		return comment;
	}

	public void setComment( String comment )
	{
		this.comment = comment;
	}

	public int getType()
	{
		return type;
	}

	public void setType( int type )
	{
		this.type = type;
	}

	public String getHostOrDir()
	{
		return hostOrDir;
	}

	public void setHostOrDir( String hostOrDir )
	{
		this.hostOrDir = hostOrDir;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser( String user )
	{
		this.user = user;
	}

	public String getPswd()
	{
		return pswd;
	}

	public void setPswd( String pswd )
	{
		this.pswd = pswd;
	}

	public String getConfig()
	{
		return config;
	}

	public void setConfig( String config )
	{
		this.config = config;
	}

	public Calendar getDate1()
	{
		return date1;
	}

	public void setDate1( Calendar date1 )
	{
		this.date1 = date1;
	}

	public Calendar getDate2()
	{
		return date2;
	}

	public void setDate2( Calendar date2 )
	{
		this.date2 = date2;
	}
}
