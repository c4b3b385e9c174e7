/*
 * Describes one hourly data file: its hour, the remote and local names and paths derived from that
 * hour, and the size and modification time seen at the source and stored in the database. Loaders
 * fill in the source values and check needLoadFile before fetching. A value of -1 in any size or
 * time means unknown.
 */
package seltevo.billing.server.load;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileInfo
{
	private long sourceSize = -1, dbSize = -1;

	private long sourceTime = -1, dbTime = -1;

	private Calendar calendar;

	private File file;

	public FileInfo( Calendar calendar )
	{
		// The calendar is cloned, so zeroing its minutes and seconds never changes the caller's
		// object.
		setCalendar( (Calendar) calendar.clone( ) );
	}

	public String getPath( String fs )
	{
		if( fs == null )
		{
			fs = System.getProperty( "file.separator" );
		}
		// The separator is quoted as literal text in the pattern, so getPath("/") yields the
		// four-digit year, a slash, then the two-digit month.
		return format( "yyyy'" + fs + "'MM" );
	}

	public String getFileName( )
	{
		// Day and hour joined by an underscore; for example, day 5 at 14:00 gives 05_14. Loaders
		// append .zip.
		return format( "dd'_'HH" );
	}

	public String getLocalFileName( )
	{
		return format( "yyyy'_'MM'_'dd'_'HH" );
	}

	public Calendar getCalendar( )
	{
		return calendar;
	}

	public Date getDate( )
	{
		return calendar.getTime( );
	}

	public String getSQLHourString( )
	{
		return format( "HH" );
	}

	public String getSQLDateString( )
	{
		return format( "yyyy'-'MM'-'dd" );
	}

	public String getSQLDateTimeString( )
	{
		return format( "yyyy'-'MM'-'dd HH':00:00'" );
	}

	public String getYYYYMMDD( )
	{
		return format( "yyyyMMdd" );
	}

	public String getYYYYMM( )
	{
		return format( "yyyyMM" );
	}

	public long getSourceSize( )
	{
		return sourceSize;
	}

	public long getSourceTime( )
	{
		return sourceTime;
	}

	public File getFile( )
	{
		return file;
	}

	public void setDbSize( long size )
	{
		dbSize = size;
	}

	public void setDbTime( long time )
	{
		dbTime = time;
	}

	public void setSourceSize( long size )
	{
		sourceSize = size;
	}

	public void setSourceTime( long time )
	{
		sourceTime = time;
	}

	public void setFile( File file )
	{
		this.file = file;
	}

	public void setCalendar( Calendar calendar )
	{
		this.calendar = calendar;
		if( calendar == null )
		{
			return;
		}
		// Only minute and second are zeroed; milliseconds are kept. A null calendar is stored as
		// is and makes every formatted getter return null.
		this.calendar.set( Calendar.MINUTE, 0 );
		this.calendar.set( Calendar.SECOND, 0 );
	}

	public boolean needLoadFile( )
	{
		// True only when both values were set from the source; either one at -1 blocks the load.
		return sourceSize != -1 && sourceTime != -1;
	}

	@Override
	public String toString( )
	{
		return "path = " + this.getPath( null ) + ";  fileName = " + this.getFileName( ) + " sourceSize = " + sourceSize + "; sourceTime = " + sourceTime;
	}

	private String format( String pattern )
	{
		if( calendar == null )
		{
			return null;
		}
		// A new formatter on each call, using the default time zone and locale.
		DateFormat dateFormat = new SimpleDateFormat( pattern );
		return dateFormat.format( calendar.getTime( ) );
	}

	public long getDbSize( )
	{
		return dbSize;
	}

	public long getDbTime( )
	{
		return dbTime;
	}
}
