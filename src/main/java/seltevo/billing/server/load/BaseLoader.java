/*
 * Base for loaders that read one source's data for one hour and pass it to a LoadOut. init stores
 * the context (setup, source, hour, task id) that the getters return. setLoadOut must be called
 * before finishLoad, because finishLoad dereferences loadOut. Subclasses supply the zip reader,
 * the database writer and the loading step itself.
 */
package seltevo.billing.server.load;

import seltevo.billing.server.load.bean.Source;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

public abstract class BaseLoader
{
	protected DefaultServerSetup setup;
	protected Source source;
	protected Calendar hour;
	protected int taskId;
	protected PreparedStatement psInsertLogData;
	protected static Logger logger = LogManager.getLogger( "dataloader" );
	protected LoadOut loadOut;
	protected int recordCount;

	public void init( DefaultServerSetup setup, Source source, Calendar hour, int taskId )
	{
		this.setup = setup;
		this.source = source;
		this.hour = hour;
		this.taskId = taskId;
	}

	public DefaultServerSetup getSetup( )
	{
		return setup;
	}

	public Source getSource( )
	{
		return source;
	}

	public Calendar getHour( )
	{
		return hour;
	}

	public int getTaskId( )
	{
		return taskId;
	}

	public void setLoadOut( LoadOut loadOut )
	{
		this.loadOut = loadOut;
	}

	public int getRecordCount( ) {
		return recordCount;
	}

	public abstract ZipLoadIn getZipLoadIn( File zipFile );

	public abstract DBLoadOut getDBLoadOut( );

	public abstract void doLoad( Connection con, LoadIn loadIn ) throws Exception;

	/** <b>Deprecated!</b> Use finishLoad( Connection con, boolean addProcessTask, boolean needRemoveData, long fileTime, long fileSize ) */
	@Deprecated
	public void finishLoad( Connection con, boolean addProcessTask, long fileTime, long fileSize )
	{
		// The old signature ties data removal to the process-task flag, so asking for a task also
		// asks for removal.
		finishLoad( con, addProcessTask, addProcessTask, fileTime, fileSize );
	}

	public void finishLoad( Connection con, boolean addProcessTask, boolean needRemoveData, long fileTime, long fileSize )
	{
		// Called before the fallbacks below read the LoadOut's file time and size.
		loadOut.finishLoad( );

		// Zero or negative arguments count as unknown and are replaced by the LoadOut's values;
		// positive values from the caller take precedence.
		if( fileTime <= 0 ) {
			fileTime = loadOut.getFileTime( );
		}
		if( fileSize <= 0 ) {
			fileSize = loadOut.getFileSize( );
		}

		loadOut.insertSourceData( con, fileSize, fileTime );

		// The source data row is written whether or not a process task is added.
		if( addProcessTask ) {
			loadOut.addProcessTask( con, needRemoveData );
		}
	}
}
